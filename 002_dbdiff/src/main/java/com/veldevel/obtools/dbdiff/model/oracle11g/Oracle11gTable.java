/*
 * Builds the Oracle 11g CREATE TABLE statement for a table model as one define. Its sub-defines
 * are the comment statements and each index's own definitions. The body lists columns, then the
 * primary key, checks and foreign keys, each in map insertion order. The table options and
 * partition clause follow the closing parenthesis. preCheck runs first so that its notice is in
 * place when the change infos are collected at the end. compareTo only checks the type of its
 * argument.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTable;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Oracle 11g table model. buildDefinition gives one CREATE TABLE with the columns, the primary
 * key, checks and foreign keys inside the parentheses, then the table options and the partition
 * clause. Comments and indexes follow as sub-definitions.
 */
public class Oracle11gTable extends AbstractOracleTable {

    /**
     * Insertion-ordered: column order here is the column order in CREATE TABLE.
     */
    private final Map<String, Oracle11gColumn> columnMapping = new LinkedHashMap<>();
    /**
     * Insertion order here also fixes the order of index definitions, check constraints and
     * foreign keys in the output.
     */
    private final Map<String, Oracle11gIndex> indexMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gCheck> checkMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gForeignKey> foreignMapping = new LinkedHashMap<>();
    /**
     * A null primary key or partition simply leaves that part out of the statement.
     */
    private Oracle11gPrimaryKey primaryKey;
    private Oracle11gTablePartition tablePartition;

    public Oracle11gTable(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // This must come before findByKey at the end, or its DISCARD notice would not be attached
        // to the define.
        preCheck();
        StringBuilder sb = new StringBuilder();
        // The statement text and comments use getDefinitionSchemaObjectName. The define itself is
        // keyed by getSimpleObjectName, and notices by getSchemaObjectName.
        String objectName = getDefinitionSchemaObjectName();
        sb.append("CREATE ");
        // GLOBAL TEMPORARY is written only for the exact value "Y". The ON COMMIT clause is added
        // later in appendTableOptions.
        if ("Y".equals(getTemporary())) {
            sb.append("GLOBAL TEMPORARY ");
        }
        sb.append("TABLE ").append(objectName).append(" (");

        List<ObjectDefine> subDefines = new ArrayList<>();
        String tableComment = getTableComment();
        if (StringUtils.isNotBlank(tableComment)) {
            // Single quotes in the comment are doubled. For example, it's becomes 'it''s'.
            subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, objectName, terminate(String.format(
                    "COMMENT ON TABLE %s IS '%s'", objectName, tableComment.replace("'", "''")))));
        }

        // An explicit iterator lets hasNext place the comma. Columns A and B give "\n\tA,\n\tB",
        // with no comma after the last column.
        Iterator<Oracle11gColumn> iter = getColumnMapping().values().iterator();
        while (iter.hasNext()) {
            Oracle11gColumn column = iter.next();
            // An UnsupportedGrammarException from a column or constraint grammar is not caught
            // here, so it leaves buildDefinition.
            sb.append("\n\t").append(column.buildGrammar());
            if (iter.hasNext()) {
                sb.append(",");
            }
            String columnComment = column.getColumnComment();
            if (StringUtils.isNotBlank(columnComment)) {
                String wrappedName = column.getWrappedName();
                // Each column comment is a separate sub-define keyed by the wrapped column name.
                subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, wrappedName, terminate(String.format(
                        "COMMENT ON COLUMN %s.%s IS '%s'", objectName, wrappedName, columnComment.replace("'", "''")))));
            }
        }

        // The constraints return an empty builder when they are moved out of the table or dropped.
        List<StringBuilder> constraints = new ArrayList<>();
        if (getPrimaryKey() != null) {
            constraints.add(getPrimaryKey().buildGrammar());
        }
        for (Oracle11gCheck check : getCheckMapping().values()) {
            constraints.add(check.buildGrammar());
        }
        for (Oracle11gForeignKey foreignKey : getForeignMapping().values()) {
            constraints.add(foreignKey.buildGrammar());
        }
        // Blank grammars are skipped. Each kept constraint carries its own leading comma, so it
        // follows the last column correctly.
        for (StringBuilder grammar : constraints) {
            if (StringUtils.isNotBlank(grammar)) {
                sb.append(",").append("\n\t").append(grammar);
            }
        }
        sb.append("\n").append(")");

        // The options sit between the closing parenthesis and the partition clause.
        sb.append(appendTableOptions());
        if (getTablePartition() != null) {
            sb.append(getTablePartition().buildGrammar());
        }

        // Each index may add several definitions. They come after every comment statement.
        for (Oracle11gIndex index : getIndexMapping().values()) {
            subDefines.addAll(index.buildDefinition());
        }

        ObjectDefine objectDefine = new CreateObjectDefine(ObjectType.TABLE, getSimpleObjectName(), terminate(sb),
                subDefines);
        // Gathers the notices recorded for this table, including any from preCheck and from
        // constraints left out of the body.
        objectDefine.getChangeInfos().addAll(ChangeUtils.findByKey(ObjectType.TABLE, getSchemaObjectName()));
        return Lists.newArrayList(objectDefine);
    }

    /**
     * The ON COMMIT clause of a temporary table comes first, right after the column list; then the
     * physical attributes, written only when positive, compression, row movement and the tablespace.
     */
    private StringBuilder appendTableOptions() {
        StringBuilder sb = new StringBuilder();
        // A duration of neither value, as on an ordinary table, writes no ON COMMIT clause.
        if ("SYS$TRANSACTION".equals(getDuration())) {
            sb.append(" ON COMMIT DELETE ROWS");
        } else if ("SYS$SESSION".equals(getDuration())) {
            sb.append(" ON COMMIT PRESERVE ROWS");
        }
        // Null, zero and negative values are skipped. A PCTFREE of 10 writes " PCTFREE 10", and 0
        // writes nothing.
        if (getPctFree() != null && getPctFree() > 0) {
            sb.append(" PCTFREE ").append(getPctFree());
        }
        if (getPctUsed() != null && getPctUsed() > 0) {
            sb.append(" PCTUSED ").append(getPctUsed());
        }
        if (getIniTrans() != null && getIniTrans() > 0) {
            sb.append(" INITRANS ").append(getIniTrans());
        }
        if (getMaxTrans() != null && getMaxTrans() > 0) {
            sb.append(" MAXTRANS ").append(getMaxTrans());
        }
        if ("ENABLED".equals(getCompression())) {
            // The clause comes from compressMapping. Values with no entry are the ones preCheck
            // has already flagged.
            sb.append(safetyMapping(getCompressMapping(), getCompressFor()));
        }
        if ("ENABLED".equals(getRowMovement())) {
            sb.append(" ENABLE ROW MOVEMENT");
        }
        if (StringUtils.isNotBlank(getTablespaceName())) {
            // The tablespace name goes through wrapAndEscape, unlike the raw numeric options.
            sb.append(" TABLESPACE ").append(wrapAndEscape(getTablespaceName()));
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable raw) {
        // Comparing against any other table type throws.
        if (!(raw instanceof Oracle11gTable)) {
            // A null argument also fails instanceof, so it throws too.
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    /**
     * The live map is returned, and there is no setter. Columns are added through this getter, and
     * their insertion order is the column order in CREATE TABLE.
     */
    public Map<String, Oracle11gColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, Oracle11gIndex> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, Oracle11gCheck> getCheckMapping() {
        return checkMapping;
    }

    public Map<String, Oracle11gForeignKey> getForeignMapping() {
        return foreignMapping;
    }

    public Oracle11gPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Oracle11gPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Oracle11gTablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(Oracle11gTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }
}
