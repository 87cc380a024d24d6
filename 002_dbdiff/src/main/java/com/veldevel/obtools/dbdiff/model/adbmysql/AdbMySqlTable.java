/*
 * Turns one table model into a single CREATE TABLE statement for AnalyticDB MySQL. buildDefinition
 * first settles the primary key, promoting the first unique key when none is set. It then writes
 * the columns, the primary key, any clustered key from the global table option and the check
 * clauses. Indexes, the remaining unique keys and foreign keys are rendered only so they can be
 * logged as discarded. Every warning recorded under this table's schema object name is then
 * attached to the returned definition, so all of them must be logged before that last step.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.AbstractTableOption;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTable;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdbMySqlTable extends AbstractMySqlTable {

    /**
     * Set directly, or filled in by buildDefinition from the first unique key; once it is set,
     * later calls reuse it.
     */
    private AdbMySqlPrimaryKey primaryKey;
    /**
     * All child maps are LinkedHashMaps, so output follows insertion order and the first unique
     * key is the earliest one added.
     */
    private final Map<String, AdbMySqlColumn> columnMapping = new LinkedHashMap<>();
    private final Map<String, AdbMySqlIndex> indexMapping = new LinkedHashMap<>();
    private final Map<String, AdbMySqlCheck> checkMapping = new LinkedHashMap<>();
    private final Map<String, AdbMySqlUniqueKey> uniqueMapping = new LinkedHashMap<>();
    private final Map<String, AdbMySqlForeignKey> foreignMapping = new LinkedHashMap<>();

    public AdbMySqlTable(AdbMySqlSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // This must run before the unique keys are reported, because the promoted key is removed
        // from uniqueMapping so that it is not also logged as discarded.
        this.primaryKey = this.findAnUniqueAsPrimaryKey();
        StringBuilder sb = new StringBuilder();
        // The table name comes from the global rename call rather than from the raw object name.
        String objectName = super.getGlobal().rename(ObjectType.TABLE, this);
        sb.append("CREATE TABLE ").append(objectName).append("(");
        Collection<AdbMySqlColumn> columns = this.getColumnMapping().values();
        Iterator<AdbMySqlColumn> iter = columns.iterator();
        while (iter.hasNext()) {
            AdbMySqlColumn column = iter.next();
            String tableCollation = this.getTableCollation();
            // A column collation or character set equal to the table's is cleared to null before
            // the column grammar is built; a null table value leaves the column as is.
            if (tableCollation != null && tableCollation.equals(column.getCollationName())) {
                column.setCollationName(null);
            }
            String characterSetName = this.getCharacterSetName();
            if (characterSetName != null && characterSetName.equals(column.getCharacterSetName())) {
                column.setCharacterSetName(null);
            }
            sb.append("\n\t").append(column.buildGrammar());
            // Commas go only between columns, so the last column has none; each later clause
            // brings its own leading comma.
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        if (MapUtils.isNotEmpty(this.getIndexMapping())) {
            for (AdbMySqlIndex index : this.getIndexMapping().values()) {
                // Index grammar is built only to name each dropped index in a warning. Blank
                // results, such as those for multi-column indexes, are skipped.
                Iterator<ObjectDefine> iter1 = index.buildDefinition().iterator();
                while (iter1.hasNext()) {
                    String indexGrammar = iter1.next().getObjectGrammar();
                    if (StringUtils.isNotBlank(indexGrammar)) {
                        ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                                indexGrammar + " -> [NULL]");
                    }
                }
            }
        }
        if (this.getPrimaryKey() != null) {
            sb.append(",\n\t").append(this.getPrimaryKey().buildGrammar());
        }
        AbstractTableOption tableOption = super.getGlobal().getTableOption();
        // A clustered key clause is added only when the global option is an AdbMySqlTableOption
        // and yields non-blank text for this table's name.
        if (tableOption != null && tableOption instanceof AdbMySqlTableOption) {
            AdbMySqlTableOption option = (AdbMySqlTableOption) tableOption;
            String clusteredKeyGrammar = option.getClusteredKeyGrammar(getObjectName());
            if (StringUtils.isNotBlank(clusteredKeyGrammar)) {
                sb.append(",\n\t").append(clusteredKeyGrammar);
            }
        }
        if (MapUtils.isNotEmpty(this.getCheckMapping())) {
            for (AdbMySqlCheck check : this.getCheckMapping().values()) {
                sb.append(",\n\t").append(check.buildGrammar());
            }
        }
        if (MapUtils.isNotEmpty(this.getUniqueMapping())) {
            for (AdbMySqlUniqueKey unique : this.getUniqueMapping().values()) {
                // Unique keys left after promotion are not written; their grammar only goes into a
                // discard warning.
                String uniqueGrammar = unique.buildGrammar().toString();
                if (StringUtils.isNotBlank(uniqueGrammar)) {
                    ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                            uniqueGrammar + " -> [NULL]");
                }
            }
        }
        if (MapUtils.isNotEmpty(this.getForeignMapping())) {
            for (AdbMySqlForeignKey foreign : this.getForeignMapping().values()) {
                // Each foreign key's buildGrammar also logs its own discard warning, in addition
                // to this one.
                ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                        foreign.buildGrammar() + " -> [NULL]");
            }
        }
        sb.append("\n").append(")");
        // Table options follow the closing parenthesis; terminate then finishes the statement
        // text.
        sb.append(this.appendTableOptions());
        ObjectDefine objectDefine = new CreateObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), terminate(sb));
        // Collects the warnings recorded under TABLE and this schema object name, including those
        // from the steps above.
        objectDefine.getChangeInfos().addAll(
                ChangeUtils.findByKey(ObjectType.TABLE, this.getSchemaObjectName()));
        return Lists.newArrayList(objectDefine);
    }

    @Override
    protected StringBuilder appendTableOptions() throws UnsupportedGrammarException {
        // The global option grammar for this table's name is added after the MySQL base options
        // when it is not blank; a null option returns the base text unchanged.
        StringBuilder sb = super.appendTableOptions();
        AbstractTableOption tableOption = super.getGlobal().getTableOption();
        if (tableOption == null) {
            return sb;
        }
        String optionGrammar = tableOption.getOptionGrammar(this.getObjectName());
        if (StringUtils.isNotBlank(optionGrammar)) {
            sb.append(optionGrammar);
        }
        return sb;
    }

    /**
     * 将UNIQUE转换为PRIMARY KEY
     * 如果表结构中没有主键，此时需要从UNIQUE中去找一个转换为主键
     */
    private AdbMySqlPrimaryKey findAnUniqueAsPrimaryKey() {
        // Returning an existing key makes repeated calls stable, so no further unique key is
        // removed.
        if (this.primaryKey != null) {
            return this.primaryKey;
        }
        // values() is a live view, so iterator.remove below deletes the entry from uniqueMapping
        // itself.
        Collection<AdbMySqlUniqueKey> uks = this.uniqueMapping.values();
        if (CollectionUtils.isNotEmpty(uks)) {
            Iterator<AdbMySqlUniqueKey> iterator = uks.iterator();
            AdbMySqlUniqueKey uk = iterator.next();
            // 移除此 UNIQUE
            iterator.remove();
            // The new key copies the object name, comment, index name, constraint name and columns
            // from the unique key. For example, UNIQUE on (a, b) becomes PRIMARY KEY on (a, b) and
            // is logged as a conversion.
            AdbMySqlPrimaryKey pk = new AdbMySqlPrimaryKey((AdbMySqlSchema) uk.getSchema());
            pk.setObjectName(uk.getObjectName());
            pk.setComment(uk.getComment());
            pk.setIndexName(uk.getIndexName());
            pk.setConstraintName(uk.getConstraintName());
            pk.getConstraintColumns().addAll(uk.getConstraintColumns());
            ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    "CONSTRAINT " + wrapAndEscape(uk.getConstraintName()) + " " + "UNIQUE" + uk.joinConstraintColumns()
                            + " ->  PRIMARY KEY" + pk.joinConstraintColumns());
            return pk;
        }
        // With no declared primary key and no unique keys, the table is built without one.
        return null;
    }

    @Override
    public String getTableCollation() {
        // Empty here; the column loop in buildDefinition compares this against each column's
        // collation.
        return "";
    }

    @Override
    public String getCharacterSetName() {
        return "";
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable other) {
        // Only another AdbMySqlTable is accepted; other types throw.
        if (!(other instanceof AdbMySqlTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public AdbMySqlPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(AdbMySqlPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Map<String, AdbMySqlColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, AdbMySqlIndex> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, AdbMySqlCheck> getCheckMapping() {
        return checkMapping;
    }

    public Map<String, AdbMySqlUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }

    public Map<String, AdbMySqlForeignKey> getForeignMapping() {
        return foreignMapping;
    }

}
