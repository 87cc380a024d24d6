/*
 * Keeps the routing information for one table: its key of cluster, tenant, database and table
 * name, its id, type, partition and replica counts, and its schema version. A table whose
 * partitionNum is not above 1 stores a single TableLocation, either a PartitionLocation or a
 * TenantLocation. A table with more than one partition keeps per-partition locations in an
 * ObPartitionCache created by setPartitionNum. Location lookups, last-valid-time queries and dirty
 * marking all branch first on isPartitionTable. Lookups go through getTableLocation, which also
 * compares schema versions and marks the table's globally cached entry dirty when the location is
 * newer. Route state such as building or dirty comes from ObRouteEntry.
 */
package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.cache.ObPartitionCache;
import com.alipay.oceanbase.obproxy.cache.ObTableCache;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionInfo;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBLocation;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class TableEntry extends ObRouteEntry {

    private static final Log       logger             = LogFactory.getLog("commonLogger");

    private TableEntryKey          entryKey           = new TableEntryKey();                 // table
    private Long                   tableId            = Long.MIN_VALUE;                      // table id
    private ObTableTypeEnum        tableType          = ObTableTypeEnum.USER_TABLE;          // table type
    /**
     * Long.MIN_VALUE means not yet set; isValid then fails, and isPartitionTable and
     * isNonPartitionTable are both false. The value must not be null, since those checks unbox it.
     */
    private Long                   partitionNum       = Long.MIN_VALUE;                      // partition num
    private Long                   replicaNum         = Long.MIN_VALUE;                      // replica num
    /**
     * Version of the table schema this entry was built from; getTableLocation compares it against
     * the schema version of the location it returns.
     */
    private Long                   schemaVersion      = 0L;                                  // schema version
    private boolean                isVirtualTableEntry = false;
    /**
     * Holds either a PartitionLocation or a TenantLocation, whichever setter ran last. isValid
     * requires it to be null for partitioned tables, whose locations come from partitionCache
     * instead.
     */
    private TableLocation          tableLocation      = null;                                // table location
    private ObPartitionInfo        partInfo           = null;
    /**
     * Non-null once setPartitionNum has seen a value above 1, which is the only way
     * isPartitionTable becomes true, so the partitioned branches can use it without a null check.
     */
    private ObPartitionCache       partitionCache     = null;                                // partition cache

    /**
     * alloc Building State Table Entry
     */
    public static TableEntry allocBuildingEntry(TableEntryKey entryKey) {
        // The key object is stored as given, not copied, so later changes made through this
        // entry's name setters also change the caller's key.
        TableEntry buildingEntry = new TableEntry();
        buildingEntry.entryKey = entryKey;
        buildingEntry.setBuildingState();
        buildingEntry.setTableType(ObTableTypeEnum.USER_TABLE);

        return buildingEntry;
    }

    /**
     * is Dummy Entry
     */
    public boolean isDummyEntry() {
        return entryKey.isAllDummy();
    }

    /**
     * is Sys Dummy Entry
     */
    public boolean isSysDummyEntry() {
        return entryKey.isSysAllDummy();
    }

    /**
     * is Non PartitionTable
     */
    public boolean isNonPartitionTable() {
        // Both checks unbox partitionNum. A count of 0 or less, including the unset value, makes
        // the table neither partitioned nor non-partitioned.
        return 1 == partitionNum;
    }

    /**
     * is Partition Table
     */
    public boolean isPartitionTable() {
        return partitionNum > 1;
    }

    public boolean isValid() {
        // Building and virtual entries pass without any counts or location. Otherwise both counts
        // must be positive and the location must match the shape: partitionNum 1 needs a valid
        // tableLocation, and partitionNum above 1 needs tableLocation to be null. For example,
        // partitionNum 4 with a location set is invalid, and so is partitionNum 1 with no
        // location.
        return null != entryKey
               && entryKey.isValid()
               && (isBuildingState()
                   || isVirtualTableEntry
                   || (partitionNum > 0
                       && replicaNum > 0
                       && ((null != tableLocation && 1 == partitionNum && tableLocation.isValid()) || (null == tableLocation && partitionNum > 1))));
    }

    /**
     * Get entry key.
     */
    public TableEntryKey getEntryKey() {
        return entryKey;
    }

    /**
     * Get tenant name.
     */
    public String getTenantName() {
        return entryKey.getTenantName();
    }

    /**
     * Set tenant name.
     */
    public void setTenantName(String tenantName) {
        this.entryKey.setTenantName(tenantName);
    }

    /**
     * Get database name.
     */
    public String getDatabaseName() {
        return entryKey.getDatabaseName();
    }

    /**
     * Set database name.
     */
    public void setDatabaseName(String databaseName) {
        entryKey.setDatabaseName(databaseName);
    }

    /**
     * Get table name.
     */
    public String getTableName() {
        return entryKey.getTableName();
    }

    /**
     * Set table name.
     */
    public void setTableName(String tableName) {
        entryKey.setTableName(tableName);
    }

    /**
     * Get cluster name.
     */
    public String getClusterName() {
        return entryKey.getClusterName();
    }

    /**
     * Set cluster name.
     * 
     * @param clusterName
     */
    public void setClusterName(String clusterName) {
        entryKey.setClusterName(clusterName);
    }

    /**
     * Getter method property <tt>tableId</tt>.
     * 
     * @return property value of tableId
     */
    public Long getTableId() {
        return tableId;
    }

    /**
     * Setter method property <tt>tableId</tt>.
     * 
     * @param tableId
     */
    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    /**
     * Getter method property <tt>partitionNum</tt>.
     * 
     * @return property value of partitionNum
     */
    public Long getPartitionNum() {
        return partitionNum;
    }

    /**
     * Setter method property <tt>partitionNum</tt>.
     * 
     * @param partitionNum
     */
    public void setPartitionNum(Long partitionNum) {
        this.partitionNum = partitionNum;
        // Each value above 1 creates a new ObPartitionCache sized to the count, replacing any
        // earlier cache and its contents. The new cache receives the entryKey object, which
        // buildTableEntry fills before calling this.
        if (isPartitionTable()) {
            this.partitionCache = new ObPartitionCache(getEntryKey(), partitionNum.intValue());
        }
    }

    /**
     * Getter method property <tt>replicaNum</tt>.
     * 
     * @return property value of replicaNum
     */
    public Long getReplicaNum() {
        return replicaNum;
    }

    /**
     * Setter method property <tt>replicaNum</tt>.
     * 
     * @param replicaNum
     */
    public void setReplicaNum(Long replicaNum) {
        this.replicaNum = replicaNum;
    }

    /**
     * Setter method property <tt>partition</tt>.
     * 
     * @param partition
     */
    public void setPartitionLocation(PartitionLocation partition) {
        // Shares the tableLocation field with setTenantLocation, so whichever is called later
        // replaces the earlier location.
        this.tableLocation = partition;
    }

    public void setTenantLocation(TenantLocation tenantLocation) {
        this.tableLocation = tenantLocation;
    }

    /**
     * Getter method property <tt>partInfo</tt>.
     *
     * @return property value of partInfo
     */
    public ObPartitionInfo getPartInfo() {
        return partInfo;
    }

    /**
     * Setter method property <tt>partInfo</tt>.
     *
     * @param partInfo
     */
    public void setPartInfo(ObPartitionInfo partInfo) {
        this.partInfo = partInfo;
    }

    public TenantLocation getTenantLocation() {
        // Returns null when the stored location is a PartitionLocation or absent, so these two
        // getters also tell callers which kind of location is held.
        if (tableLocation instanceof TenantLocation) {
            return (TenantLocation) tableLocation;
        } else {
            return null;
        }
    }

    /**
     * Getter method property <tt>partition</tt>.
     * 
     * @return property value of partition
     */
    public PartitionLocation getPartitionLocation() {
        if (tableLocation instanceof PartitionLocation) {
            return (PartitionLocation) tableLocation;
        } else {
            return null;
        }
    }

    public boolean existLeader() {
        // Checks only the single table-level location, not the partition cache. For a valid
        // partitioned table, whose tableLocation is null, this is therefore false.
        return (null != tableLocation) && tableLocation.existLeader();
    }

    /**
     * 获取未指定partition时的leader
     * 
     * @return
     */
    public ReplicaLocation getLeader() {
        // A null partition id takes the table-level path for tables that are not partitioned; for
        // partitioned tables the null id is passed on to the partition cache.
        return getLeader(null);
    }

    /**
     * 获取未指定partition时的副本列表
     *
     * @return
     */
    public List<ReplicaLocation> getReplicas() {
        return getReplicas(null);
    }

    /**
     * 获取指定partition的leader
     * 
     * @param partId
     * @return
     */
    public ReplicaLocation getLeader(Long partId) {
        TableLocation targetLocation = getTableLocation(partId);

        return (null != targetLocation) ? targetLocation.getLeader() : null;
    }

    /**
     * 获取指定partition的副本列表
     *
     * @param partId
     * @return
     */
    public List<ReplicaLocation> getReplicas(Long partId) {
        TableLocation targetLocation = getTableLocation(partId);

        return (null != targetLocation) ? targetLocation.getReplicas() : null;
    }
    
    private TableLocation getTableLocation(Long partId) {
        TableLocation targetLocation;
        // partitionCache is non-null here because isPartitionTable can only be true after
        // setPartitionNum built it.
        if (isPartitionTable()) {
            targetLocation = partitionCache.getPartitionLocation(partId);
        } else {
            targetLocation = tableLocation;
        }
        // The location is returned in every case; the version check only triggers a refresh.
        // Example: this entry is at version 100, the location at 105 and the globally cached entry
        // still at 100, so the cached entry is set dirty, logged and counted. If the cached entry
        // is already at 105, or at 0 or below, nothing happens.
        if (null != targetLocation && schemaVersion < targetLocation.getSchemaVersion()) {
            final TableEntry tmpEntry = ObTableCache.getGlobalTableCache().getTableEntry(entryKey);
            if (null != tmpEntry && tmpEntry.getSchemaVersion() > 0
                    && tmpEntry.getSchemaVersion() < targetLocation.getSchemaVersion()
                    && tmpEntry.setAvailToDirty()) {
                logger.info(String.format("this table's schema has changed, set to dirty, wait update to table entry, former table schema version =%d, current table schema version=%d, entryKey=%s"
                    , schemaVersion, targetLocation.getSchemaVersion(), entryKey));
                ObStatProcessor statProcessor = ObStatProcessor.getInstance();
                statProcessor.incrementCount(PerfStateName.DELETE_TABLE_ENTRY_BY_SCHEMA_CHANGED);
            }
        }
        return targetLocation;
        
    }

    public long getPartLastValidTimeUs(Long partId) {
        long lastValidTimeUs = 0;
        // Partitioned tables track freshness per partition in the cache; other tables use the
        // entry-wide time inherited from ObRouteEntry.
        if (isPartitionTable()) {
            lastValidTimeUs = partitionCache.getPartLastValidTimeUs(partId);
          } else {
            lastValidTimeUs = getLastValidTimeUs();
          }
        return lastValidTimeUs;
    }

    public void renewPartLastValidTimeUs(Long partId){
        // Renews the same clock that getPartLastValidTimeUs reads, per partition or for the whole
        // entry.
        if (isPartitionTable()) {
            partitionCache.renewPartLastValidTimeUs(partId);
        } else {
            renewLastValidTimeUs();
        }
    }

    public ObPartitionCache getPartitionCache() {
        return partitionCache;
    }

    public void setAvailToDirty(Long patitionId) {
        // For partitioned tables only the named partition's cache entry is marked, and the table
        // entry itself stays usable. Otherwise the whole entry is marked, and a log line is
        // written only when setAvailToDirty returns true.
        if (isPartitionTable()) {
            partitionCache.setPartitionEntryAvailToDirty(patitionId);
        } else {
            if (setAvailToDirty()) {
                logger.info(String.format("set table entry dirty and wait for update, tableEntry=%s",this));
            }
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("entryKey", entryKey)
            .append("tableId", tableId)
            .append("partitionNum", partitionNum)
            .append("replicaNum", replicaNum)
            .append("schemaVersion", schemaVersion)
            .append("tableLocation", tableLocation)
            .append("partInfo", partInfo)
            .append("routeEntry", super.toString())
            .toString();
    }

    /**
     * toSimpleString
     * @return
     */
    public String toSimpleString(){
        // Same as toString but without tableLocation and partInfo.
        return new ToStringBuilder(this)
            .append("entryKey", entryKey)
            .append("tableId", tableId)
            .append("partitionNum", partitionNum)
            .append("replicaNum", replicaNum)
            .append("schemaVersion", schemaVersion)
            .append("routeEntry", super.toString())
            .toString();
    }

    /**
     * Getter method property <tt>schemaVersion</tt>.
     * 
     * @return property value of schemaVersion
     */
    public Long getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * Setter method property <tt>schemaVersion</tt>.
     * 
     * @param schemaVersion
     */
    public void setSchemaVersion(Long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * Getter method property <tt>tableType</tt>.
     *
     * @return property value of tableType
     */
    public ObTableTypeEnum getTableType() {
        return tableType;
    }

    /**
     * Setter method property <tt>tableType</tt>.
     * @param tableType
     */
    public void setTableType(ObTableTypeEnum tableType) {
        this.tableType = tableType;
    }

    public boolean isVirtualTableEntry() {
        return isVirtualTableEntry;
    }

    public void setVirtualTableEntry(boolean virtualTableEntry) {
        isVirtualTableEntry = virtualTableEntry;
    }

    /**
     * 根据tableEntry和fbLocation构建一个新的TableEntry 对象
     * @param tableEntry
     * @param fbLocation
     * @return
     */
    public static TableEntry buildTableEntry(final TableEntry tableEntry,
                                             final ObFBLocation fbLocation) {
        TableEntry entry = null;
        // Returns null if either argument is null. Otherwise it builds a fresh entry with its own
        // new key instead of sharing tableEntry's key.
        if (null != tableEntry && null != fbLocation) {
            entry = new TableEntry();
            // Key fields are filled before setPartitionNum, which passes entryKey to any partition
            // cache it creates. partInfo and route state are not copied, and a partitioned source
            // gets a new, separate partition cache rather than its own.
            entry.setClusterName(tableEntry.getClusterName());
            entry.setTenantName(tableEntry.getTenantName());
            entry.setDatabaseName(tableEntry.getDatabaseName());
            entry.setTableName(tableEntry.getTableName());
            entry.setTableId(tableEntry.getTableId());
            entry.setPartitionNum(tableEntry.getPartitionNum());
            entry.setReplicaNum(tableEntry.getReplicaNum());
            entry.setVirtualTableEntry(tableEntry.isVirtualTableEntry());
            entry.setSchemaVersion(tableEntry.getSchemaVersion());
            // 将table type转存到新生成的table entry
            entry.setTableType(tableEntry.getTableType());
            // The feedback location becomes the single table-level location. It is null when
            // fbLocation is invalid, and the new entry then has no location.
            final PartitionLocation partition = PartitionLocation
                .buildPartitionLocation(fbLocation);
            entry.setPartitionLocation(partition);
        }
        return entry;
    }
}
