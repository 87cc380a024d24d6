/*
 * Caches replica locations per partition id for one table, loading entries lazily from the remote
 * source and moving them through BUILDING, AVAIL, DIRTY, UPDATING and DELETED states.
 * getPartitionLocation is the main path: a miss installs a BUILDING placeholder under a lock so
 * one caller fetches while others get null, and a DIRTY entry is refreshed by whichever caller
 * wins the DIRTY-to-UPDATING switch. updateLocation replaces or removes the map entry and marks
 * the displaced one DELETED. punishLocationIfNeeded dirties a fetched entry that has no leader,
 * and isNeedPunish flags a refresh that returned the same replicas; both renew that entry's update
 * time.
 */
package com.alipay.oceanbase.obproxy.cache;

import com.alipay.oceanbase.obproxy.data.ObPartitionEntry;
import com.alipay.oceanbase.obproxy.data.PartitionLocation;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.data.TableEntryHelper;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * it is used to cache the partition dimension information of a certain table
 */
public class ObPartitionCache {
    private static final Log logger             = LogFactory.getLog("commonLogger");

    private TableEntryKey    tableEntryKey      = null;
    /**
     * Keyed by partition id; a ConcurrentHashMap so reads need no lock, sized by the partition
     * count given to the constructor.
     */
    private Map<Long, ObPartitionEntry> partitionEntryMap = null;

    // update partition entry lock
    private ReentrantLock lock = new ReentrantLock();

    public ObPartitionCache(TableEntryKey tableEntryKey, int partitionNum) {
        this.tableEntryKey = tableEntryKey;
        partitionEntryMap = new ConcurrentHashMap<Long, ObPartitionEntry>(partitionNum);
    }

    public PartitionLocation getPartitionLocation(Long partId) {
        if (partId == null) {
            return null;
        }
        // Lock-free fast path; the lock is taken only on a miss.
        ObPartitionEntry resultEntry = partitionEntryMap.get(partId);
        boolean isAddBuildingStateEntry = false;

        if (null == resultEntry) {
            // Re-checks under the lock so that of two callers missing at once only one installs
            // the BUILDING placeholder and goes on to fetch; the fetch itself runs after unlock.
            lock.lock();
            try {
                resultEntry = partitionEntryMap.get(partId);
                if (null == resultEntry) {
                    resultEntry = ObPartitionEntry.allocBuildingEntry();
                    partitionEntryMap.put(partId, resultEntry);
                    isAddBuildingStateEntry = true;
                }
            } finally {
                lock.unlock();
            }
            if (isAddBuildingStateEntry) {
                // The fetch replaces the placeholder through updateLocation, or removes it and
                // yields null when the remote call failed, so a failed first load leaves no entry
                // and the next call starts over.
                resultEntry = fetchPartitionEntryFromRemote(partId);
                punishLocationIfNeeded(resultEntry);
            }
        }

        if (null != resultEntry) {
            switch (resultEntry.getState()) {
                case AVAIL:
                case UPDATING:
                    break;
                // Another caller is still loading this partition, so this one returns null instead
                // of waiting.
                case BUILDING:
                    // give up due to building is going on
                    resultEntry = null;
                    break;
                // Can also be reached right after a first load that punishLocationIfNeeded has
                // just dirtied.
                case DIRTY:
                    // try to update the dirty entry
                    resultEntry = updatePartitionEntry(resultEntry, partId);
                    break;
                case DELETED:
                    // just quit; do nothing;
                    resultEntry = null;
                    break;
                default:
                    logger.warn(String.format("invalid state, entry = %s", resultEntry));
                    resultEntry = null;
                    break;
            }
        }

        if (null != resultEntry) {
            return resultEntry.getPartitionLocation();
        }
        return null;
    }

    /**
     * Logs only when the AVAIL-to-DIRTY switch succeeded; a missing entry or any other state
     * leaves things as they were.
     */
    public void setPartitionEntryAvailToDirty(Long partId) {
        if (partId == null) {
            return;
        }
        ObPartitionEntry entry = partitionEntryMap.get(partId);
        if (entry != null && entry.setAvailToDirty()) {
            logger.info(String.format(
                "set partition entry dirty and wait for update, entryKey = %s, partId = %d, partitionEntry=%s", tableEntryKey,
                partId, entry));
        }
    }

    /**
     * Returns 0 for a null id or an id with no cached entry.
     */
    public long getPartLastValidTimeUs(Long partId) {
        long lastValidTimeUs = 0;
        if (partId != null) {
            ObPartitionEntry entry = partitionEntryMap.get(partId);
            if (entry != null) {
                lastValidTimeUs = entry.getLastValidTimeUs();
            }
        }
        return lastValidTimeUs;
    }

    public void renewPartLastValidTimeUs(Long partId) {
        if (partId != null) {
            ObPartitionEntry entry = partitionEntryMap.get(partId);
            if (entry != null) {
                entry.renewLastValidTimeUs();
            }
        }
    }

    // just put if need, without check state of dirty or not
    public ObPartitionEntry updateLocation(Long partId, PartitionLocation location) {
        // A null location removes the partition instead of storing it; either way the displaced
        // entry is marked DELETED, so a later state check on a held reference yields DELETED.
        // Returns the new entry, or null when nothing was stored.
        ObPartitionEntry newEntry = null;
        ObPartitionEntry oldEntry = null;
        if (null != partId) {
            if (null != location) {
                newEntry = new ObPartitionEntry(location);
                oldEntry = partitionEntryMap.put(partId, newEntry);
            } else {
                oldEntry = partitionEntryMap.remove(partId);
            }
        }
        if (null != oldEntry) {
            oldEntry.setDeletedState();
        }
        return newEntry;
    }

    /**
     * Refreshes a DIRTY entry unless it is still within its delay window. Only the caller that
     * flips DIRTY to UPDATING fetches; concurrent and in-window callers keep getting the cached
     * entry. A fetched result with the same replicas as before gets its update time renewed and is
     * counted as punished, and one with no leader is dirtied by punishLocationIfNeeded. A failed
     * fetch removes the entry and returns null.
     */
    private ObPartitionEntry updatePartitionEntry(ObPartitionEntry cachedEntry, Long partId) {
        ObPartitionEntry resultEntry = null;

        if (cachedEntry.isInDelayUpdateTime()) {
            // in delay update time, just return current partition entry
            if (logger.isDebugEnabled()) {
                logger.debug(String.format(
                    "this entry is dirty, but in punish time, do not update, entry=%s",
                    cachedEntry));
            }
            resultEntry = cachedEntry;
        } else {
            if (cachedEntry.setDirtyToUpdating()) {
                // fetch from remote
                resultEntry = fetchPartitionEntryFromRemote(partId);

                // after fetch, check whether need punish, or set as dirty state
                if (resultEntry != null) {
                    boolean needPunish = false;
                    if (isNeedPunish(cachedEntry, resultEntry)) {
                        needPunish = true;
                        logger
                            .info(String
                                .format(
                                    "the newest partition entry is the same as local, will be punished, newest entry=%s, local entry=%s",
                                    resultEntry, cachedEntry));
                    }
                    punishLocationIfNeeded(resultEntry);
                    if (needPunish) {
                        resultEntry.renewLastUpdateTimeUs();
                        ObStatProcessor.getInstance().incrementCount(
                                PerfStateName.PARTITION_ENTRY_UPDATED_NEED_PUNISH);
                    }
                }
                logger.info(String.format(
                    "update partition entry , partId = %d, cachedEntry=%s, resultEntry=%s",
                    partId, cachedEntry, resultEntry));
            } else {
                resultEntry = cachedEntry;
            }
        }
        return resultEntry;
    }

    /**
     * Remote errors are logged and turned into a null location, which updateLocation treats as
     * removal.
     */
    private ObPartitionEntry fetchPartitionEntryFromRemote(Long partId) {
        PartitionLocation location = null;
        try {
            location = TableEntryHelper.getPartitionLocationFromRemote(tableEntryKey, partId);
        } catch (Exception e) {
            logger.warn(String.format(
                "fail to get partition location, key = %s, partId = %d, errMsg=%s", tableEntryKey, partId, e
                    .getMessage()), e);
        }
        return updateLocation(partId, location);
    }

    /**
     * A location with no leader is moved from AVAIL back to DIRTY with a fresh update time, so
     * later lookups go down the refresh path.
     */
    private void punishLocationIfNeeded(ObPartitionEntry partEntry) {
        if (null != partEntry && null != partEntry.getPartitionLocation()
            && !partEntry.getPartitionLocation().existLeader()) {
            partEntry.setAvailToDirty();
            partEntry.renewLastUpdateTimeUs();
            ObStatProcessor.getInstance().incrementCount(
                    PerfStateName.PARTITION_ENTRY_UPDATED_NEED_PUNISH);
            logger.info(String.format(
                "the newest partition entry has no leader, will be punished, entry=%s", partEntry));
        }
    }

    /**
     * Leaders that are both known and different mean the location changed, so no punishment;
     * otherwise equal replica hashes mean the refresh brought nothing new. E.g. the same replicas
     * with the same or an unknown leader give true, and any null entry or location gives false.
     */
    public static boolean isNeedPunish(ObPartitionEntry entry1, ObPartitionEntry entry2) {
        if (entry1 != null && entry2 != null && entry1.getPartitionLocation() != null
            && entry2.getPartitionLocation() != null) {
            // if leader not equal, do not punish
            ReplicaLocation leader1 = entry1.getPartitionLocation().getLeader();
            ReplicaLocation leader2 = entry2.getPartitionLocation().getLeader();
            if (null != leader1 && null != leader2 && !leader1.equals(leader2)) {
                return false;
            }
            return (entry1.getPartitionLocation().replicaHash() == entry2.getPartitionLocation()
                .replicaHash()) ? true : false;
        }
        return false;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("tableEntryKey", tableEntryKey).append(
            "partitionEntryMap", partitionEntryMap).toString();
    }
}
