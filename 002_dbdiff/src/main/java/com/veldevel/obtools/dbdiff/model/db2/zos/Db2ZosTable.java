package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Models a DB2 for z/OS table read from SYSTABLES and related catalog rows. The child maps are
 * LinkedHashMaps, so columns, keys, checks and indexes are emitted in the order they were added,
 * which fixes column order in the generated DDL.
 */
public class Db2ZosTable extends AbstractTable {

    /**
     * column mapping
     */
    private final Map<String, Db2ZosColumn> columnMapping = new LinkedHashMap<>();
    /**
     * index mapping
     */
    private final Map<String, Db2ZosIndex> indexMapping = new LinkedHashMap<>();
    /**
     * check mapping
     */
    private final Map<String, Db2ZosCheck> checkMapping = new LinkedHashMap<>();
    /**
     * unique key mapping
     */
    private final Map<String, Db2ZosUniqueKey> uniqueMapping = new LinkedHashMap<>();
    /**
     * foreign key mapping
     */
    private final Map<String, Db2ZosForeignKey> foreignMapping = new LinkedHashMap<>();

    /**
     * Identifies the NAME column of the SYSTABLES catalog table.
     */
    private String name;
    /**
     * Identifies the CREATOR column of the SYSTABLES catalog table.
     */
    private String creator;
    /**
     * Identifies the TYPE column of the SYSTABLES catalog table.
     */
    private String type;
    /**
     * Identifies the DBNAME column of the SYSTABLES catalog table.
     */
    private String dbName;
    /**
     * Identifies the TSNAME column of the SYSTABLES catalog table.
     */
    private String tsName;
    /**
     * Identifies the DBID column of the SYSTABLES catalog table.
     */
    private Integer dbId;
    /**
     * Identifies the OBID column of the SYSTABLES catalog table.
     */
    private Integer obId;
    /**
     * Identifies the COLCOUNT column of the SYSTABLES catalog table.
     */
    private Integer colCount;
    /**
     * Identifies the EDPROC column of the SYSTABLES catalog table.
     */
    private String edProc;
    /**
     * Identifies the VALPROC column of the SYSTABLES catalog table.
     */
    private String valProc;
    /**
     * Identifies the CLUSTERTYPE column of the SYSTABLES catalog table.
     */
    private String clusterType;
    /**
     * Identifies the CLUSTERRID column of the SYSTABLES catalog table.
     */
    @Deprecated
    private Integer clusterRid;
    /**
     * Identifies the CARD column of the SYSTABLES catalog table.
     */
    @Deprecated
    private Integer card;
    /**
     * Identifies the NPAGES column of the SYSTABLES catalog table.
     */
    private Integer npages;
    /**
     * Identifies the PCTPAGES column of the SYSTABLES catalog table.
     */
    private Integer pctPages;
    /**
     * Identifies the IBMREQD column of the SYSTABLES catalog table.
     */
    private String ibmreqd;
    /**
     * Identifies the REMARKS column of the SYSTABLES catalog table.
     */
    private String remarks;
    /**
     * Identifies the PARENTS column of the SYSTABLES catalog table.
     */
    private Integer parents;
    /**
     * Identifies the CHILDREN column of the SYSTABLES catalog table.
     */
    private Integer children;
    /**
     * Identifies the KEYCOLUMNS column of the SYSTABLES catalog table.
     */
    private Integer keyColumns;
    /**
     * Identifies the RECLENGTH column of the SYSTABLES catalog table.
     */
    private Integer recLength;
    /**
     * Identifies the STATUS column of the SYSTABLES catalog table.
     */
    private String status;
    /**
     * Identifies the KEYOBID column of the SYSTABLES catalog table.
     */
    private Integer keyObId;
    /**
     * Identifies the LABEL column of the SYSTABLES catalog table.
     */
    private String label;
    /**
     * Identifies the CHECKFLAG column of the SYSTABLES catalog table.
     */
    private String checkFlag;
    /**
     * Identifies the CHECKRID column of the SYSTABLES catalog table.
     */
    private String checkRid;
    /**
     * Indicates the AUDITING column of the SYSTABLES catalog table.
     */
    private String auditing;
    /**
     * Identifies the CREATEDBY column of the SYSTABLES catalog table.
     */
    private String createdBy;
    /**
     * Identifies the LOCATION column of the SYSTABLES catalog table.
     */
    private String location;
    /**
     * Identifies the TBCREATOR column of the SYSTABLES catalog table.
     */
    private String tbCreator;
    /**
     * Identifies the TBNAME column of the SYSTABLES catalog table.
     */
    private String tbName;
    /**
     * Identifies the CREATEDTS column of the SYSTABLES catalog table.
     */
    private Timestamp createdTs;
    /**
     * Identifies the ALTEREDTS column of the SYSTABLES catalog table.
     */
    private Timestamp alteredTs;
    /**
     * Identifies the DATACAPTURE column of the SYSTABLES catalog table.
     */
    private String dataCapture;
    /**
     * Indicates the RBA1 column of the SYSTABLES catalog table.
     */
    private String rba1;
    /**
     * Indicates the RBA2 column of the SYSTABLES catalog table.
     */
    private String rba2;
    /**
     * Identifies the PCTROWCOMP column of the SYSTABLES catalog table.
     */
    private Integer pctRowComp;
    /**
     * Identifies the STATSTIME column of the SYSTABLES catalog table.
     */
    private Timestamp statsTime;
    /**
     * Identifies the CHECKS column of the SYSTABLES catalog table.
     */
    private Integer checks;
    /**
     * Identifies the CARDF column of the SYSTABLES catalog table.
     */
    private BigDecimal cardf;
    /**
     * Identifies the CHECKRID5B column of the SYSTABLES catalog table.
     */
    private String checkRid5b;
    /**
     * Identifies the ENCODING_SCHEME column of the SYSTABLES catalog table.
     */
    private String encodingScheme;
    /**
     * Identifies the TABLESTATUS column of the SYSTABLES catalog table.
     */
    private String tableStatus;
    /**
     * Identifies the NPAGESF column of the SYSTABLES catalog table.
     */
    private BigDecimal nPagesf;
    /**
     * Identifies the SPACEF column of the SYSTABLES catalog table.
     */
    private BigDecimal spacef;
    /**
     * Identifies the AVGROWLEN column of the SYSTABLES catalog table.
     */
    private Integer avgRowLen;
    /**
     * Indicates whether the table was created during DB2 version migration. Possible values are:
     * Y The table was created during DB2 version migration 12 The table was created using a DB2 12 version
     */
    private String relCreated;
    /**
     * Identifies how many materialized query tables are dependent on the table.
     */
    private Integer numDepMqts;
    /**
     * Version number identifier that is inserted into a row in the SYSVERSIONS catalog table that identifies the
     * version of the schema for the table.
     */
    private Integer version;
    /**
     * Identifies the number of columns in the partitioning key.
     * <p>
     * This value is zero if the table space that contains the table is not partitioned.
     */
    private Integer partKeyColNum;
    /**
     * Identifies the SPLIT_ROWS column of the SYSTABLES catalog table.
     */
    private String splitRows;
    /**
     * Identifies the SECURITY_LABEL column of the SYSTABLES catalog table.
     */
    private String securityLabel;
    /**
     * Identifies the OWNER column of the SYSTABLES catalog table.
     */
    private String owner;
    /**
     * Identifies the APPEND column of the SYSTABLES catalog table.
     */
    private String append;
    /**
     * Identifies the OWNERTYPE column of the SYSTABLES catalog table.
     */
    private String ownerType;
    /**
     * Identifies the CONTROL column of the SYSTABLES catalog table.
     */
    private String control;
    /**
     * Identifies the VERSIONING_SCHEMA column of the SYSTABLES catalog table.
     */
    private String versioningSchema;
    /**
     * Identifies the VERSIONING_TABLE column of the SYSTABLES catalog table.
     */
    private String versioningTable;
    /**
     * Identifies the HASH_KEY_COLUMNS column of the SYSTABLES catalog table.
     */
    private Integer hashKeyColumns;

    /**
     * primary key
     */
    private Db2ZosPrimaryKey primaryKey;

    /**
     * Partition type
     */
    private String partitionType;

    /**
     * table partition
     */
    private Db2ZosTablePartition tablePartition;

    public Db2ZosTable(Db2ZosSchema schema) {
        super(schema);
    }

    /**
     * Builds one TABLE define whose sub-defines hold, in order: the table comment, column comments
     * in column order, then every index definition. Comments and indexes travel with the table
     * instead of being returned as separate top-level entries.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();

        // The same qualified name is used in CREATE TABLE and in both kinds of COMMENT statement,
        // so they all refer to one object.
        String objectName = getDefinitionSchemaObjectName();
        sb.append("CREATE TABLE ").append(objectName).append(" (");

        LinkedList<ObjectDefine> subDefines = new LinkedList<>();
        String tableComment = this.getTableComment();
        if (StringUtils.isNotBlank(tableComment)) {
            // Single quotes are doubled so the remark stays a valid SQL string literal, e.g. it's
            // becomes 'it''s'.
            tableComment = String.format("COMMENT ON TABLE %s IS '%s'", objectName, tableComment.replace("'", "''"));
            subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, objectName, terminate(tableComment)));
        }

        // Commas go only between columns. The constraints below each add their own leading comma,
        // so they rely on at least one column having been written first.
        Collection<Db2ZosColumn> columns = getColumnMapping().values();
        Iterator<Db2ZosColumn> iter = columns.iterator();
        while (iter.hasNext()) {
            Db2ZosColumn col = iter.next();
            sb.append("\n\t").append(col.buildGrammar());
            if (iter.hasNext()) {
                sb.append(",");
            }
            String colComment = col.getColumnComment();
            if (StringUtils.isNotBlank(colComment)) {
                // Column comments are keyed by the wrapped column name, while the table comment is
                // keyed by the qualified table name.
                String wrappedName = col.getWrappedName();
                colComment = String.format("COMMENT ON COLUMN %s.%s IS '%s'", objectName, wrappedName, colComment.replace("'", "''"));
                subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, wrappedName, terminate(colComment)));
            }
        }

        // Constraints follow the columns in a fixed order: primary key, unique keys, foreign keys,
        // checks. Within each group the map's insertion order holds.
        Db2ZosPrimaryKey primaryKey = getPrimaryKey();
        if (primaryKey != null) {
            sb.append(",").append("\n\t").append(primaryKey.buildGrammar());
        }

        if (MapUtils.isNotEmpty(this.getUniqueMapping())) {
            for (Db2ZosUniqueKey uniqueKey : getUniqueMapping().values()) {
                sb.append(",").append("\n\t").append(uniqueKey.buildGrammar());
            }
        }

        if (MapUtils.isNotEmpty(this.getForeignMapping())) {
            for (Db2ZosForeignKey foreignKey : getForeignMapping().values()) {
                sb.append(",").append("\n\t").append(foreignKey.buildGrammar());
            }
        }

        if (MapUtils.isNotEmpty(this.getCheckMapping())) {
            for (Db2ZosCheck check : getCheckMapping().values()) {
                sb.append(",").append("\n\t").append(check.buildGrammar());
            }
        }

        // Table options follow the closing parenthesis. They are never empty, because the AUDIT,
        // DATA CAPTURE, VOLATILE and APPEND clauses are always written.
        sb.append("\n").append(")").append(appendTableOptions());

        // Each index must be told whether the table is partitioned before its own definition is
        // built. The flag is set on the index object held in the map, so it stays set after this
        // call.
        if (MapUtils.isNotEmpty(this.getIndexMapping())) {
            for (Db2ZosIndex index : this.getIndexMapping().values()) {
                index.setTablePartitioned(getTablePartition() != null);
                subDefines.addAll(index.buildDefinition());
            }
        }

        return Lists.newArrayList(new CreateObjectDefine(
                ObjectType.TABLE, this.getSimpleObjectName(), terminate(sb), subDefines));
    }

    /**
     * Renders the clauses that follow the column list in a fixed order: table space, database,
     * partitioning, EDITPROC, VALIDPROC, AUDIT, OBID, DATA CAPTURE, RESTRICT ON DROP, CCSID,
     * VOLATILE, APPEND. Most catalog flags choose a clause only on an exact code, and null falls
     * to the default branch.
     */
    private StringBuilder appendTableOptions() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The schema name serves both as the database name and as the qualifier of the table
        // space.
        String wrapSchemaName = wrap(this.getSchemaName());
        String tbsName = this.getTsName();
        // The IN table space clause is added for a non-blank TSNAME, and the IN DATABASE
        // clause is added otherwise.
        if (StringUtils.isNotBlank(tbsName)) {
            sb.append(" IN ").append(wrapSchemaName).append(".").append(wrap(tbsName));
        } else {
            sb.append(" IN").append(" DATABASE ").append(wrapSchemaName);
        }

        Db2ZosTablePartition partition = getTablePartition();
        // A partition whose type is neither G nor R renders as an empty builder, so no
        // partitioning text is appended.
        if (partition != null) {
            sb.append(partition.buildGrammar());
        }

        String edProc = getEdProc();
        if (StringUtils.isNotBlank(edProc)) {
            sb.append(" EDITPROC ").append(edProc);
            // Only the exact CHECKRID value FFFFFF00 selects WITHOUT ROW ATTRIBUTES. Null or any
            // other value gives WITH ROW ATTRIBUTES.
            if ("FFFFFF00".equals(getCheckRid())) {
                sb.append(" WITHOUT ROW ATTRIBUTES");
            } else {
                // default is `WITH ROW ATTRIBUTES`
                sb.append(" WITH ROW ATTRIBUTES");
            }
        }

        String valProc = getValProc();
        if (StringUtils.isNotBlank(valProc)) {
            sb.append(" VALIDPROC ").append(valProc);
        }

        // AUDIT { A | C | NONE }
        String auditing = getAuditing();
        // Null, blank and unrecognised AUDITING values all become AUDIT NONE, so an AUDIT clause
        // is always present.
        if ("A".equals(auditing)) {
            sb.append(" AUDIT ALL");
        } else if ("C".equals(auditing)) {
            sb.append(" AUDIT CHANGE");
        } else {
            sb.append(" AUDIT NONE");
        }

        Integer obid = getObId();
        // OBID is omitted when null, zero or negative. For example, 0 writes nothing and 42 writes
        // OBID 42.
        if (obid != null && obid > 0) {
            sb.append(" OBID ").append(obid);
        }

        // DATA CAPTURE { NONE | CHANGES }
        String dataCapture = getDataCapture();
        // Only "Y" gives DATA CAPTURE CHANGES. Null and every other value give DATA CAPTURE NONE.
        if ("Y".equals(dataCapture)) {
            sb.append(" DATA CAPTURE CHANGES");
        } else {
            sb.append(" DATA CAPTURE NONE");
        }

        // A CLUSTERTYPE of "Y" is rendered as WITH RESTRICT ON DROP. Any other value adds no
        // clause.
        if ("Y".equals(this.getClusterType())) {
            sb.append(" WITH RESTRICT ON DROP");
        }

        // CCSID { ASCII | UNICODE | EBCDIC }
        String encodingSchema = this.getEncodingScheme();
        // The catalog encoding code is translated through the schema's encoding mapping. The CCSID
        // clause is skipped entirely when ENCODING_SCHEME is blank.
        if (StringUtils.isNotBlank(encodingSchema)) {
            // The constructor accepts only a Db2ZosSchema, and this cast relies on that.
            Db2ZosSchema schema = (Db2ZosSchema) this.getSchema();
            sb.append(" CCSID ").append(schema.getEncodingSchemeMapping().get(encodingSchema));
        }

        // The SPLIT_ROWS flag chooses VOLATILE CARDINALITY for "Y" and NOT VOLATILE for null or
        // anything else.
        if ("Y".equals(this.getSplitRows())) {
            sb.append(" VOLATILE CARDINALITY");
        } else {
            sb.append(" NOT VOLATILE");
        }

        String append = getAppend();
        // APPEND YES is written only for "Y". Null or any other value writes APPEND NO.
        if ("Y".equals(append)) {
            sb.append(" APPEND YES");
        } else {
            sb.append(" APPEND NO");
        }
        return sb;
    }

    /**
     * Throws UnmatchedObjectTypeException when other is not a Db2ZosTable. For a matching type it
     * returns null rather than a list.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractTable other) {
        if (!(other instanceof Db2ZosTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    /**
     * The child maps are returned directly and have no setters, so callers fill the table by
     * adding entries to these maps.
     */
    public Map<String, Db2ZosColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, Db2ZosIndex> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, Db2ZosCheck> getCheckMapping() {
        return checkMapping;
    }

    public Map<String, Db2ZosUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }

    public Map<String, Db2ZosForeignKey> getForeignMapping() {
        return foreignMapping;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getTsName() {
        return tsName;
    }

    public void setTsName(String tsName) {
        this.tsName = tsName;
    }

    public Integer getDbId() {
        return dbId;
    }

    public void setDbId(Integer dbId) {
        this.dbId = dbId;
    }

    public Integer getObId() {
        return obId;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public Integer getColCount() {
        return colCount;
    }

    public void setColCount(Integer colCount) {
        this.colCount = colCount;
    }

    public String getEdProc() {
        return edProc;
    }

    public void setEdProc(String edProc) {
        this.edProc = edProc;
    }

    public String getValProc() {
        return valProc;
    }

    public void setValProc(String valProc) {
        this.valProc = valProc;
    }

    public String getClusterType() {
        return clusterType;
    }

    public void setClusterType(String clusterType) {
        this.clusterType = clusterType;
    }

    @Deprecated
    public Integer getClusterRid() {
        return clusterRid;
    }

    @Deprecated
    public void setClusterRid(Integer clusterRid) {
        this.clusterRid = clusterRid;
    }

    @Deprecated
    public Integer getCard() {
        return card;
    }

    @Deprecated
    public void setCard(Integer card) {
        this.card = card;
    }

    public Integer getNpages() {
        return npages;
    }

    public void setNpages(Integer npages) {
        this.npages = npages;
    }

    public Integer getPctPages() {
        return pctPages;
    }

    public void setPctPages(Integer pctPages) {
        this.pctPages = pctPages;
    }

    public String getIbmreqd() {
        return ibmreqd;
    }

    public void setIbmreqd(String ibmreqd) {
        this.ibmreqd = ibmreqd;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Integer getParents() {
        return parents;
    }

    public void setParents(Integer parents) {
        this.parents = parents;
    }

    public Integer getChildren() {
        return children;
    }

    public void setChildren(Integer children) {
        this.children = children;
    }

    public Integer getKeyColumns() {
        return keyColumns;
    }

    public void setKeyColumns(Integer keyColumns) {
        this.keyColumns = keyColumns;
    }

    public Integer getRecLength() {
        return recLength;
    }

    public void setRecLength(Integer recLength) {
        this.recLength = recLength;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getKeyObId() {
        return keyObId;
    }

    public void setKeyObId(Integer keyObId) {
        this.keyObId = keyObId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(String checkFlag) {
        this.checkFlag = checkFlag;
    }

    public String getCheckRid() {
        return checkRid;
    }

    public void setCheckRid(String checkRid) {
        this.checkRid = checkRid;
    }

    public String getAuditing() {
        return auditing;
    }

    public void setAuditing(String auditing) {
        this.auditing = auditing;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTbCreator() {
        return tbCreator;
    }

    public void setTbCreator(String tbCreator) {
        this.tbCreator = tbCreator;
    }

    public String getTbName() {
        return tbName;
    }

    public void setTbName(String tbName) {
        this.tbName = tbName;
    }

    public Timestamp getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(Timestamp createdTs) {
        this.createdTs = createdTs;
    }

    public Timestamp getAlteredTs() {
        return alteredTs;
    }

    public void setAlteredTs(Timestamp alteredTs) {
        this.alteredTs = alteredTs;
    }

    public String getDataCapture() {
        return dataCapture;
    }

    public void setDataCapture(String dataCapture) {
        this.dataCapture = dataCapture;
    }

    public String getRba1() {
        return rba1;
    }

    public void setRba1(String rba1) {
        this.rba1 = rba1;
    }

    public String getRba2() {
        return rba2;
    }

    public void setRba2(String rba2) {
        this.rba2 = rba2;
    }

    public Integer getPctRowComp() {
        return pctRowComp;
    }

    public void setPctRowComp(Integer pctRowComp) {
        this.pctRowComp = pctRowComp;
    }

    public Timestamp getStatsTime() {
        return statsTime;
    }

    public void setStatsTime(Timestamp statsTime) {
        this.statsTime = statsTime;
    }

    public Integer getChecks() {
        return checks;
    }

    public void setChecks(Integer checks) {
        this.checks = checks;
    }

    public BigDecimal getCardf() {
        return cardf;
    }

    public void setCardf(BigDecimal cardf) {
        this.cardf = cardf;
    }

    public String getCheckRid5b() {
        return checkRid5b;
    }

    public void setCheckRid5b(String checkRid5b) {
        this.checkRid5b = checkRid5b;
    }

    public String getEncodingScheme() {
        return encodingScheme;
    }

    public void setEncodingScheme(String encodingScheme) {
        this.encodingScheme = encodingScheme;
    }

    public String getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(String tableStatus) {
        this.tableStatus = tableStatus;
    }

    public BigDecimal getNPagesf() {
        return nPagesf;
    }

    public void setNPagesf(BigDecimal nPagesf) {
        this.nPagesf = nPagesf;
    }

    public BigDecimal getSpacef() {
        return spacef;
    }

    public void setSpacef(BigDecimal spacef) {
        this.spacef = spacef;
    }

    public Integer getAvgRowLen() {
        return avgRowLen;
    }

    public void setAvgRowLen(Integer avgRowLen) {
        this.avgRowLen = avgRowLen;
    }

    public String getRelCreated() {
        return relCreated;
    }

    public void setRelCreated(String relCreated) {
        this.relCreated = relCreated;
    }

    public Integer getNumDepMqts() {
        return numDepMqts;
    }

    public void setNumDepMqts(Integer numDepMqts) {
        this.numDepMqts = numDepMqts;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getPartKeyColNum() {
        return partKeyColNum;
    }

    public void setPartKeyColNum(Integer partKeyColNum) {
        this.partKeyColNum = partKeyColNum;
    }

    public String getSplitRows() {
        return splitRows;
    }

    public void setSplitRows(String splitRows) {
        this.splitRows = splitRows;
    }

    public String getSecurityLabel() {
        return securityLabel;
    }

    public void setSecurityLabel(String securityLabel) {
        this.securityLabel = securityLabel;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAppend() {
        return append;
    }

    public void setAppend(String append) {
        this.append = append;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getControl() {
        return control;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public String getVersioningSchema() {
        return versioningSchema;
    }

    public void setVersioningSchema(String versioningSchema) {
        this.versioningSchema = versioningSchema;
    }

    public String getVersioningTable() {
        return versioningTable;
    }

    public void setVersioningTable(String versioningTable) {
        this.versioningTable = versioningTable;
    }

    public Integer getHashKeyColumns() {
        return hashKeyColumns;
    }

    public void setHashKeyColumns(Integer hashKeyColumns) {
        this.hashKeyColumns = hashKeyColumns;
    }

    public Db2ZosPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Db2ZosPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getPartitionType() {
        return partitionType;
    }

    public void setPartitionType(String partitionType) {
        this.partitionType = partitionType;
    }

    public Db2ZosTablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(Db2ZosTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }

}
