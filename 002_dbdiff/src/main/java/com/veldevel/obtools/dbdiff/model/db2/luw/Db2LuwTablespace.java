/*
 * Holds the catalog attributes of one DB2 LUW tablespace and turns them into a single CREATE
 * TABLESPACE statement. buildDefinition reads the attributes through their getters in a fixed
 * clause order. It maps one-letter codes and the sentinel numbers -1 and 0 to keywords, drops
 * clauses whose value is blank or unset, and wraps the terminated text in one CreateObjectDefine
 * of type TABLESPACE. Fields such as owner, createTime, bufferPoolId, ngName and remarks are
 * stored but never read by buildDefinition. compareTo only checks that the other object has the
 * same class.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Tablespace;

import java.util.List;

public class Db2LuwTablespace extends AbstractDb2Tablespace {
    private String owner;
    private String ownerType;
    private String createTime;
    /**
     * Numeric fields start at 0 when never set. buildDefinition treats 0 as absent for pageSize,
     * extentSize, prefetchSize and overhead. For transferRate (OFF) and dataTag (NONE), 0 is read
     * as an explicit choice, so an unpopulated object still emits those two clauses.
     */
    private int    tbSpaceId;
    private String tbSpaceType;
    private String dataType;
    private long   extentSize;
    private long   prefetchSize;
    private double overhead;
    private double transferRate;            /* 用于传输一页数据的预期时间（以毫秒为单位） */
    private String writeOverhead;
    private String writeTransferRate;       /* 指示传输一页到主存储器所用的估计时间 */
    private long   pageSize;
    private String dbPgName;
    private int    bufferPoolId;            /* 表空间的缓冲池 */
    private String dropRecovery;
    private String ngName;                  /* 指定容器所在的节点组 */
    private String definer;
    private int    dataTag;                 /* DB2可以将一个标签与DMS或ASM表空间关联起来，用来标识需要放在该表空间中的数据 */
    private String sgName;                  /* 将用于存储数据库管理的表空间的数据文件的存储组的名称 */
    private String sgId;                    /* SG内部标识 */
    private String effectivePrefetchSize;   /* 指示用于该表空间的实际预取 */
    private String cachingTier;             /* 缓冲池的高速缓存层的名称 */
    private String remarks;

    public Db2LuwTablespace(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE");
        { // 表空间类型
            // The local shadows the field; a null or unrecognised code adds no keyword, leaving
            // plain CREATE TABLESPACE.
            String dataType = getDataType();
            if ("A".equals(dataType)) {
                sb.append(" REGULAR");
            } else if ("L".equals(dataType)) {
                sb.append(" LARGE");
            } else if ("T".equals(dataType)) {
                sb.append(" SYSTEM TEMPORARY");
            } else if ("U".equals(dataType)) {
                sb.append(" USER TEMPORARY");
            }
        }
        String objectName = getObjectName();
        // The name is appended as stored, without the wrap quoting used for partition names, and
        // the same string names the returned definition.
        sb.append(" TABLESPACE ").append(objectName);

        String dbPgName = getDbPgName();
        // isNotBlank skips null, empty and whitespace-only names, so no partition group clause
        // appears for them.
        if (StringUtils.isNotBlank(dbPgName)) {//分区组
            sb.append("\n").append("IN DATABASE PARTITION GROUP ").append(dbPgName);
        }
        long pageSize = getPageSize();
        // Zero, the default, or a negative size omits PAGESIZE.
        if (pageSize > 0) {
            sb.append("\n").append("PAGESIZE ").append(pageSize);
        }
        String tbSpaceType = getTbSpaceType();// 表空间管理
        // Only "D" and "S" select explicit management; null or any other code falls through to
        // automatic storage, the one branch where a storage group name can be added.
        if ("D".equals(tbSpaceType)) {
            sb.append("\n").append("MANAGED BY DATABASE");
        } else if ("S".equals(tbSpaceType)) {
            sb.append("\n").append("MANAGED BY SYSTEM");
        } else {
            sb.append("\n").append("MANAGED BY AUTOMATIC STORAGE");
            String sgName = getSgName();
            if (StringUtils.isNotBlank(sgName)) {
                sb.append(" USING STOGROUP ").append(sgName);
            }
        }

        long extentSize = getExtentSize();// 扩展盘区大小
        if (extentSize > 0) {
            sb.append("\n").append("EXTENTSIZE ").append(extentSize);
        }

        long prefetchSize = getPrefetchSize();
        // -1 stands for AUTOMATIC; 0 and other negative values emit no PREFETCHSIZE clause.
        if (prefetchSize == -1) {
            sb.append("\n").append("PREFETCHSIZE AUTOMATIC");
        } else if (prefetchSize > 0) {
            sb.append("\n").append("PREFETCHSIZE ").append(prefetchSize);
        }

        double overhead = getOverhead();
        // This is an exact double comparison: only -1.0 yields INHERIT, and 0 or other negatives
        // are omitted. A positive value prints through Double.toString, so 7.5 stays 7.5 and 10
        // becomes 10.0.
        if (overhead == -1) {
            sb.append("\n").append("OVERHEAD INHERIT");
        } else if (overhead > 0) {
            sb.append("\n").append("OVERHEAD ").append(overhead);
        }

        double transferRate = getTransferRate();
        // Unlike overhead, 0 is not skipped here but written as OFF; -1 gives INHERIT and other
        // negative values are omitted.
        if (transferRate == -1) {
            sb.append("\n").append("TRANSFERRATE INHERIT");
        } else if (transferRate == 0) {
            sb.append("\n").append("TRANSFERRATE OFF");
        } else if (transferRate > 0) {
            sb.append("\n").append("TRANSFERRATE ").append(transferRate);
        }

        int dataTag = getDataTag();
        // 0 is tested first and gives NONE, -1 gives INHERIT, positives are written as the number,
        // and other negatives emit nothing.
        if (dataTag == 0) {
            sb.append("\n").append("DATA TAG NONE");
        } else if (dataTag == -1) {
            sb.append("\n").append("DATA TAG INHERIT");
        } else if (dataTag > 0) {
            sb.append("\n").append("DATA TAG ").append(dataTag);
        }

        String dropRecovery = getDropRecovery();
        // Only "Y" or "N" produce a recovery clause; null or any other value leaves it out.
        if ("Y".equals(dropRecovery)) {
            sb.append("\n").append("DROPPED TABLE RECOVERY ON");
        } else if ("N".equals(dropRecovery)) {
            sb.append("\n").append("DROPPED TABLE RECOVERY OFF");
        }

        // terminate comes from the superclass; the finished statement is returned as a one-element
        // list.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TABLESPACE, objectName, terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablespace other) {
        // Another class, or null, throws UnmatchedObjectTypeException; a Db2LuwTablespace gets
        // null back rather than a list.
        if (!(other instanceof Db2LuwTablespace)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getTbSpaceId() {
        return tbSpaceId;
    }

    public void setTbSpaceId(int tbSpaceId) {
        this.tbSpaceId = tbSpaceId;
    }

    public String getTbSpaceType() {
        return tbSpaceType;
    }

    public void setTbSpaceType(String tbSpaceType) {
        this.tbSpaceType = tbSpaceType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public long getExtentSize() {
        return extentSize;
    }

    public void setExtentSize(long extentSize) {
        this.extentSize = extentSize;
    }

    public long getPrefetchSize() {
        return prefetchSize;
    }

    public void setPrefetchSize(long prefetchSize) {
        this.prefetchSize = prefetchSize;
    }

    public double getOverhead() {
        return overhead;
    }

    public void setOverhead(double overhead) {
        this.overhead = overhead;
    }

    public double getTransferRate() {
        return transferRate;
    }

    public void setTransferRate(double transferRate) {
        this.transferRate = transferRate;
    }

    public String getWriteOverhead() {
        return writeOverhead;
    }

    public void setWriteOverhead(String writeOverhead) {
        this.writeOverhead = writeOverhead;
    }

    public String getWriteTransferRate() {
        return writeTransferRate;
    }

    public void setWriteTransferRate(String writeTransferRate) {
        this.writeTransferRate = writeTransferRate;
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public String getDbPgName() {
        return dbPgName;
    }

    public void setDbPgName(String dbPgName) {
        this.dbPgName = dbPgName;
    }

    public int getBufferPoolId() {
        return bufferPoolId;
    }

    public void setBufferPoolId(int bufferPoolId) {
        this.bufferPoolId = bufferPoolId;
    }

    public String getDropRecovery() {
        return dropRecovery;
    }

    public void setDropRecovery(String dropRecovery) {
        this.dropRecovery = dropRecovery;
    }

    public String getNgName() {
        return ngName;
    }

    public void setNgName(String ngName) {
        this.ngName = ngName;
    }

    public String getDefiner() {
        return definer;
    }

    public void setDefiner(String definer) {
        this.definer = definer;
    }

    public int getDataTag() {
        return dataTag;
    }

    public void setDataTag(int dataTag) {
        this.dataTag = dataTag;
    }

    public String getSgName() {
        return sgName;
    }

    public void setSgName(String sgName) {
        this.sgName = sgName;
    }

    public String getSgId() {
        return sgId;
    }

    public void setSgId(String sgId) {
        this.sgId = sgId;
    }

    public String getEffectivePrefetchSize() {
        return effectivePrefetchSize;
    }

    public void setEffectivePrefetchSize(String effectivePrefetchSize) {
        this.effectivePrefetchSize = effectivePrefetchSize;
    }

    public String getCachingTier() {
        return cachingTier;
    }

    public void setCachingTier(String cachingTier) {
        this.cachingTier = cachingTier;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
