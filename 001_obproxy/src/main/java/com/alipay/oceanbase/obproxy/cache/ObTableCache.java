/*
 * Keeps one shared map from table keys to table entries, answering lookups from it and going to
 * the remote side when an entry is missing, dirty, or still being built. getTableEntry reads the
 * map without the lock and takes the lock only on a miss, to insert a building placeholder. The
 * caller that inserts the placeholder fetches the entry. Other callers get the placeholder: for
 * all-dummy keys they poll until it becomes available, and for other keys they get null.
 * handleLookupCacheDone then fetches or waits as needed and applies punishment, and
 * handleResultEntry can mark the returned entry dirty so that a later lookup refreshes it. Every
 * entry that is replaced or removed through addTableEntry or removeTableEntry is set to the
 * deleted state. getAllTenantServers and updateEntry are built on the same map.
 */
package com.alipay.oceanbase.obproxy.cache;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.ObCongestionEntry;
import com.alipay.oceanbase.obproxy.data.ObCongestionZoneState;
import com.alipay.oceanbase.obproxy.data.ObReadConsistencyEnum;
import com.alipay.oceanbase.obproxy.data.ObTableTypeEnum;
import com.alipay.oceanbase.obproxy.data.ObZoneTypeEnum;
import com.alipay.oceanbase.obproxy.data.PartitionLocation;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryHelper;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.alipay.oceanbase.obproxy.data.TenantLocation;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBLocation;
import com.alipay.oceanbase.obproxy.resource.CongestionManager;
import com.alipay.oceanbase.obproxy.resource.ObClusterResource;
import com.alipay.oceanbase.obproxy.resource.ObClusterResourcePool;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.CommonUtils;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * get table entry from cache.
 * if not exist or dirty, fetch one from remote
 */
public class ObTableCache {

    private static final Log logger = LogFactory.getLog("commonLogger");

    /**
     * Readers call get without the lock. Every put and remove that must also mark the displaced
     * entry as deleted goes through the lock.
     */
    private Map<TableEntryKey, TableEntry> tableEntryMap = new ConcurrentHashMap<TableEntryKey, TableEntry>();

    /**
     * Single shared instance. The constructor is private, so callers reach it through
     * getGlobalTableCache, and updateEntry writes to it directly.
     */
    private static ObTableCache tableCache = new ObTableCache();
    /**
     * Keeps put/remove and deleted-marking together, and guards the check-then-insert of
     * placeholders. Reentrancy is required because getTableEntry calls addTableEntry while already
     * holding this lock.
     */
    private ReentrantLock lock = new ReentrantLock();

    private ObTableCache() {

    }

    public static ObTableCache getGlobalTableCache() {
        return tableCache;
    }

    public static void cleanGlobalTableCache() {
        // Clears the map directly without the lock. Entries that callers already hold keep their
        // current state, unlike removeTableEntry, which marks them deleted.
        tableCache.tableEntryMap.clear();
    }

    /**
     * Returns the entry this one displaced, or null. A null or invalid entry is only logged and
     * never stored.
     */
    public TableEntry addTableEntry(TableEntry tableEntry) {
        TableEntry removedTableEntry = null;
        if (null != tableEntry && tableEntry.isValid()) {
            lock.lock();
            try {
                TableEntryKey key = tableEntry.getEntryKey();
                removedTableEntry = tableEntryMap.put(key, tableEntry);
                // A replaced entry may still be held by other threads. Marking it deleted lets
                // them see it is no longer the cached one.
                if (null != removedTableEntry) {
                    // 被覆盖的entry，需要置为已删除状态
                    removedTableEntry.setDeletedState();
                }
            } finally {
                lock.unlock();
            }
        } else {
            logger.warn(String.format("invalid table entry:%s", tableEntry));
        }
        return removedTableEntry;
    }

    /**
     * Returns the removed entry, or null when the key was absent, null or invalid.
     */
    public TableEntry removeTableEntry(TableEntryKey key) {
        TableEntry removedTableEntry = null;
        if (null != key && key.isValid()) {
            lock.lock();
            try {
                removedTableEntry = tableEntryMap.remove(key);
                if (null != removedTableEntry) {
                    // 被删除的entry，需要置为已删除状态
                    removedTableEntry.setDeletedState();
                }
            } finally {
                lock.unlock();
            }
        } else {
            logger.warn(String.format("invalid table entry key:%s", key));
        }
        return removedTableEntry;
    }

    public List<ReplicaLocation> getAllTenantServers(String clusterName, String tenantName,
                                                     ObReadConsistencyEnum readConsistencyEnum) {
        // Builds the list from the tenant's dummy entry and returns it empty when that entry
        // cannot be obtained. The lookup below may trigger a remote fetch.
        List<ReplicaLocation> replicas = new ArrayList<ReplicaLocation>();
        // first get dummy entry
        TableEntryKey dummyKey = TableEntryKey.getDummyEntryKey(clusterName, tenantName);
        TableEntry dummyEntry = getGlobalTableCache().getTableEntry(dummyKey);
        if (null != dummyEntry) {
            // With LDC enabled and a valid priority location, only same-IDC replicas followed by
            // same-region replicas are taken. In every other case all replicas of the dummy entry
            // are used.
            if (ObGlobalConfig.getInstance().isEnableLDC() && null != dummyEntry.getTenantLocation()) {
                if (dummyEntry.getTenantLocation().isPriorityLocationValid()) {
                    // LDC location
                    replicas.addAll(dummyEntry.getTenantLocation().getLdcLocation().getSameIdcReplicas());
                    replicas.addAll(dummyEntry.getTenantLocation().getLdcLocation().getSameRegionReplicas());
                } else {
                    // Non LDC location
                    replicas.addAll(dummyEntry.getReplicas());
                }
            } else { // LDC not enabled
                replicas.addAll(dummyEntry.getReplicas());
            }
            // filtered out dead congested server
            ObClusterResource cr = ObClusterResourcePool.getInstance().getClusterResource(clusterName);
            CongestionManager manager = null;
            // Filtering only happens when both the cluster resource and its congestion manager
            // exist. Otherwise the unfiltered list is returned.
            if (null != cr && null != (manager = cr.getCongestionManager())) {
                ObCongestionEntry entry = null;
                // An explicit iterator is used so replicas can be removed during traversal.
                Iterator<ReplicaLocation> it = replicas.iterator();
                while (it.hasNext()) {
                    ReplicaLocation replica = it.next();
                    // A replica is kept for zone checks only if it has a congestion entry that is
                    // not dead-congested. A replica with no congestion entry at all also falls to
                    // the removal branch below.
                    if (null != (entry = manager.getCongestionEntry(replica.getAddr()))
                            && !entry.isDeadCongested()) {
                        // zone state is inactive, remove this server
                        ObCongestionZoneState.ObZoneState zoneState = entry.getCongestionZoneState().getZoneState();
                        if (ObCongestionZoneState.ObZoneState.INACTIVE == zoneState
                                || ObCongestionZoneState.ObZoneState.DELETED == zoneState) {
                            it.remove();
                            logger.info(String.format(
                                    "zone state is inactive, cluster = %s, tenant = %s, server = %s, zoneState = %s",
                                    clusterName, tenantName, replica, zoneState));
                        } else {
                            // if the cluster is not read-write separate deploy, do not check zone type and read consistency
                            if (!cr.isReadWriteSeparateDeploy()) {
                                logger.info(String
                                        .format(
                                                "it's not readWriteSeparateDeploy mode, cluster = %s, tenant = %s, server = %s",
                                                clusterName, tenantName, replica));
                                // Outside read-write-separate deployment an active zone keeps the
                                // replica without any zone-type or consistency check.
                                continue;
                            }
                            // zone is read-write and readConsistency is weak, remove this server
                            // zone is read-only and readConsistency is strong, remove this server
                            // zone is read-only and readConsistency is invalid, remove this server
                            ObZoneTypeEnum zoneType = entry.getCongestionZoneState().getZoneType();
                            // Removal matrix: WEAK on READ_WRITE, STRONG on READ_ONLY, and INVALID
                            // on READ_ONLY are dropped. All other pairs are kept. For example,
                            // WEAK on a READ_ONLY zone stays in the list.
                            boolean isRemoved = false;
                            if (ObReadConsistencyEnum.WEAK == readConsistencyEnum
                                    && ObZoneTypeEnum.READ_WRITE == zoneType) {
                                isRemoved = true;
                            } else if (ObReadConsistencyEnum.STRONG == readConsistencyEnum
                                    && ObZoneTypeEnum.READ_ONLY == zoneType) {
                                isRemoved = true;
                            } else if (ObReadConsistencyEnum.INVALID == readConsistencyEnum
                                    && ObZoneTypeEnum.READ_ONLY == zoneType) {
                                isRemoved = true;
                            }
                            if (isRemoved) {
                                it.remove();
                                logger
                                        .info(String
                                                .format(
                                                        "read-consistency is unmatched, cluster = %s, tenant = %s, server = %s, dsReadConsistency = %s, zoneType = %s",
                                                        clusterName, tenantName, replica, readConsistencyEnum,
                                                        zoneType));
                            }
                        }
                    } else {
                        // Reached both for dead-congested replicas and for replicas with no
                        // congestion entry, in which case entry prints as null.
                        logger.info(String
                                .format(
                                        "replica is dead congested, cluster = %s, tenant = %s, replica=%s, entry=%s",
                                        clusterName, tenantName, replica, entry));
                        // Removes the replica in both of those cases.
                        it.remove();
                    }
                }
            }
        }
        return replicas;
    }

    /**
     * 根据本地缓存查询结果，决定是否从远端获取，并判断是否需要惩罚
     */
    private TableEntry handleLookupCacheDone(TableEntryKey key, TableEntry cachedEntry,
                                             TableEntry dirtyEntry, boolean needFetchFromRemote, boolean inBuildingState) {
        // Three outcomes. If a fetch was requested, the entry is fetched. If nothing is cached for
        // an all-dummy key, the method waits or fetches. Otherwise cachedEntry is returned as is:
        // a dirty entry still inside its delay time, an updating entry, or null for a non-dummy
        // key found in building state.
        TableEntry resultEntry = cachedEntry;
        if (needFetchFromRemote) {
            resultEntry = fetchFromRemote(key);
        } else if (null == cachedEntry && key.isAllDummy()) {
            // MUST from building state
            if (inBuildingState) {
                // max wait 300ms then timeout, fetch from remote
                int sleepIntervalMs = 1;
                // Polls the map up to 300 times with a 1 ms sleep, so it waits at least about 300
                // ms. It stops as soon as the entry another thread is building becomes available.
                int maxWaitCount = 300;
                TableEntry dummyEntry = null;
                for (int i = 0; i < maxWaitCount; ++i) {
                    try {
                        // InterruptedException is caught and dropped, so an interrupt does not end
                        // the wait early.
                        Thread.sleep(sleepIntervalMs);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    dummyEntry = tableEntryMap.get(key);
                    if (null != dummyEntry && dummyEntry.isAvailState()) {
                        resultEntry = dummyEntry;
                        break;
                    }
                }
                // still in building state or other state, then fetch from remote
                if (null == resultEntry || !resultEntry.isAvailState()) {
                    resultEntry = fetchFromRemote(key);
                }
            } else {
                // Covers an all-dummy key whose cached entry was set to null for being deleted or
                // in an unexpected state.
                resultEntry = fetchFromRemote(key);
            }
        }

        if (null != resultEntry) {
            boolean needPunish = false;
            // judge whether need punish:
            // same entry with old entry, need punish
            // user table entry without leader, need punish
            if (isNeedPunish(resultEntry, dirtyEntry)) {
                needPunish = true;
                logger
                        .info(String
                                .format(
                                        "the newest table entry is the same as local, will be punished, newest entry=%s, local entry=%s",
                                        resultEntry, dirtyEntry));
            }
            if (needFetchFromRemote) {
                // user table entry without leader, need punish
                if (resultEntry.isNonPartitionTable() && !resultEntry.existLeader()) {
                    if (!resultEntry.getEntryKey().isAllDummy() && !resultEntry.isVirtualTableEntry()) {
                        needPunish = true;
                        resultEntry.setAvailToDirty();
                        logger
                                .info(String
                                        .format(
                                                "this newest table entry has no leader, will be punished, newest entry=%s",
                                                resultEntry));
                    }
                }
            }

            // Punishing means renewing the returned entry's last update time and counting the
            // event. The entry is still returned to the caller.
            if (needPunish) {
                resultEntry.renewLastUpdateTimeUs();
                ObStatProcessor.getInstance().incrementCount(PerfStateName.TABLE_ENTRY_UPDATED_NEED_PUNISH);
            }
        }
        return resultEntry;
    }

    /**
     * Get table entry directly from local cache
     */
    public TableEntry getTableEntryDirect(TableEntryKey key) {
        // Plain map read with no state check and no fetch. It can return a building, dirty or
        // updating entry, or null for an absent or invalid key.
        if (null != key && key.isValid()) {
            TableEntry entry = tableEntryMap.get(key);
            return entry;
        } else {
            logger.error(String.format("invalid table entry key, key=%s", key));
        }
        return null;
    }

    private void handleServerUpdated(TableEntry entry) {
        // Marks an available entry dirty once the cluster's server list changed after the entry
        // was created and more than a delay has passed since that change. For example, with the
        // entry created at 100 µs, the server updated at 150 µs and a delay of 40 µs: at 180 µs
        // the gap is 30, so nothing happens; at 200 µs the gap is 50, so the entry becomes dirty.
        if (null != entry && entry.isAvailState()) {
            ObClusterResource cr = ObClusterResourcePool.getInstance().directGetClusterResource(
                    entry.getEntryKey().getClusterName());
            if (null != cr) {
                long serverUpdateTimeUs = cr.getServerProcessor().getServerUpdatedTimeUs();
                if (serverUpdateTimeUs > entry.getCreateTimeUs()) {
                    // The delay comes from getRandomHalfToFull applied to the configured refresh
                    // delay, which is cast to int first.
                    int delayUs = CommonUtils.getRandomHalfToFull((int) ObGlobalConfig.getInstance()
                            .getRefreshTableEntryDelayUs());
                    long currTimeUs = TimeUtils.getCurrentTimeUs();
                    if (currTimeUs - serverUpdateTimeUs > delayUs) {
                        entry.setAvailToDirty();
                        logger
                                .info(String
                                        .format(
                                                "set table entry dirty for the server was updated, entry = %s, serverUpdateTime = %s",
                                                entry, TimeUtils.formatTimeUsToDate(serverUpdateTimeUs)));
                    }
                }
            }
        }
    }

    public TableEntry getTableEntry(TableEntryKey key) {
        // Returns null only for a null or invalid key. Otherwise the result depends on the entry's
        // state and on handleLookupCacheDone.
        if (null != key && key.isValid()) {
            if (key.isAllDummy()) {
                ObStatProcessor.getInstance().incrementCount(PerfStateName.GET_PL_BY_ALL_DUMMY);
            }
            
            boolean needFetchFromRemote = false;
            boolean inBuildingState = false;
            TableEntry dirtyEntry = null;
            
            // 先查询一次本地缓存
            TableEntry entry = tableEntryMap.get(key);
            // Fast path: a hit never takes the lock. Only a miss does.
            if (null == entry) {
                lock.lock();
                try {
                    // Re-reads under the lock so only one thread inserts a placeholder. A thread
                    // that lost the race sees the placeholder and goes to the building branch.
                    entry = tableEntryMap.get(key);
                    // 再查询一次本地缓存，如果为空，放入building状态的entry
                    if (null == entry) {
                        TableEntry buildingEntry = TableEntry.allocBuildingEntry(key);
                        // addTableEntry takes the same lock again, which the reentrant lock
                        // allows.
                        addTableEntry(buildingEntry);
                        entry = tableEntryMap.get(key);
                        // If the placeholder was rejected as invalid, entry is null and the first
                        // condition short-circuits, so only the error is logged.
                        if ((buildingEntry != entry) || !entry.isBuildingState()) {
                            logger.error(String.format(
                                    "can not found the added building state table entry, key=%s", key));
                        }
                        // The thread that inserted the placeholder is the one that fetches, so its
                        // entry is cleared to request a fetch.
                        entry = null;
                    }
                } finally {
                    lock.unlock();
                }
            }
            
            // 二次检查本地情况
            if (null == entry) {
                // 本地缓存中没有可用的entry, 标记为需要从远端获取
                needFetchFromRemote = true;
            } else if (!entry.isAvailState()) {
                // Building entries are waited on later, and only all-dummy keys wait. Dirty
                // entries inside their delay time are returned as they are.
                if (entry.isBuildingState()) {
                    // building state, wait for it later
                    inBuildingState = true;
                    entry = null;
                } else if (entry.isDirtyState()) {
                    if (entry.isInDelayUpdateTime()) {
                        if (logger.isDebugEnabled()) {
                            logger
                                    .debug(String
                                            .format(
                                                    "this entry is dirty, but in punish time, do not update, entry=%s",
                                                    entry));
                        }
                    } else if (entry.setDirtyToUpdating()) {
                        logger.info(String.format(
                                "the entry is dirty and will be updated, entry=%s", entry));
                        // Remembered so the fetched result can be compared with it for punishment.
                        dirtyEntry = entry;
                        needFetchFromRemote = true;
                        entry = null;
                        ObStatProcessor.getInstance().incrementCount(
                                PerfStateName.GET_PL_FROM_CACHE_DIRTY_FOR_UPDATE);
                    }
                } else if (!entry.isUpdatingState()) {
                    if (entry.isDeletedState()) {
                        logger.warn(String.format("deleted entry, entry=%s", entry));
                    } else {
                        logger.warn(String.format("invalid state, entry=%s", entry));
                    }
                    entry = null;
                }
            }
            
            if (null != entry && !needFetchFromRemote) {
                // Also counts dirty and updating entries that are returned without a fetch.
                ObStatProcessor.getInstance().incrementCount(PerfStateName.GET_PL_FROM_CACHE_HIT);
            }
            
            // 根据查询结果决定是否从远端获取
            TableEntry resultEntry = handleLookupCacheDone(key, entry, dirtyEntry,
                    needFetchFromRemote, inBuildingState);

            // May mark the returned entry dirty, but it is still returned. The state change only
            // affects later lookups.
            handleResultEntry(resultEntry, key);

            return resultEntry;
        } else {
            logger.error(String.format("invalid table entry key, key=%s", key));
        }
        return null;
    }

    private void handleResultEntry(TableEntry resultEntry, TableEntryKey key) {
        // 1 handle dummy entry
        if (null != resultEntry && resultEntry.isDummyEntry()) {
            // 1.1 expire dummy entry
            long expiredMs = CommonUtils.getRandomHalfToFull((int) ObGlobalConfig.getInstance()
                    .getTenantLocationExpired());
            long currentTimeMs = TimeUtils.getCurrentTimeMs();
            // Creation time is stored in µs and is converted to ms to match the ms clock.
            long createTimeMs = resultEntry.getCreateTimeUs() / 1000L;
            {
                // The counter and log run only when setAvailToDirty returns true, so an entry that
                // is not available is neither counted nor logged.
                if (expiredMs > 0 && (currentTimeMs - createTimeMs) > expiredMs
                        && resultEntry.setAvailToDirty()) {
                    ObStatProcessor.getInstance().incrementCount(PerfStateName.TENANT_LOCATION_EXPIRED_COUNT);

                    logger
                            .info(String
                                    .format(
                                            "this dummy entry is expred, set it dirty, and update soon, expiredMs=%d, currentTimeMs=%d, currentTimeStr=%s, createTimeMs=%d, createTimeStr=%s, dummyEntry=%s",
                                            expiredMs, currentTimeMs, TimeUtils
                                                    .formatTimeMsToDate(currentTimeMs), createTimeMs,
                                            TimeUtils.formatTimeMsToDate(createTimeMs), resultEntry));
                }
            }

            // 1.2 refresh ldc
            if (!resultEntry.isSysDummyEntry()) {
                ObClusterResource cr = ObClusterResourcePool.getInstance().directGetClusterResource(
                        key.getClusterName());
                if (null != cr) {
                    long ldcRefreshTimeUs = cr.getLdcLocationFreshTimeUs();
                    long dummyCreateTimeUs = resultEntry.getCreateTimeUs();
                    {
                        if (ldcRefreshTimeUs > dummyCreateTimeUs && resultEntry.setAvailToDirty()) {
                            ObStatProcessor.getInstance()
                                    .incrementCount(PerfStateName.LDC_LOCATION_REFESH_COUNT);

                            logger
                                    .info(String
                                            .format(
                                                    "this dummy entry is expred, ldcLocation need fresh, set it dirty, and update soon, ldcLocationFreshTimeUs=%d, ldcLocationFreshTimeStr=%s, dummyCreateTimeMs=%d, dummyCreateTimeStr=%s, dummyEntry=%s",
                                                    ldcRefreshTimeUs, TimeUtils
                                                            .formatTimeMsToDate(ldcRefreshTimeUs / 1000L),
                                                    dummyCreateTimeUs, TimeUtils
                                                            .formatTimeMsToDate(dummyCreateTimeUs / 1000L),
                                                    resultEntry));
                        }
                    }
                }
            }
        }

        // 2 check server was updated
        handleServerUpdated(resultEntry);
    }

    private TableEntry fetchFromRemote(TableEntryKey key) {
        TableEntry entry = null;
        logger.info("will fetch table entry from remote, entry key=" + key);
        // The sys all-dummy entry is built locally from the root server list instead of being
        // queried.
        if (key.isSysAllDummy()) {
            entry = getSysDummyFromRslist(key.getClusterName());
        } else {
            try {
                entry = TableEntryHelper.getTableEntryFromRemote(key);
            } catch (SQLException e) {
                entry = null;
                logger.warn(String.format(
                        "fail to get table entry from remote, key=%s, errCode=%d, errMsg=%s", key, e
                                .getErrorCode(), e.getMessage()), e);
            } catch (Exception ex) {
                entry = null;
                logger.warn(String.format("fail to get table entry from remote, key=%s", key), ex);
            }
        }

        // On success the fetched entry replaces whatever is cached, including a building
        // placeholder, which becomes deleted. On failure the key is removed so the next lookup
        // starts again with a new placeholder.
        if (null != entry) {
            addTableEntry(entry);
        } else {
            removeTableEntry(key);
        }
        return entry;
    }

    /**
     * 是否需要惩罚 ： <br>
     * 1、同为非分区的非dummy表，且table id、分区数、副本数、leader、有效副本数和副本hash均相同<br>
     * 2、同为非sys的dummy entry，且租户location的分区hash相同<br>
     * 满足以上任一条件，需要惩罚
     */
    public static boolean isNeedPunish(TableEntry entry, TableEntry otherEntry) {
        // The two checks are independent, and either one alone sets the result. Either argument
        // being null yields false.
        boolean needPunish = false;
        if (null != entry && null != otherEntry) {
            // 1 for user table, check if need punish
            if (entry.isNonPartitionTable() && otherEntry.isNonPartitionTable()) {
                if (!entry.isDummyEntry() && !otherEntry.isDummyEntry()) {
                    PartitionLocation pl = entry.getPartitionLocation();
                    PartitionLocation otherPl = otherEntry.getPartitionLocation();
                    if (entry.getTableId().equals(otherEntry.getTableId())
                            && entry.getPartitionNum().equals(otherEntry.getPartitionNum())
                            && entry.getReplicaNum().equals(otherEntry.getReplicaNum())) {
                        // A null leader on entry counts as a match whatever otherEntry's leader
                        // is.
                        if (null == entry.getLeader()
                                || entry.getLeader().equals(otherEntry.getLeader())) {
                            if (null != otherPl && null != pl
                                    && pl.validCount() == otherPl.validCount()) {
                                if (null != otherPl && null != pl
                                        && pl.replicaHash() == otherPl.replicaHash()) {
                                    needPunish = true;
                                }
                            }
                        }
                    }
                }
            }

            // 2 for dummy entry, check if need punish
            if (entry.isDummyEntry() && !entry.isSysDummyEntry() && otherEntry.isDummyEntry()
                    && !otherEntry.isSysDummyEntry()) {
                // Non-sys dummy entries are compared only by their tenant location's partition
                // hash.
                TenantLocation tl = entry.getTenantLocation();
                TenantLocation otherTl = otherEntry.getTenantLocation();
                if (null != tl && null != otherTl) {
                    if (tl.partitionsHash() == otherTl.partitionsHash()) {
                        needPunish = true;
                    }
                }
            }
        }
        return needPunish;
    }

    private TableEntry getSysDummyFromRslist(String clusterName) {
        // The sys dummy entry is built from fixed names and a fixed table id. Its replicas are the
        // cluster's root server list.
        TableEntry entry = new TableEntry();
        entry.setClusterName(clusterName);
        entry.setTableName("__all_dummy");
        entry.setDatabaseName("oceanbase");
        entry.setTenantName("sys");
        entry.setPartitionNum(1L);
        entry.setTableId(1099511627911L);
        entry.setTableType(ObTableTypeEnum.USER_TABLE);

        ObClusterResource cr = ObClusterResourcePool.getInstance().getClusterResource(clusterName);
        // Without a cluster resource or config processor no replica count or tenant location is
        // set, and isValid decides whether such an entry is returned or null.
        if (null != cr && null != cr.getConfigProcessor()) {

            List<ReplicaLocation> replicas = cr.getConfigProcessor().getRsList();
            entry.setReplicaNum((long) replicas.size());

            TenantLocation tenantLocation = new TenantLocation();
            tenantLocation.setReplicasWithRsList(replicas);
            // Priority (LDC) location is initialised using the cluster's congestion manager.
            tenantLocation.initPriorityLocation(cr.getCongestionManager(), clusterName, true);
            entry.setTenantLocation(tenantLocation);
        }
        if (!entry.isValid()) {
            logger.error(String.format("invalid sys dummy entry=%s", entry));
            entry = null;
        } else {
            if (entry.getTenantLocation().isPriorityLocationValid()) {
                logger.info(String.format("succ to init ldc, name=%s", entry.getEntryKey()));
            } else {
                logger.info(String.format("do not init ldc, name=%s", entry.getEntryKey()));
            }
        }

        // Counted whether or not the built entry was valid.
        ObStatProcessor.getInstance().incrementCount(PerfStateName.GET_PL_BY_RS_LIST);
        return entry;
    }

    public static void updateEntry(TableEntry tableEntry, ObFBLocation fbLocation) {
        // Applies a feedback location to an entry. A table id mismatch is silently ignored.
        if (null != tableEntry && null != fbLocation && fbLocation.isValid()) {
            if (tableEntry.getTableId().longValue() == fbLocation.getTableId()) {
                // A schema version mismatch only marks the entry dirty, so the next lookup
                // refetches it rather than trusting the feedback.
                if (tableEntry.getSchemaVersion().longValue() != fbLocation.getSchemaVersion()) {
                    tableEntry.setAvailToDirty();
                } else if (1 == tableEntry.getPartitionNum()) {
                    // update if not dirty
                    TableEntry tmpEntry = TableEntry.buildTableEntry(tableEntry, fbLocation);
                    tableCache.addTableEntry(tmpEntry);
                    logger.info(String.format("update table entry by feedback location, %s, %s",
                            tableEntry, fbLocation));
                } else if (tableEntry.getPartitionNum() > 1) {
                    // Multi-partition entries update only the reported partition in the entry's
                    // partition cache, leaving the entry itself in place.
                    PartitionLocation tmpLocation = PartitionLocation.buildPartitionLocation(fbLocation);
                    if (null != tmpLocation && tmpLocation.isValid() && null != tableEntry.getPartitionCache()) {
                        tableEntry.getPartitionCache().updateLocation(fbLocation.getPartitionId(), tmpLocation);
                        logger.info(String.format("update partition entry by feedback location, %s, %s",
                                tableEntry, fbLocation));
                    } else {
                        logger.warn(String.format("invalid PartitionLocation, %s", tmpLocation));
                    }
                } else {
                    // Reached when the partition count is below 1.
                    logger.error(String.format(
                            "invalid partition cnt, fbEntry=%s", fbLocation));
                }
            }
        } else {
            logger.warn(String.format("invalid table entry[%s] or fbLocation[%s]", tableEntry,
                    fbLocation));
        }
    }
}
