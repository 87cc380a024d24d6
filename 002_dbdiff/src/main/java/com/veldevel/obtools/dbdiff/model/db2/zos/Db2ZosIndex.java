/*
 * Models one Db2 for z/OS index as a bag of catalog attributes and turns them into DDL: a CREATE
 * INDEX statement plus a COMMENT ON INDEX statement attached as its sub-definition.
 * buildDefinition builds the statement head from inherited helpers for names, uniqueness and
 * columns, then appends the clause text that appendIndexOptions derives from this object's fields.
 * Each option clause is chosen from a stored code or number, and unknown or empty values usually
 * drop the clause. Fields are filled through setters before buildDefinition is called; the methods
 * share no state beyond those fields.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Index;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

public class Db2ZosIndex extends AbstractDb2Index {
    /**
     * Only a few fields feed the DDL: clustering, padded, vcatName, storName, pqty, secqtyi,
     * freePage, pctFree, gbpCache, compress, indexPartition, bPool, closeRule, pieceSize, copy and
     * remarks; the rest are only stored and returned.
     */
    private Integer colCount;
    /**
     * Compared against "YES" and "NO" to choose CLUSTER or NOT CLUSTER; any other value, null
     * included, emits neither.
     */
    private String clustering;
    private String clustered;
    private Integer dbId;
    private Integer obId;
    private Integer isobId;
    private String dbName;
    private String indexSpace;
    private Integer nLeaf;
    private Integer nLevels;
    private String bPool;
    private String pgSize;
    private String eraseRule;
    private String closeRule;
    private Integer space;
    private String ibmreqd;
    private Integer clusterRatio;
    private String createdBy;
    private String statsTime;
    private BigDecimal firstKeyCardf;
    private BigDecimal fullKeyCardf;
    private Timestamp createdTs;
    private Timestamp alteredTs;
    private Integer pieceSize;
    /**
     * Read as "Y" or "N" for COPY YES or COPY NO; anything else leaves the clause out.
     */
    private String copy;
    private String copyLrsn;
    private BigDecimal clusterRatiof;
    private BigDecimal spacef;
    private String remarks;
    /**
     * Read as "Y" or "N" for PADDED or NOT PADDED; other values emit nothing.
     */
    private String padded;
    private Integer version;
    private Integer oldestVersion;
    private Integer currentVersion;
    private String relCreated;
    private String avgKeyLen;
    private Integer keyTargetCount;
    private Integer uniqueCount;
    private String ixExtensionType;
    /**
     * Read as "Y" or "N" for COMPRESS YES or COMPRESS NO.
     */
    private String compress;
    private String owner;
    private String ownerType;
    private BigDecimal dataRepeatFactorf;
    private Integer envId;
    private String hash;
    private String sparse;
    private Integer dsSize;
    private Integer pageNum;
    /**
     * Deprecated fields keep their accessors, but no DDL code here reads them.
     */
    @Deprecated
    private Integer partKeyColnum;
    @Deprecated
    private String status;
    private String indexStatus;
    private Integer partitions;
    /**
     * Primary quantity, used only on the STOGROUP path and only when greater than zero.
     */
    private Integer pqty;
    private String storType;
    private String storName;
    /**
     * A non-blank value selects the VCAT clause and suppresses STOGROUP, PRIQTY and SECQTY
     * entirely.
     */
    private String vcatName;
    private Integer freePage;
    private Integer pctFree;
    /**
     * "A" maps to GBPCACHE ALL and "N" to GBPCACHE NONE; every other value, null included, falls
     * through to GBPCACHE CHANGED, so a GBPCACHE clause is always emitted.
     */
    private String gbpCache;
    private Integer secqtyi;
    private String enforcedCons;
    private String implicit;
    private Timestamp reGenerateTs;

    /**
     * Held with its accessors; the DDL building here does not read it.
     */
    private boolean tablePartitioned;
    /**
     * Optional; when null no partition grammar is added to the options.
     */
    private Db2ZosIndexPartition indexPartition;

    /**
     * Only hands the schema to the superclass; every field here stays null (false for
     * tablePartitioned) until its setter runs.
     */
    public Db2ZosIndex(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // The statement is built in this fixed order: CREATE, optional uniqueness, INDEX name ON
        // table, the column list, then the option clauses.
        StringBuilder sb = new StringBuilder();
        String indexName = getSchemaIndexName();
        sb.append("CREATE");
        String uniqueness = getUniqueness();
        // "U" gives UNIQUE and "N" gives UNIQUE WHERE NOT NULL, each also calling the inherited
        // addUniqueAttribute; any other code, null included, adds no uniqueness keyword.
        if ("U".equals(uniqueness)) {
            sb.append(" UNIQUE");
            addUniqueAttribute();
        } else if ("N".equals(uniqueness)) {
            sb.append(" UNIQUE WHERE NOT NULL");
            addUniqueAttribute();
        }
        sb.append(" INDEX ").append(indexName).append(" ON ");
        // The inherited column text is appended directly after the object name with no separator,
        // and the options follow it. Each option starts with its own leading space, so this
        // concatenation stays well formed.
        sb.append(getSchemaObjectName()).append(joinIndexColumns());
        sb.append(appendIndexOptions());
        String remarks = getRemarks();
        // escape single quotes so the remark stays inside the SQL string literal
        String escapedRemarks = remarks == null ? "" : remarks.replace("'", "''");
        // The comment statement is emitted even when remarks are null, giving IS ''. A remark of
        // it's becomes IS 'it''s'.
        String comment = String.format("COMMENT ON INDEX %s IS '%s'", indexName, escapedRemarks);
        ObjectDefine commentDefine = new CreateObjectDefine(ObjectType.COMMENT, indexName, comment);
        List<ObjectDefine> subDefines = Lists.newArrayList(commentDefine);
        // Returns a one-element list: the index define carries the terminated CREATE text, the
        // index type and the simple name, and nests the comment define beneath it.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.INDEX, getIndexType(),
                getSimpleIndexName(), terminate(sb), subDefines));
    }

    /**
     * 追加一些索引信息
     *
     * @return sb
     * @throws UnsupportedGrammarException
     */
    protected StringBuilder appendIndexOptions() throws UnsupportedGrammarException {
        // Clauses are appended in a fixed sequence: clustering, PARTITIONED, padding, storage,
        // FREEPAGE, PCTFREE, GBPCACHE, COMPRESS, partition grammar, BUFFERPOOL, CLOSE, PIECESIZE,
        // COPY. Each clause begins with a space.
        StringBuilder sb = new StringBuilder();
        String clustering = getClustering();
        if ("NO".equals(clustering)) {
            sb.append(" NOT CLUSTER");
        } else if ("YES".equals(clustering)) {
            sb.append(" CLUSTER");
        }
        // The inherited index type code "D" is the only case that emits PARTITIONED.
        if ("D".equals(getIndexType())) {
            sb.append(" PARTITIONED");
        }

        String padded = getPadded();
        if ("Y".equals(padded)){
            sb.append(" PADDED");
        }else if ("N".equals(padded)){
            sb.append(" NOT PADDED");
        }
        String vcatName = getVcatName();
        // VCAT and STOGROUP are mutually exclusive here. For example, with vcatName null, storName
        // SG1, pqty 720 and secqtyi 0, the output is " STOGROUP SG1 PRIQTY 720", and SECQTY is
        // skipped because 0 is not positive.
        if (StringUtils.isNotBlank(vcatName)) {
            sb.append(" VCAT ").append(vcatName);
        }else {
            sb.append(" STOGROUP ").append(getStorName());
            Integer pqty = getPqty();
            // Null and non-positive quantities are both omitted, so a zero never reaches the DDL.
            if (pqty != null && pqty > 0) {
                sb.append(" PRIQTY ").append(pqty);
            }
            Integer sqty = getSecqtyi();
            if (sqty != null && sqty > 0) {
                sb.append(" SECQTY ").append(sqty);
            }
        }

        Integer freePage = getFreePage();
        // Same rule as the quantities: pctFree 10 yields " PCTFREE 10", while 0 or null yields
        // nothing.
        if (freePage != null && freePage > 0) {
            sb.append(" FREEPAGE ").append(freePage);
        }

        Integer pctFree = getPctFree();
        if (pctFree != null && pctFree > 0) {
            sb.append(" PCTFREE ").append(pctFree);
        }

        // The getter is called once per branch test; the value is not cached, so both tests see
        // the same field.
        if ("A".equals(getGbpCache())) {
            sb.append(" GBPCACHE ALL");
        } else if ("N".equals(getGbpCache())) {
            sb.append(" GBPCACHE NONE");
        } else {
            sb.append(" GBPCACHE CHANGED");
        }

        String compress = getCompress();
        if ("Y".equals(compress)) {
            sb.append(" COMPRESS YES");
        } else if ("N".equals(compress)) {
            sb.append(" COMPRESS NO");
        }

        Db2ZosIndexPartition indexPartition = getIndexPartition();
        if (indexPartition != null) {
            // The partition object's grammar text is appended exactly as returned, between
            // COMPRESS and BUFFERPOOL.
            sb.append(indexPartition.buildGrammar());
        }

        // A blank or null buffer pool name drops the BUFFERPOOL clause.
        if (StringUtils.isNotBlank(getBPool())) {
            sb.append(" BUFFERPOOL ").append(getBPool());
        }

        String closeRule = getCloseRule();
        // Only the exact strings "NO" and "YES" produce a CLOSE clause.
        if ("NO".equals(closeRule)) {
            sb.append(" CLOSE NO");
        } else if ("YES".equals(closeRule)) {
            sb.append(" CLOSE YES");
        }
        Integer pieceSize = getPieceSize();
        // PIECESIZE is written as the bare stored number when positive, with no unit appended.
        if (pieceSize != null && pieceSize > 0) {
            sb.append(" PIECESIZE ").append(pieceSize);
        }

        String copy = getCopy();
        if ("Y".equals(copy)){
            sb.append(" COPY YES");
        }else if ("N".equals(copy)){
            sb.append(" COPY NO");
        }

        // The builder is returned rather than a String; buildDefinition appends it as a character
        // sequence.
        return sb;
    }


    /**
     * 对比索引
     * @param other other
     * @return null
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractIndex other) {
        // Any argument that is not a Db2ZosIndex, null included since instanceof is false for
        // null, raises UnmatchedObjectTypeException.
        if (!(other instanceof Db2ZosIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }


    public Integer getColCount() {
        return colCount;
    }

    public void setColCount(Integer colCount) {
        this.colCount = colCount;
    }

    public String getClustering() {
        return clustering;
    }

    public void setClustering(String clustering) {
        this.clustering = clustering;
    }

    public String getClustered() {
        return clustered;
    }

    public void setClustered(String clustered) {
        this.clustered = clustered;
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

    public Integer getIsobId() {
        return isobId;
    }

    public void setIsobId(Integer isobId) {
        this.isobId = isobId;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getIndexSpace() {
        return indexSpace;
    }

    public void setIndexSpace(String indexSpace) {
        this.indexSpace = indexSpace;
    }

    public Integer getNLeaf() {
        return nLeaf;
    }

    public void setNLeaf(Integer nLeaf) {
        this.nLeaf = nLeaf;
    }

    public Integer getNLevels() {
        return nLevels;
    }

    public void setNLevels(Integer nLevels) {
        this.nLevels = nLevels;
    }

    public String getBPool() {
        return bPool;
    }

    public void setBPool(String bPool) {
        this.bPool = bPool;
    }

    public String getPgSize() {
        return pgSize;
    }

    public void setPgSize(String pgSize) {
        this.pgSize = pgSize;
    }

    public String getEraseRule() {
        return eraseRule;
    }

    public void setEraseRule(String eraseRule) {
        this.eraseRule = eraseRule;
    }

    public String getCloseRule() {
        return closeRule;
    }

    public void setCloseRule(String closeRule) {
        this.closeRule = closeRule;
    }

    public Integer getSpace() {
        return space;
    }

    public void setSpace(Integer space) {
        this.space = space;
    }

    public String getIbmreqd() {
        return ibmreqd;
    }

    public void setIbmreqd(String ibmreqd) {
        this.ibmreqd = ibmreqd;
    }

    public Integer getClusterRatio() {
        return clusterRatio;
    }

    public void setClusterRatio(Integer clusterRatio) {
        this.clusterRatio = clusterRatio;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getStatsTime() {
        return statsTime;
    }

    public void setStatsTime(String statsTime) {
        this.statsTime = statsTime;
    }

    public BigDecimal getFirstKeyCardf() {
        return firstKeyCardf;
    }

    public void setFirstKeyCardf(BigDecimal firstKeyCardf) {
        this.firstKeyCardf = firstKeyCardf;
    }

    public BigDecimal getFullKeyCardf() {
        return fullKeyCardf;
    }

    public void setFullKeyCardf(BigDecimal fullKeyCardf) {
        this.fullKeyCardf = fullKeyCardf;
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

    public Integer getPieceSize() {
        return pieceSize;
    }

    public void setPieceSize(Integer pieceSize) {
        this.pieceSize = pieceSize;
    }

    public String getCopy() {
        return copy;
    }

    public void setCopy(String copy) {
        this.copy = copy;
    }

    public String getCopyLrsn() {
        return copyLrsn;
    }

    public void setCopyLrsn(String copyLrsn) {
        this.copyLrsn = copyLrsn;
    }

    public BigDecimal getClusterRatiof() {
        return clusterRatiof;
    }

    public void setClusterRatiof(BigDecimal clusterRatiof) {
        this.clusterRatiof = clusterRatiof;
    }

    public BigDecimal getSpacef() {
        return spacef;
    }

    public void setSpacef(BigDecimal spacef) {
        this.spacef = spacef;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPadded() {
        return padded;
    }

    public void setPadded(String padded) {
        this.padded = padded;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getOldestVersion() {
        return oldestVersion;
    }

    public void setOldestVersion(Integer oldestVersion) {
        this.oldestVersion = oldestVersion;
    }

    public Integer getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(Integer currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getRelCreated() {
        return relCreated;
    }

    public void setRelCreated(String relCreated) {
        this.relCreated = relCreated;
    }

    public String getAvgKeyLen() {
        return avgKeyLen;
    }

    public void setAvgKeyLen(String avgKeyLen) {
        this.avgKeyLen = avgKeyLen;
    }

    public Integer getKeyTargetCount() {
        return keyTargetCount;
    }

    public void setKeyTargetCount(Integer keyTargetCount) {
        this.keyTargetCount = keyTargetCount;
    }

    public Integer getUniqueCount() {
        return uniqueCount;
    }

    public void setUniqueCount(Integer uniqueCount) {
        this.uniqueCount = uniqueCount;
    }

    public String getIxExtensionType() {
        return ixExtensionType;
    }

    public void setIxExtensionType(String ixExtensionType) {
        this.ixExtensionType = ixExtensionType;
    }

    public String getCompress() {
        return compress;
    }

    public void setCompress(String compress) {
        this.compress = compress;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public BigDecimal getDataRepeatFactorf() {
        return dataRepeatFactorf;
    }

    public void setDataRepeatFactorf(BigDecimal dataRepeatFactorf) {
        this.dataRepeatFactorf = dataRepeatFactorf;
    }

    public Integer getEnvId() {
        return envId;
    }

    public void setEnvId(Integer envId) {
        this.envId = envId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSparse() {
        return sparse;
    }

    public void setSparse(String sparse) {
        this.sparse = sparse;
    }

    public Integer getDsSize() {
        return dsSize;
    }

    public void setDsSize(Integer dsSize) {
        this.dsSize = dsSize;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * Deprecated accessors still store and return the value unchanged.
     */
    @Deprecated
    public Integer getPartKeyColnum() {
        return partKeyColnum;
    }

    @Deprecated
    public void setPartKeyColnum(Integer partKeyColnum) {
        this.partKeyColnum = partKeyColnum;
    }

    @Deprecated
    public String getStatus() {
        return status;
    }

    @Deprecated
    public void setStatus(String status) {
        this.status = status;
    }

    public String getIndexStatus() {
        return indexStatus;
    }

    public void setIndexStatus(String indexStatus) {
        this.indexStatus = indexStatus;
    }

    public Integer getPartitions() {
        return partitions;
    }

    public void setPartitions(Integer partitions) {
        this.partitions = partitions;
    }

    public Integer getPqty() {
        return pqty;
    }

    public void setPqty(Integer pqty) {
        this.pqty = pqty;
    }

    public String getStorType() {
        return storType;
    }

    public void setStorType(String storType) {
        this.storType = storType;
    }

    public String getStorName() {
        return storName;
    }

    public void setStorName(String storName) {
        this.storName = storName;
    }

    /**
     * Its blank check in appendIndexOptions decides between the VCAT and STOGROUP storage clauses.
     */
    public String getVcatName() {
        return vcatName;
    }

    public void setVcatName(String vcatName) {
        this.vcatName = vcatName;
    }

    public Integer getFreePage() {
        return freePage;
    }

    public void setFreePage(Integer freePage) {
        this.freePage = freePage;
    }

    public Integer getPctFree() {
        return pctFree;
    }

    public void setPctFree(Integer pctFree) {
        this.pctFree = pctFree;
    }

    /**
     * Its value is read twice in appendIndexOptions, once for "A" and once for "N".
     */
    public String getGbpCache() {
        return gbpCache;
    }

    public void setGbpCache(String gbpCache) {
        this.gbpCache = gbpCache;
    }

    public Integer getSecqtyi() {
        return secqtyi;
    }

    public void setSecqtyi(Integer secqtyi) {
        this.secqtyi = secqtyi;
    }

    public String getEnforcedCons() {
        return enforcedCons;
    }

    public void setEnforcedCons(String enforcedCons) {
        this.enforcedCons = enforcedCons;
    }

    public String getImplicit() {
        return implicit;
    }

    public void setImplicit(String implicit) {
        this.implicit = implicit;
    }

    public Timestamp getReGenerateTs() {
        return reGenerateTs;
    }

    public void setReGenerateTs(Timestamp reGenerateTs) {
        this.reGenerateTs = reGenerateTs;
    }

    /**
     * Plain flag accessor; it has no effect on the generated DDL.
     */
    public boolean isTablePartitioned() {
        return tablePartitioned;
    }

    public void setTablePartitioned(boolean tablePartitioned) {
        this.tablePartitioned = tablePartitioned;
    }

    public Db2ZosIndexPartition getIndexPartition() {
        return indexPartition;
    }

    /**
     * Setting null removes the partition grammar from the next buildDefinition output.
     */
    public void setIndexPartition(Db2ZosIndexPartition indexPartition) {
        this.indexPartition = indexPartition;
    }
}
