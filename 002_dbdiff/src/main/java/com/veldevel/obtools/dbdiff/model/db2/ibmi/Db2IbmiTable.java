/*
 * Holds the metadata of one DB2 for IBM i table and turns it into DDL. buildDefinition writes a
 * CREATE TABLE statement from the columns, then the primary key, unique keys, foreign keys and
 * check constraints in that order. It appends the partition clause after the closing parenthesis.
 * COMMENT ON statements and each index's own definitions are collected as sub-definitions of that
 * single table definition. Callers fill the maps through their getters, and LinkedHashMap keeps
 * insertion order, so column and constraint order in the DDL follows load order.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Table;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * DB2 for IBM i 单表
 */
public class Db2IbmiTable extends AbstractDb2Table {

    // region attributes
    private final Map<String, Db2IbmiColumn> columnMapping = new LinkedHashMap<>();
    /**
     * Indexes are not written inside CREATE TABLE; each index builds its own definitions, which
     * are appended after any comment statements in the sub-definition list.
     */
    private final Map<String, Db2IbmiIndex> indexMapping = new LinkedHashMap<>();
    private final Map<String, Db2IbmiCheck> checkMapping = new LinkedHashMap<>();
    // 唯一键约束
    private final Map<String, Db2IbmiUniqueKey> uniqueMapping = new LinkedHashMap<>();
    // 外键约束
    private final Map<String, Db2IbmiForeignKey> foreignMapping = new LinkedHashMap<>();
    // 行长度
    private int rowLength;
    // 表文本
    private String tableText;
    /**
     * From here down to roundingMode the catalog attributes are only stored; buildDefinition reads
     * none of them.
     */
    private Timestamp lastAlteredTimestamp;
    private String systemTableName;
    private String systemTableSchema;
    private String fileType;
    private String baseTableMember;
    private String systemTable;
    private String selectOmit;
    private String isInsertableInto;
    // 独立辅助存储池（IASP）编号
    private int iaspNumber;
    private String enabled;
    private String maintenance;
    private String mqtDefinition;
    private String isolation;
    private String partitionTable;
    private String mqtRestoreDeferred;
    private String roundingMode;
    /**
     * A null primary key means buildDefinition writes no PRIMARY KEY clause.
     */
    private Db2IbmiPrimaryKey primaryKey;
    /**
     * A null partition means the statement ends at the closing parenthesis, with no PARTITION BY
     * clause.
     */
    private Db2IbmiTablePartition tablePartition;
    // endregion

    public Db2IbmiTable(Db2IbmiSchema schema) {
        // The schema goes to the superclass, which supplies the object names and helpers such as
        // terminate used below.
        super(schema);
    }

    /**
     * Builds one TABLE definition whose text is the full CREATE TABLE statement and whose
     * sub-definitions are the table comment, then the column comments in column order, then every
     * index's definitions. Any UnsupportedGrammarException from a column, constraint, partition or
     * index propagates, and nothing is returned.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        String objectName = getDefinitionSchemaObjectName();
        sb.append("CREATE TABLE ").append(objectName).append(" (");
        LinkedList<ObjectDefine> subDefines = new LinkedList<>();
        // 表注释定义
        String tableComment = getTableComment();
        // A blank or null comment yields no statement, and single quotes are doubled so the text
        // stays one SQL literal, e.g. O'Brien becomes 'O''Brien'.
        if (StringUtils.isNotBlank(tableComment)) {
            tableComment = String.format("COMMENT ON TABLE %s IS '%s'",
                    objectName, tableComment.replace("'", "''"));
            subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, objectName, terminate(tableComment)));
        }
        // 列定义
        Collection<Db2IbmiColumn> columns = getColumnMapping().values();
        // An explicit iterator lets a comma go between columns but not after the last one; the
        // constraints below supply their own leading comma.
        Iterator<Db2IbmiColumn> iter = columns.iterator();
        while (iter.hasNext()) {
            Db2IbmiColumn col = iter.next();
            sb.append("\n\t").append(col.buildGrammar());
            if (iter.hasNext()) {
                sb.append(",");
            }
            // 列注释定义
            String colComment = col.getColumnComment();
            if (StringUtils.isNotBlank(colComment)) {
                String wrappedName = col.getWrappedName();
                colComment = String.format("COMMENT ON COLUMN %s.%s IS '%s'",
                        objectName,
                        wrappedName,
                        colComment.replace("'", "''")
                );
                // Column comment definitions are named by the wrapped column name, while the table
                // comment uses the full object name.
                subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, wrappedName, terminate(colComment)));
            }
        }
        // 主键定义
        Db2IbmiPrimaryKey primaryKey = getPrimaryKey();
        if (primaryKey != null) {
            // Each constraint starts with ",\n\t" because the column loop leaves no trailing comma
            // after the last column.
            sb.append(",").append("\n\t").append(primaryKey.buildGrammar());
        }
        // 唯一键定义
        if (MapUtils.isNotEmpty(getUniqueMapping())) {
            for (Db2IbmiUniqueKey uniqueKey : getUniqueMapping().values()) {
                sb.append(",").append("\n\t").append(uniqueKey.buildGrammar());
            }
        }
        // 外键定义
        if (MapUtils.isNotEmpty(getForeignMapping())) {
            for (Db2IbmiForeignKey foreignKey : getForeignMapping().values()) {
                sb.append(",").append("\n\t").append(foreignKey.buildGrammar());
            }
        }
        // 检查约束
        if (MapUtils.isNotEmpty(getCheckMapping())) {
            for (Db2IbmiCheck check : getCheckMapping().values()) {
                sb.append(",").append("\n\t").append(check.buildGrammar());
            }
        }
        // The element list closes before the partition clause because PARTITION BY follows the
        // parenthesised list, and the partition grammar starts with its own space.
        sb.append("\n").append(")");
        // 分区表定义
        Db2IbmiTablePartition tablePartition = getTablePartition();
        if (tablePartition != null) {
            sb.append(tablePartition.buildGrammar());
        }
        // 索引定义
        if (MapUtils.isNotEmpty(getIndexMapping())) {
            for (Db2IbmiIndex index : getIndexMapping().values()) {
                // Index definitions are added in map order after all comment definitions, so they
                // come later than the table comments in the returned structure.
                subDefines.addAll(index.buildDefinition());
            }
        }
        // A one-element list; the definition is named with getSimpleObjectName while the SQL text
        // itself uses getDefinitionSchemaObjectName.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TABLE,
                getSimpleObjectName(),
                terminate(sb),
                subDefines
        ));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable other) {
        // Any argument that is not a Db2IbmiTable raises UnmatchedObjectTypeException; a matching
        // table returns null rather than a list.
        if (!(other instanceof Db2IbmiTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    // region setter/getter
    public Map<String, Db2IbmiColumn> getColumnMapping() {
        // Returns the live map, not a copy, so loaders add columns through it and their insertion
        // order becomes the column order in the CREATE TABLE text.
        return columnMapping;
    }

    public Map<String, Db2IbmiIndex> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, Db2IbmiCheck> getCheckMapping() {
        return checkMapping;
    }

    public Map<String, Db2IbmiUniqueKey> getUniqueMapping() {
        // Live map; each entry becomes one constraint line after the primary key, in insertion
        // order.
        return uniqueMapping;
    }

    public Map<String, Db2IbmiForeignKey> getForeignMapping() {
        // Live map; foreign keys are written after unique keys and before check constraints.
        return foreignMapping;
    }

    public int getRowLength() {
        return rowLength;
    }

    public void setRowLength(int rowLength) {
        this.rowLength = rowLength;
    }

    public String getTableText() {
        return tableText;
    }

    public void setTableText(String tableText) {
        this.tableText = tableText;
    }

    public Timestamp getLastAlteredTimestamp() {
        return lastAlteredTimestamp;
    }

    public void setLastAlteredTimestamp(Timestamp lastAlteredTimestamp) {
        this.lastAlteredTimestamp = lastAlteredTimestamp;
    }

    public String getSystemTableName() {
        return systemTableName;
    }

    public void setSystemTableName(String systemTableName) {
        this.systemTableName = systemTableName;
    }

    public String getSystemTableSchema() {
        return systemTableSchema;
    }

    public void setSystemTableSchema(String systemTableSchema) {
        this.systemTableSchema = systemTableSchema;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getBaseTableMember() {
        return baseTableMember;
    }

    public void setBaseTableMember(String baseTableMember) {
        this.baseTableMember = baseTableMember;
    }

    public String getSystemTable() {
        return systemTable;
    }

    public void setSystemTable(String systemTable) {
        this.systemTable = systemTable;
    }

    public String getSelectOmit() {
        return selectOmit;
    }

    public void setSelectOmit(String selectOmit) {
        this.selectOmit = selectOmit;
    }

    public String getIsInsertableInto() {
        return isInsertableInto;
    }

    public void setIsInsertableInto(String isInsertableInto) {
        this.isInsertableInto = isInsertableInto;
    }

    public int getIaspNumber() {
        return iaspNumber;
    }

    public void setIaspNumber(int iaspNumber) {
        this.iaspNumber = iaspNumber;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance;
    }

    public String getMqtDefinition() {
        return mqtDefinition;
    }

    public void setMqtDefinition(String mqtDefinition) {
        this.mqtDefinition = mqtDefinition;
    }

    public String getIsolation() {
        return isolation;
    }

    public void setIsolation(String isolation) {
        this.isolation = isolation;
    }

    public String getPartitionTable() {
        return partitionTable;
    }

    public void setPartitionTable(String partitionTable) {
        this.partitionTable = partitionTable;
    }

    public String getMqtRestoreDeferred() {
        return mqtRestoreDeferred;
    }

    public void setMqtRestoreDeferred(String mqtRestoreDeferred) {
        this.mqtRestoreDeferred = mqtRestoreDeferred;
    }

    public String getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(String roundingMode) {
        this.roundingMode = roundingMode;
    }

    public Db2IbmiPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Setting null drops the PRIMARY KEY clause from the next buildDefinition call.
     */
    public void setPrimaryKey(Db2IbmiPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Db2IbmiTablePartition getTablePartition() {
        return tablePartition;
    }

    /**
     * The partition's buildGrammar output is appended verbatim after the closing parenthesis of
     * the table.
     */
    public void setTablePartition(Db2IbmiTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }
    // endregion

}
