/*
 * Models a DRDS table and renders it as one CREATE TABLE IF NOT EXISTS statement. buildDefinition
 * writes columns, then the primary key, unique keys and indexes inline, closes the body, and then
 * appends table options and the table partition clause. Columns, indexes and unique keys sit in
 * insertion-ordered maps that DRDSTableMetaResolver fills via loadMetaFromDDL or callers fill
 * directly, and that order is the order of the output. The rendered definition also carries the
 * change infos recorded for this table's name.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTable;
import com.veldevel.obtools.dbdiff.resolver.DdlMetaResolver;
import com.veldevel.obtools.dbdiff.resolver.drds.DRDSTableMetaResolver;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DrdsTable extends AbstractMySqlTable {

    /**
     * Keyed by name; iteration order here is the column order of the generated statement.
     */
    private final Map<String, DrdsColumn> columnMapping = new LinkedHashMap<>();
    private final Map<String, DrdsIndex> indexMapping = new LinkedHashMap<>();
    private final Map<String, DrdsUniqueKey> uniqueMapping = new LinkedHashMap<>();
    /**
     * Null when the table has none; buildDefinition then omits the clause.
     */
    private DrdsPrimaryKey primaryKey;
    private DrdsTablePartition tablePartition;

    public DrdsTable(DrdsSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(getDefinitionSchemaObjectName()).append(" (");
        Collection<DrdsColumn> columns = getColumnMapping().values();
        Iterator<DrdsColumn> iter = columns.iterator();
        while (iter.hasNext()) {
            DrdsColumn column = iter.next();
            // Column collation and character set equal to the table's are cleared so they are not
            // repeated per column; this mutates the stored columns, so later renders see them as
            // null.
            String tableCollation = getTableCollation();
            if (tableCollation != null && tableCollation.equals(column.getCollationName())) {
                column.setCollationName(null);
            }
            String characterSetName = getCharacterSetName();
            if (characterSetName != null && characterSetName.equals(column.getCharacterSetName())) {
                column.setCharacterSetName(null);
            }
            sb.append("\n\t").append(column.buildGrammar());
            // A comma only between columns; every later clause brings its own leading comma.
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        DrdsPrimaryKey primaryKey = getPrimaryKey();
        if (primaryKey != null) {
            // Primary key, then unique keys, then indexes, each on its own tab-indented line after
            // a comma.
            sb.append(",\n\t").append(primaryKey.buildGrammar());
        }
        if (MapUtils.isNotEmpty(getUniqueMapping())) {
            for (DrdsUniqueKey unique : getUniqueMapping().values()) {
                sb.append(",\n\t").append(unique.buildGrammar());
            }
        }
        // Passed to the definition empty, since indexes are written inline rather than as separate
        // statements.
        LinkedList<ObjectDefine> subDefines = new LinkedList<>();
        if (MapUtils.isNotEmpty(getIndexMapping())) {
            for (DrdsIndex index : getIndexMapping().values()) {
                // Indexes use buildGrammar, the inline form without CREATE and ON.
                sb.append(",\n\t").append(index.buildGrammar());
            }
        }
        sb.append("\n").append(")");
        // Options come after the closing parenthesis and before the partition clause, which must
        // be last.
        sb.append(appendTableOptions());
        DrdsTablePartition tablePartition = getTablePartition();
        if (tablePartition != null) {
            sb.append(tablePartition.buildGrammar());
        }
        ObjectDefine objectDefine = new CreateObjectDefine(ObjectType.TABLE, getSimpleObjectName(), terminate(sb), subDefines);
        // Attaches change infos recorded under the table object type and this table's simple name.
        objectDefine.getChangeInfos().addAll(ChangeUtils.findByKey(ObjectType.TABLE, getSimpleObjectName()));
        return Lists.newArrayList(new ObjectDefine[]{objectDefine});
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable other) {
        // Comparing with a non-DRDS table raises UnmatchedObjectTypeException.
        if (!(other instanceof DrdsTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    @Override
    public void loadMetaFromDDL(String sql) throws AntlrGrammarException {
        // Parsing is handed to a DRDS resolver built around this table; grammar errors surface as
        // AntlrGrammarException.
        DdlMetaResolver resolver = new DRDSTableMetaResolver(this);
        resolver.resolveMetaData(sql);
    }

    /**
     * Live map, used by loaders to add columns in order.
     */
    public Map<String, DrdsColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, DrdsIndex> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, DrdsUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }


    public DrdsPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(DrdsPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public DrdsTablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(DrdsTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }
}
