/*
 * Produces the PARTITION BY clause that a DB2 for IBM i table appends after its column list.
 * buildGrammar rejects type code "D", maps the stored code through getPartTypeMapping, and
 * encloses the partitioning keys. For HASH it writes only the number of partition items. For RANGE
 * it writes one PARTITION line per item with optional STARTING and ENDING bounds. Any other mapped
 * type raises UnsupportedGrammarException. The remaining fields carry catalog and storage
 * attributes that buildGrammar does not read, and compareTo only checks the type of its argument.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;

import java.util.Iterator;
import java.util.List;

/**
 * DB2 for IBM i 分区表定义
 */
public class Db2IbmiTablePartition extends AbstractDb2TablePartition {

    // region attributes
    // 分布式分区数量
    private Integer numberDistributedPartitions;
    // 维护临时索引的大小
    private Long maintainedTemporaryIndexSize;
    // 不同索引的数量
    private Integer numberDistinctIndexes;
    /**
     * These catalog values are stored only; buildGrammar reads none of them.
     */
    private Long nextIdentityValue;
    private String keepInMemory;
    private String mediaPreference;
    private String systemTableSchema;
    private String systemTableName;
    /**
     * The only field of this class that buildGrammar reads; it is passed whole to enclose as a
     * single string.
     */
    private String partitioningKeys;
    private String systemTableMember;
    // 辅助存储池（ASP）编号
    private String aspNumber;
    // 磁盘类型
    private String diskType;
    // 磁盘模型
    private String diskModel;
    // 单元编号
    private String unitNumber;
    // 逻辑镜像对状态
    private String logicalMirroredPairStatus;
    // 镜像单位状态
    private String mirroredUnitStatus;
    // 介质容量
    private Long unitMediaCapacity;
    // 可用空间
    private Long unitSpaceAvailable;
    // 为系统保留的空间
    private Long unitSpaceReservedForSystem;
    // 使用的空间
    private Long unitSpaceUsed;
    // 访问时间
    private Integer unitTotalAccessTime;
    // 单元类型
    private Integer unitType;
    // 数据段类型
    private Integer dataSegmentType;
    // endregion

    public Db2IbmiTablePartition(Db2IbmiSchema schema) {
        // The schema goes to the superclass, which supplies the partition type, items, type
        // mapping and naming helpers used by buildGrammar.
        super(schema);
    }

    /**
     * The result starts with a space so it can sit directly after the table's closing parenthesis.
     * For example, a HASH partition with 8 items yields " PARTITION BY HASH", then the enclosed
     * keys, then " INTO 8 PARTITIONS".
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        String partitionType = getPartitionType();
        // 只支持 HASH/RANGE 分区
        if ("D".equals(partitionType)) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(),
                    "The partition type: " + partitionType + " is unsupported");
        }
        StringBuilder sb = new StringBuilder();
        // From here on partitionType holds the mapped name, so the branch checks and the final
        // error message use that name instead of the stored code.
        partitionType = getPartTypeMapping().get(partitionType);
        sb.append(" PARTITION BY ").append(partitionType);
        sb.append(enclose(getPartitioningKeys()));
        // 如果是Hash 类型
        if ("HASH".equals(partitionType)) {
            // Only the item count is used for HASH; item names and bounds are ignored, and an
            // empty item list gives INTO 0 PARTITIONS.
            return sb.append(" INTO ").append(getPartitionItems().size()).append(" PARTITIONS");
        } else if ("RANGE".equals(partitionType)) {
            sb.append("\n").append("(");
            // An explicit iterator lets a comma go between items but not after the last one.
            Iterator<Db2TablePartitionItem> iter = getPartitionItems().iterator();
            while (iter.hasNext()) {
                Db2TablePartitionItem partItem = iter.next();
                sb.append("\n\t");
                // Each item becomes one line inside the parentheses, with its name passed through
                // wrap.
                sb.append("PARTITION ").append(wrap(partItem.getPartitionName()));
                // A bound is written when its flag is "Y" (inclusive) or "N" (followed by EXCLUSIVE).
                // Any other value, including null, omits it, so an item with neither flag set yields
                // just PARTITION and its name.
                if ("Y".equals(partItem.getLowInclusive())) {
                    sb.append(" STARTING").append(enclose(partItem.getLowValue()));
                } else if ("N".equals(partItem.getLowInclusive())) {
                    sb.append(" STARTING").append(enclose(partItem.getLowValue())).append(" EXCLUSIVE");
                }
                // The high bound follows the same "Y"/"N" rule as the low bound and is checked on
                // its own, so an item may carry only an ENDING bound.
                if ("Y".equals(partItem.getHighInclusive())) {
                    sb.append(" ENDING").append(enclose(partItem.getHighValue()));
                } else if ("N".equals(partItem.getHighInclusive())) {
                    sb.append(" ENDING").append(enclose(partItem.getHighValue())).append(" EXCLUSIVE");
                }
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
            // With no items, RANGE still produces the keys followed by an empty parenthesised
            // list.
            return sb.append("\n").append(")");
        } else {
            // Reached when the mapped name is neither HASH nor RANGE; the partly built builder is
            // discarded.
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(),
                    "The Partition Type: " + partitionType + " is unsupported");
        }
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition other) {
        // A non-matching argument raises UnmatchedObjectTypeException; a matching partition
        // returns null rather than a list.
        if (!(other instanceof Db2IbmiTablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    // region setter/getter
    public Integer getNumberDistributedPartitions() {
        return numberDistributedPartitions;
    }

    public void setNumberDistributedPartitions(Integer numberDistributedPartitions) {
        this.numberDistributedPartitions = numberDistributedPartitions;
    }

    public Long getMaintainedTemporaryIndexSize() {
        return maintainedTemporaryIndexSize;
    }

    public void setMaintainedTemporaryIndexSize(Long maintainedTemporaryIndexSize) {
        this.maintainedTemporaryIndexSize = maintainedTemporaryIndexSize;
    }

    public Integer getNumberDistinctIndexes() {
        return numberDistinctIndexes;
    }

    public void setNumberDistinctIndexes(Integer numberDistinctIndexes) {
        this.numberDistinctIndexes = numberDistinctIndexes;
    }

    public Long getNextIdentityValue() {
        return nextIdentityValue;
    }

    public void setNextIdentityValue(Long nextIdentityValue) {
        this.nextIdentityValue = nextIdentityValue;
    }

    public String getKeepInMemory() {
        return keepInMemory;
    }

    public void setKeepInMemory(String keepInMemory) {
        this.keepInMemory = keepInMemory;
    }

    public String getMediaPreference() {
        return mediaPreference;
    }

    public void setMediaPreference(String mediaPreference) {
        this.mediaPreference = mediaPreference;
    }

    public String getSystemTableSchema() {
        return systemTableSchema;
    }

    public void setSystemTableSchema(String systemTableSchema) {
        this.systemTableSchema = systemTableSchema;
    }

    public String getSystemTableName() {
        return systemTableName;
    }

    public void setSystemTableName(String systemTableName) {
        this.systemTableName = systemTableName;
    }

    public String getPartitioningKeys() {
        return partitioningKeys;
    }

    /**
     * The text set here is inserted into the PARTITION BY clause through enclose without further
     * checks.
     */
    public void setPartitioningKeys(String partitioningKeys) {
        this.partitioningKeys = partitioningKeys;
    }

    public String getSystemTableMember() {
        return systemTableMember;
    }

    public void setSystemTableMember(String systemTableMember) {
        this.systemTableMember = systemTableMember;
    }

    public String getAspNumber() {
        return aspNumber;
    }

    public void setAspNumber(String aspNumber) {
        this.aspNumber = aspNumber;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public String getDiskModel() {
        return diskModel;
    }

    public void setDiskModel(String diskModel) {
        this.diskModel = diskModel;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getLogicalMirroredPairStatus() {
        return logicalMirroredPairStatus;
    }

    public void setLogicalMirroredPairStatus(String logicalMirroredPairStatus) {
        this.logicalMirroredPairStatus = logicalMirroredPairStatus;
    }

    public String getMirroredUnitStatus() {
        return mirroredUnitStatus;
    }

    public void setMirroredUnitStatus(String mirroredUnitStatus) {
        this.mirroredUnitStatus = mirroredUnitStatus;
    }

    public Long getUnitMediaCapacity() {
        return unitMediaCapacity;
    }

    /**
     * These unit storage figures use boxed types, so they stay null until set, and no code here
     * reads them.
     */
    public void setUnitMediaCapacity(Long unitMediaCapacity) {
        this.unitMediaCapacity = unitMediaCapacity;
    }

    public Long getUnitSpaceAvailable() {
        return unitSpaceAvailable;
    }

    public void setUnitSpaceAvailable(Long unitSpaceAvailable) {
        this.unitSpaceAvailable = unitSpaceAvailable;
    }

    public Long getUnitSpaceReservedForSystem() {
        return unitSpaceReservedForSystem;
    }

    public void setUnitSpaceReservedForSystem(Long unitSpaceReservedForSystem) {
        this.unitSpaceReservedForSystem = unitSpaceReservedForSystem;
    }

    public Long getUnitSpaceUsed() {
        return unitSpaceUsed;
    }

    public void setUnitSpaceUsed(Long unitSpaceUsed) {
        this.unitSpaceUsed = unitSpaceUsed;
    }

    public Integer getUnitTotalAccessTime() {
        return unitTotalAccessTime;
    }

    public void setUnitTotalAccessTime(Integer unitTotalAccessTime) {
        this.unitTotalAccessTime = unitTotalAccessTime;
    }

    public Integer getUnitType() {
        return unitType;
    }

    public void setUnitType(Integer unitType) {
        this.unitType = unitType;
    }

    /**
     * Like the other storage attributes, the data segment type is carried only and never affects
     * the generated grammar.
     */
    public Integer getDataSegmentType() {
        return dataSegmentType;
    }

    public void setDataSegmentType(Integer dataSegmentType) {
        this.dataSegmentType = dataSegmentType;
    }
    // endregion

}
