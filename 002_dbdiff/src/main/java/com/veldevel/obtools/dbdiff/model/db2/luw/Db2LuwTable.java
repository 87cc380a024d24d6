/*
 * Holds one DB2 LUW table's catalog attributes and its child objects, and renders them as a CREATE
 * TABLE script. Callers fill the fields through setters and the live child maps, then call
 * buildDefinition. That method writes the column list and the inline constraints in a fixed order,
 * closes the parenthesis, and appends the option clauses built by appendTableOptions. Table
 * comments, column comments and index definitions are gathered as sub-definitions and attached to
 * the single table definition it returns. Every child map keeps insertion order, so the script
 * follows the order in which objects were added.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Table;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTable;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Extends AbstractDb2Table, which supplies the naming, wrapping, terminating and mapping helpers
 * used below, such as wrap, terminate and safetyMapping.
 */
public class Db2LuwTable extends AbstractDb2Table {

    /**
     * Values are read in insertion order to write the column list, so the order in which columns
     * are added here is the column order in the generated statement.
     */
    private final Map<String, Db2LuwColumn> columnMapping = new LinkedHashMap<>();
    /**
     * Each index is turned into its own statements and attached as sub-definitions after the
     * table, not written inside the CREATE TABLE body.
     */
    private final Map<String, Db2LuwIndex> indexMapping = new LinkedHashMap<>();
    /**
     * Check constraints are written last among the inline constraints, after the primary, unique
     * and foreign keys.
     */
    private final Map<String, Db2LuwCheck> checkMapping = new LinkedHashMap<>();
    /**
     * Unique keys are written right after the primary key, in insertion order.
     */
    private final Map<String, Db2LuwUniqueKey> uniqueMapping = new LinkedHashMap<>();
    /**
     * A foreign key whose rendered grammar is blank is left out of the statement entirely.
     */
    private final Map<String, Db2LuwForeignKey> foreignMapping = new LinkedHashMap<>();
    /**
     * Read only when clustered is "Y". The set keeps the order of insertion and drops repeated
     * column names, so each dimension column appears once in ORGANIZE BY DIMENSIONS.
     */
    private final LinkedHashSet<String> dimensionColumns = new LinkedHashSet<>();
    /**
     * Fixed lookup from a tableOrg code to its ORGANIZE BY clause. It is used only when clustered
     * is neither "T" nor "Y". It is an anonymous HashMap subclass filled by an instance
     * initializer.
     */
    private final Map<String, String> organizeMapping = new HashMap<String, String>() {

        // HashMap is Serializable, so the anonymous subclass declares its own serial version id.
        private static final long serialVersionUID = 5328807737961460397L;

        {
            this.put("R", "ORGANIZE BY ROW");
            this.put("C", "ORGANIZE BY COLUMN");
        }
    };
    private String ownerType;
    private String status;
    private String rowTypeSchema;

    private String rowTypeName;

    private String createTime;

    private String alterTime;

    private String invalidateTime;

    private String statsTime;
    private int tableId;
    private String tbSpaceId;
    private String card;
    private String npages;
    private String fpages;
    private String overflow;

    /**
     * Besides the mapping annotation, a non-blank value produces the IN clause of the generated
     * statement.
     */
    @MapField(targetClass = ObOracle22xTable.class, targetField = "tablespaceName")
    private String tbSpace;

    /**
     * A non-blank value produces the INDEX IN clause.
     */
    private String indexTbSpace;

    /**
     * A non-blank value produces the LONG IN clause.
     */
    private String longTbSpace;

    private int parents;
    private int children;
    private int selfRefs;
    private Integer keyColumns;
    private Integer keyIndexId;
    private Integer keyUnique;
    private Integer checkCount;

    /**
     * A blank value or "N" emits nothing; any other value emits DATA CAPTURE CHANGES.
     */
    private String dataCapture;

    private String constChecked;
    private int pmapId;

    /**
     * Any non-blank value makes buildDefinition throw UnsupportedGrammarException before anything
     * is built.
     */
    private String partitionMode;

    private int pctFree;

    private String appendMode;

    private String lockSize;

    private String volatiled;

    private String rowFormat;

    private String property;

    private String statisticsProfile;

    /**
     * "R" or "B" emits COMPRESS YES, and "V" appends VALUE COMPRESSION. The clause block is
     * skipped entirely when this value is blank.
     */
    private String compression;

    /**
     * Read only when compression is non-blank: "S" appends STATIC and "A" appends ADAPTIVE, on the
     * same line as the preceding clause.
     */
    private String rowCompMode;

    private String accessMode;

    /**
     * Chooses the organization clause: "T" gives ORGANIZE BY INSERT TIME, "Y" gives ORGANIZE BY
     * DIMENSIONS, and any other value falls back to tableOrg.
     */
    private String clustered;

    private String activeBlocks;

    /**
     * Only "R" has an effect; it emits WITH RESTRICT ON DROP.
     */
    private String dropRule;

    private String maxFreeSpaceSearch;

    private String avgCompressedRowSize;

    private String avgRowCompressionRatio;

    private String avgRowSize;

    private String pctRowsCompressed;

    private String logIndexBuild;

    private String codePage;

    private String collationSchema;

    private String collationName;
    private String collationSchemaOrderBy;
    private String collationNameOrderBy;

    /**
     * "A" emits CCSID ASCII and "U" emits CCSID UNICODE; any other value emits no CCSID clause.
     */
    private String encodingScheme;

    private String pctPagesSaved;

    private String lastRegenTime;

    private String secPolicyId;

    private String protectionGranularity;

    private String auditPolicyId;
    private String auditPolicyName;
    private String onCommit;
    private String logged;
    private String onRollback;

    private String lastUsed;
    private String control;
    private String temporalType;
    /**
     * Looked up in organizeMapping when clustered is neither "T" nor "Y".
     */
    private String tableOrg;
    private String extendedRowSize;
    private String pctExtendedRows;

    /**
     * When null, no primary key clause is written.
     */
    private Db2LuwPrimaryKey primaryKey;

    /**
     * When non-null, its grammar is appended to the table options, and every index is told the
     * table is partitioned.
     */
    private Db2LuwTablePartition tablePartition;

    public Db2LuwTable(Db2LuwSchema schema) {
        super(schema);
    }

    /**
     * Builds one TABLE definition, returned as a one-element list. The statement body is built in
     * this order: columns, primary key, unique keys, foreign keys, checks, then the closing
     * parenthesis and the table options. Comments and index statements go into the sub-definition
     * list.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // The check runs first, so a table with a distribution mode produces no partial output.
        if (StringUtils.isNotBlank(this.getPartitionMode())) {
            throw new UnsupportedGrammarException(this.getOriginSchemaObjectName(), "The distribution is unsupported");
        }

        StringBuilder sb = new StringBuilder();
        // This name is used inside the generated SQL; the result object itself is keyed by
        // getSimpleObjectName further down.
        String objectName = this.getDefinitionSchemaObjectName();
        sb.append("CREATE TABLE ").append(objectName).append(" (");

        // 已构建子定义(注释 索引)
        LinkedList<ObjectDefine> subDefines = new LinkedList<>();

        // 表注释
        String tableComment = this.getTableComment();
        if (StringUtils.isNotBlank(tableComment)) {
            // Single quotes are doubled so the text stays inside one SQL literal. For example, a
            // comment of it's becomes 'it''s'.
            tableComment = String.format("COMMENT ON TABLE %s IS '%s'", objectName, tableComment.replace("'", "''"));
            // The table comment is queued before any column comment, so it comes first among the
            // sub-definitions.
            subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, objectName, terminate(tableComment)));
        }


        // add columns
        Collection<Db2LuwColumn> columns = this.getColumnMapping().values();
        Iterator<Db2LuwColumn> iter = columns.iterator();
        while (iter.hasNext()) {
            Db2LuwColumn col = iter.next();
            // Each column goes on its own tab-indented line using its own grammar.
            sb.append("\n\t").append(col.buildGrammar());
            // Only columns are followed by a separating comma, so the last column has none. Every
            // constraint clause below adds its own leading comma instead.
            if (iter.hasNext()) {
                sb.append(",");
            }
            String colComment = col.getColumnComment();
            if (StringUtils.isNotBlank(colComment)) {
                String wrappedName = col.getWrappedName();
                colComment = String.format("COMMENT ON COLUMN %s.%s IS '%s'", objectName, wrappedName, colComment.replace("'", "''"));
                // Column comments are keyed by the wrapped column name, while the table comment is
                // keyed by the table name.
                subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, wrappedName, terminate(colComment)));
            }
        }

        // add pk
        Db2LuwPrimaryKey primaryKey = this.getPrimaryKey();
        if (primaryKey != null) {
            // The primary key is written inline with a leading comma, directly after the last
            // column.
            sb.append(",").append("\n\t").append(primaryKey.buildGrammar());
        }

        // add uk
        if (MapUtils.isNotEmpty(this.getUniqueMapping())) {
            for (Db2LuwUniqueKey uniqueKey : this.getUniqueMapping().values()) {
                sb.append(",").append("\n\t").append(uniqueKey.buildGrammar());
            }
        }

        // add fk
        if (MapUtils.isNotEmpty(this.getForeignMapping())) {
            for (Db2LuwForeignKey foreignKey : this.getForeignMapping().values()) {
                StringBuilder grammar = foreignKey.buildGrammar();
                // Skipping a blank grammar avoids writing a lone comma with nothing after it.
                if (StringUtils.isNotBlank(grammar)){
                    sb.append(",").append("\n\t").append(grammar);
                }
            }
        }

        // add check
        if (MapUtils.isNotEmpty(this.getCheckMapping())) {
            for (Db2LuwCheck check : this.getCheckMapping().values()) {
                sb.append(",").append("\n\t").append(check.buildGrammar());
            }
        }
        // The options are appended directly after the closing parenthesis; each option clause
        // starts its own line where it adds a newline.
        sb.append("\n").append(")").append(appendTableOptions());

        // add index
        if (MapUtils.isNotEmpty(this.getIndexMapping())) {
            for (Db2LuwIndex index : this.getIndexMapping().values()) {
                // The partition flag is set on each index right before that index builds its
                // definition, so the index statements match the table's partitioning.
                index.setTablePartitioned(this.getTablePartition() != null);
                subDefines.addAll(index.buildDefinition());
            }
        }

        // The terminated CREATE TABLE text and the ordered sub-definitions make up a single result
        // object.
        ObjectDefine objectDefine = new CreateObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(),
            terminate(sb), subDefines);
        // Change records stored for this table, looked up by TABLE type and schema-qualified name,
        // are attached to the result.
        objectDefine.getChangeInfos().addAll(ChangeUtils.findByKey(ObjectType.TABLE, this.getSchemaObjectName()));
        return Lists.newArrayList(objectDefine);
    }


    /**
     * Returns the option clauses that follow the closing parenthesis, in this order: organization,
     * data capture, the three tablespaces, partitioning, compression, drop rule, then encoding. It
     * returns an empty builder when no option applies.
     */
    protected StringBuilder appendTableOptions() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder("");
        String clustered = this.getClustered();
        // In the fallback branch the mapped clause is appended without a leading newline, unlike
        // the other organization clauses.
        if ("T".equals(clustered)) {
            sb.append("\n").append("ORGANIZE BY INSERT TIME");
        } else if ("Y".equals(clustered)) {
            sb.append("\n").append("ORGANIZE BY DIMENSIONS (");
            // Each dimension column is wrapped, and the results are joined with commas and no
            // spaces. For example, dimensions A and B give ORGANIZE BY DIMENSIONS
            // (wrap(A),wrap(B)).
            sb.append(this.getDimensionColumns().stream().map(e -> this.wrap(e)).collect(Collectors.joining(",")));
            sb.append(")");
        } else {
            sb.append(this.safetyMapping(this.getOrganizeMapping(), this.getTableOrg()));
        }

        String dataCapture = this.getDataCapture();
        if (StringUtils.isNotBlank(dataCapture) && !"N".equals(dataCapture)) {
            sb.append("\n").append("DATA CAPTURE CHANGES");
        }

        String tbSpace = this.getTbSpace();
        if (StringUtils.isNotBlank(tbSpace)) {
            sb.append("\n").append("IN ").append(this.wrap(tbSpace));
        }

        String indexTbSpace = this.getIndexTbSpace();
        if (StringUtils.isNotBlank(indexTbSpace)) {
            sb.append("\n").append("INDEX IN ").append(this.wrap(indexTbSpace));
        }

        String longTbSpace = this.getLongTbSpace();
        if (StringUtils.isNotBlank(longTbSpace)) {
            sb.append("\n").append("LONG IN ").append(this.wrap(longTbSpace));
        }

        Db2LuwTablePartition tablePartition = this.getTablePartition();
        if (tablePartition != null) {
            // The partition grammar is appended as returned, and no newline is added here.
            sb.append(tablePartition.buildGrammar());
        }

        String compression = this.getCompression();
        // For example, compression "R" with rowCompMode "A" gives a new line reading COMPRESS YES
        // ADAPTIVE. Compression "V" with no row mode appends VALUE COMPRESSION to the end of the
        // previous clause's line.
        if (StringUtils.isNotBlank(compression)) {
            if ("R".equals(compression) || "B".equals(compression)) {
                // ROW or BOTH
                sb.append("\n").append("COMPRESS YES");
            }
            String rowComMode = this.getRowCompMode();
            // The row mode is checked even when compression is not "R" or "B", so with any other
            // non-blank compression STATIC or ADAPTIVE lands on the previous clause's line.
            if ("S".equals(rowComMode)) {
                sb.append(" STATIC");
            }
            if ("A".equals(rowComMode)) {
                sb.append(" ADAPTIVE");
            }
            if ("V".equals(compression)) {
                sb.append(" VALUE COMPRESSION");
            }
        }
        // Any dropRule other than "R", null included, emits nothing.
        if ("R".equals(this.getDropRule())) {
            sb.append("\n").append("WITH RESTRICT ON DROP");
        }

        String ecnodingSchema = this.getEncodingScheme();
        // The encoding clause is always the last option, when one is written.
        if ("A".equals(ecnodingSchema)) {
            sb.append("\n").append("CCSID ASCII");
        } else if ("U".equals(ecnodingSchema)) {
            sb.append("\n").append("CCSID UNICODE");
        }

        return sb;
    }

    /**
     * Accepts only another Db2LuwTable; any other table type raises UnmatchedObjectTypeException.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractTable other) {
        if (!(other instanceof Db2LuwTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    /**
     * Returns the live map with no setter, so loaders add columns straight into it, and the
     * insertion order they use becomes the column order.
     */
    public Map<String, Db2LuwColumn> getColumnMapping() {
        return columnMapping;
    }

    /**
     * Live map; indexes added here are rendered as sub-definitions by buildDefinition.
     */
    public Map<String, Db2LuwIndex> getIndexMapping() {
        return indexMapping;
    }

    /**
     * Live map of check constraints, written in insertion order.
     */
    public Map<String, Db2LuwCheck> getCheckMapping() {
        return checkMapping;
    }

    /**
     * Live map of unique keys, written in insertion order.
     */
    public Map<String, Db2LuwUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }

    /**
     * Live map of foreign keys; entries whose grammar is blank are skipped when rendering.
     */
    public Map<String, Db2LuwForeignKey> getForeignMapping() {
        return foreignMapping;
    }

    /**
     * Live set; it is filled by callers and read only for dimension organization.
     */
    public LinkedHashSet<String> getDimensionColumns() {
        return dimensionColumns;
    }

    /**
     * Returns the fixed code-to-clause lookup that appendTableOptions uses for tableOrg.
     */
    public Map<String, String> getOrganizeMapping() {
        return organizeMapping;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRowTypeSchema() {
        return rowTypeSchema;
    }

    public void setRowTypeSchema(String rowTypeSchema) {
        this.rowTypeSchema = rowTypeSchema;
    }

    public String getRowTypeName() {
        return rowTypeName;
    }

    public void setRowTypeName(String rowTypeName) {
        this.rowTypeName = rowTypeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAlterTime() {
        return alterTime;
    }

    public void setAlterTime(String alterTime) {
        this.alterTime = alterTime;
    }

    public String getInvalidateTime() {
        return invalidateTime;
    }

    public void setInvalidateTime(String invalidateTime) {
        this.invalidateTime = invalidateTime;
    }

    public String getStatsTime() {
        return statsTime;
    }

    public void setStatsTime(String statsTime) {
        this.statsTime = statsTime;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public String getTbSpaceId() {
        return tbSpaceId;
    }

    public void setTbSpaceId(String tbSpaceId) {
        this.tbSpaceId = tbSpaceId;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getNpages() {
        return npages;
    }

    public void setNpages(String npages) {
        this.npages = npages;
    }

    public String getFpages() {
        return fpages;
    }

    public void setFpages(String fpages) {
        this.fpages = fpages;
    }

    public String getOverflow() {
        return overflow;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
    }

    public String getTbSpace() {
        return tbSpace;
    }

    public void setTbSpace(String tbSpace) {
        this.tbSpace = tbSpace;
    }

    public String getIndexTbSpace() {
        return indexTbSpace;
    }

    public void setIndexTbSpace(String indexTbSpace) {
        this.indexTbSpace = indexTbSpace;
    }

    public String getLongTbSpace() {
        return longTbSpace;
    }

    public void setLongTbSpace(String longTbSpace) {
        this.longTbSpace = longTbSpace;
    }

    public int getParents() {
        return parents;
    }

    public void setParents(int parents) {
        this.parents = parents;
    }

    public int getChildren() {
        return children;
    }

    public void setChildren(int children) {
        this.children = children;
    }

    public int getSelfRefs() {
        return selfRefs;
    }

    public void setSelfRefs(int selfRefs) {
        this.selfRefs = selfRefs;
    }

    public Integer getKeyColumns() {
        return keyColumns;
    }

    public void setKeyColumns(Integer keyColumns) {
        this.keyColumns = keyColumns;
    }

    public Integer getKeyIndexId() {
        return keyIndexId;
    }

    public void setKeyIndexId(Integer keyIndexId) {
        this.keyIndexId = keyIndexId;
    }

    public Integer getKeyUnique() {
        return keyUnique;
    }

    public void setKeyUnique(Integer keyUnique) {
        this.keyUnique = keyUnique;
    }

    public Integer getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(Integer checkCount) {
        this.checkCount = checkCount;
    }

    public String getDataCapture() {
        return dataCapture;
    }

    public void setDataCapture(String dataCapture) {
        this.dataCapture = dataCapture;
    }

    public String getConstChecked() {
        return constChecked;
    }

    public void setConstChecked(String constChecked) {
        this.constChecked = constChecked;
    }

    public int getPmapId() {
        return pmapId;
    }

    public void setPmapId(int pmapId) {
        this.pmapId = pmapId;
    }

    /**
     * Setting a non-blank value here makes buildDefinition refuse to build.
     */
    public String getPartitionMode() {
        return partitionMode;
    }

    public void setPartitionMode(String partitionMode) {
        this.partitionMode = partitionMode;
    }

    public int getPctFree() {
        return pctFree;
    }

    public void setPctFree(int pctFree) {
        this.pctFree = pctFree;
    }

    public String getAppendMode() {
        return appendMode;
    }

    public void setAppendMode(String appendMode) {
        this.appendMode = appendMode;
    }

    public String getLockSize() {
        return lockSize;
    }

    public void setLockSize(String lockSize) {
        this.lockSize = lockSize;
    }

    public String getVolatiled() {
        return volatiled;
    }

    public void setVolatiled(String volatiled) {
        this.volatiled = volatiled;
    }

    public String getRowFormat() {
        return rowFormat;
    }

    public void setRowFormat(String rowFormat) {
        this.rowFormat = rowFormat;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getStatisticsProfile() {
        return statisticsProfile;
    }

    public void setStatisticsProfile(String statisticsProfile) {
        this.statisticsProfile = statisticsProfile;
    }

    public String getCompression() {
        return compression;
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }

    public String getRowCompMode() {
        return rowCompMode;
    }

    public void setRowCompMode(String rowCompMode) {
        this.rowCompMode = rowCompMode;
    }

    public String getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(String accessMode) {
        this.accessMode = accessMode;
    }

    /**
     * Drives which organization clause appendTableOptions writes.
     */
    public String getClustered() {
        return clustered;
    }

    public void setClustered(String clustered) {
        this.clustered = clustered;
    }

    public String getActiveBlocks() {
        return activeBlocks;
    }

    public void setActiveBlocks(String activeBlocks) {
        this.activeBlocks = activeBlocks;
    }

    public String getDropRule() {
        return dropRule;
    }

    public void setDropRule(String dropRule) {
        this.dropRule = dropRule;
    }

    public String getMaxFreeSpaceSearch() {
        return maxFreeSpaceSearch;
    }

    public void setMaxFreeSpaceSearch(String maxFreeSpaceSearch) {
        this.maxFreeSpaceSearch = maxFreeSpaceSearch;
    }

    public String getAvgCompressedRowSize() {
        return avgCompressedRowSize;
    }

    public void setAvgCompressedRowSize(String avgCompressedRowSize) {
        this.avgCompressedRowSize = avgCompressedRowSize;
    }

    public String getAvgRowCompressionRatio() {
        return avgRowCompressionRatio;
    }

    public void setAvgRowCompressionRatio(String avgRowCompressionRatio) {
        this.avgRowCompressionRatio = avgRowCompressionRatio;
    }

    public String getAvgRowSize() {
        return avgRowSize;
    }

    public void setAvgRowSize(String avgRowSize) {
        this.avgRowSize = avgRowSize;
    }

    public String getPctRowsCompressed() {
        return pctRowsCompressed;
    }

    public void setPctRowsCompressed(String pctRowsCompressed) {
        this.pctRowsCompressed = pctRowsCompressed;
    }

    public String getLogIndexBuild() {
        return logIndexBuild;
    }

    public void setLogIndexBuild(String logIndexBuild) {
        this.logIndexBuild = logIndexBuild;
    }

    public String getCodePage() {
        return codePage;
    }

    public void setCodePage(String codePage) {
        this.codePage = codePage;
    }

    public String getCollationSchema() {
        return collationSchema;
    }

    public void setCollationSchema(String collationSchema) {
        this.collationSchema = collationSchema;
    }

    public String getCollationName() {
        return collationName;
    }

    public void setCollationName(String collationName) {
        this.collationName = collationName;
    }

    public String getCollationSchemaOrderBy() {
        return collationSchemaOrderBy;
    }

    public void setCollationSchemaOrderBy(String collationSchemaOrderBy) {
        this.collationSchemaOrderBy = collationSchemaOrderBy;
    }

    public String getCollationNameOrderBy() {
        return collationNameOrderBy;
    }

    public void setCollationNameOrderBy(String collationNameOrderBy) {
        this.collationNameOrderBy = collationNameOrderBy;
    }

    public String getEncodingScheme() {
        return encodingScheme;
    }

    public void setEncodingScheme(String encodingScheme) {
        this.encodingScheme = encodingScheme;
    }

    public String getPctPagesSaved() {
        return pctPagesSaved;
    }

    public void setPctPagesSaved(String pctPagesSaved) {
        this.pctPagesSaved = pctPagesSaved;
    }

    public String getLastRegenTime() {
        return lastRegenTime;
    }

    public void setLastRegenTime(String lastRegenTime) {
        this.lastRegenTime = lastRegenTime;
    }

    public String getSecPolicyId() {
        return secPolicyId;
    }

    public void setSecPolicyId(String secPolicyId) {
        this.secPolicyId = secPolicyId;
    }

    public String getProtectionGranularity() {
        return protectionGranularity;
    }

    public void setProtectionGranularity(String protectionGranularity) {
        this.protectionGranularity = protectionGranularity;
    }

    public String getAuditPolicyId() {
        return auditPolicyId;
    }

    public void setAuditPolicyId(String auditPolicyId) {
        this.auditPolicyId = auditPolicyId;
    }

    public String getAuditPolicyName() {
        return auditPolicyName;
    }

    public void setAuditPolicyName(String auditPolicyName) {
        this.auditPolicyName = auditPolicyName;
    }

    public String getOnCommit() {
        return onCommit;
    }

    public void setOnCommit(String onCommit) {
        this.onCommit = onCommit;
    }

    public String getLogged() {
        return logged;
    }

    public void setLogged(String logged) {
        this.logged = logged;
    }

    public String getOnRollback() {
        return onRollback;
    }

    public void setOnRollback(String onRollback) {
        this.onRollback = onRollback;
    }

    public String getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(String lastUsed) {
        this.lastUsed = lastUsed;
    }

    public String getControl() {
        return control;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public String getTemporalType() {
        return temporalType;
    }

    public void setTemporalType(String temporalType) {
        this.temporalType = temporalType;
    }

    /**
     * Consulted only when clustered is neither "T" nor "Y".
     */
    public String getTableOrg() {
        return tableOrg;
    }

    public void setTableOrg(String tableOrg) {
        this.tableOrg = tableOrg;
    }

    public String getExtendedRowSize() {
        return extendedRowSize;
    }

    public void setExtendedRowSize(String extendedRowSize) {
        this.extendedRowSize = extendedRowSize;
    }

    public String getPctExtendedRows() {
        return pctExtendedRows;
    }

    public void setPctExtendedRows(String pctExtendedRows) {
        this.pctExtendedRows = pctExtendedRows;
    }

    /**
     * Null leaves the generated table without a primary key clause.
     */
    public Db2LuwPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Db2LuwPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Non-null adds partition grammar to the options and marks every index as partitioned.
     */
    public Db2LuwTablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(Db2LuwTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }
}
