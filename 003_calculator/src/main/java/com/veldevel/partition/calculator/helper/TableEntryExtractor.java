/*
 * Reads OceanBase routing metadata over JDBC: table entries come from one of two helpers chosen by
 * a flag, and partition leader addresses come from queryLeaderLocationMap. That method keeps
 * per-instance state in locationState, which it fills once under a class-wide lock. When the table
 * proves to sit in one unit with a non-random primary zone and a leader is found, later calls
 * answer from that cached leader without querying. Otherwise partition ids are looked up in
 * batches of 200. A private query against the proxy schema view retries partition locations up to
 * five times with growing sleeps.
 */
package com.veldevel.partition.calculator.helper;

import com.alibaba.druid.pool.DruidDataSource;
import com.alipay.oceanbase.obproxy.data.ObReplicaType;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ObServerRole;
import com.alipay.oceanbase.obproxy.data.PartitionLocation;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryHelper;
import com.alipay.oceanbase.obproxy.data.TableEntryHelperFor4;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shade.org.apache.commons.lang3.StringUtils;

public class TableEntryExtractor {
    private static final Logger log = LoggerFactory.getLogger(TableEntryExtractor.class);

    /* This contains the original information needed for the routing */
    final String PROXY_PART_LEADER_LOCATION_SQL =
            "select svr_ip, sql_port, table_id, table_type, role, partition_id, part_num, replica_num, schema_version, spare1 from oceanbase.__all_virtual_proxy_schema "
            + "where tenant_name=? and database_name=? and table_name=? and partition_id in ({0}) and role=1 order by role asc";

    /**
     * Starts uninitialized with no leader; this class only ever sets init to true, never back, so
     * detection results are kept for the object's life.
     */
    private LocationState locationState = new LocationState(false, null);

    public TableEntry queryTableEntry(DruidDataSource ds, TableEntryKey key) throws Exception {
        // Delegates with the flag false, so the TableEntryHelper path is used.
        return queryTableEntry(ds, key, false);
    }

    public TableEntry queryTableEntry(DruidDataSource ds, TableEntryKey key,
                                      boolean isSubsequentFromV4) throws Exception {
        // Waits up to 60,000 ms for a pooled connection, which try-with-resources closes once the
        // entry is read.
        try (Connection conn = ds.getConnection(60 * 1000L)) {
            return queryTableEntry(conn, key, isSubsequentFromV4);
        }
    }

    public TableEntry queryTableEntry(Connection conn, TableEntryKey key, boolean isSubsequentFromV4) throws Exception {
        // The flag alone picks which helper queries the entry; both get the same connection and
        // key.
        if (isSubsequentFromV4) {
            return TableEntryHelperFor4.queryTableEntry(conn, key);
        } else {
            return TableEntryHelper.queryTableEntry(conn, key);
        }
    }

    /**
     * The leader location and the partition id returned must correspond
     */
    public Map<Long, String> queryLeaderLocationMap(Connection conn, TableEntry entry,
                                                    List<Long> partIds) throws Exception {
        // Delegates with subsequent4 false.
        return queryLeaderLocationMap(conn, entry, partIds, false);
    }

    public Map<Long, String> queryLeaderLocationMap(Connection conn, TableEntry entry,
            List<Long> partIds, boolean subsequent4) throws Exception {
        // A null or empty id list returns an empty map without touching the connection or
        // locationState.
        if (CollectionUtils.isEmpty(partIds)) {
            return new HashMap<>(0);
        }

        String table = entry.getTableName();
        if (!locationState.isInit()) {
            synchronized (TableEntryExtractor.class) {
                // another thread may have done this
                if (!locationState.isInit()) {
                    Stopwatch clock = Stopwatch.createStarted();
                    // When this check is false, init stays false, so every later call repeats the
                    // check under the lock.
                    if (TableEntryHelper.isOneUnitWithNonRandomPrimaryZone(conn, entry, subsequent4)) {
                        Map<Long, String> partLeaderMap =
                                TableEntryHelper
                                        .queryPartLocationForOneUnit(conn, entry, partIds, subsequent4);
                        // init is set even when no leader came back; leader then stays null,
                        // isOneUnitWithNonRandomPrimaryZone stays false, and later calls go
                        // straight to the batched query.
                        locationState.setInit(true);
                        if (CollectionUtils.isNotEmpty(partLeaderMap.values())) {
                            // The first value returned is cached as the leader used for every
                            // partition from then on.
                            locationState.setLeader(partLeaderMap.values().iterator().next());
                        }
                        log.info("Query the leader location \"{}\" in one unit finished. Elapsed: {}", table,
                                clock);

                        // A partial answer is not returned: e.g. 10 ids with 8 found fall through
                        // and all 10 get the cached leader below.
                        if (partLeaderMap.size() == partIds.size()) {
                            return partLeaderMap;
                        }
                    }
                }
            }
        }

        if (locationState.isOneUnitWithNonRandomPrimaryZone()) {
            // Every id maps to the same cached leader without a query. Duplicate ids in partIds
            // keep a single entry.
            return partIds.stream().collect(Collectors.toMap(p -> p, p -> locationState.getLeader(), (a, b) -> a));
        }

        // query the partition ids in batches of at most 200
        List<List<Long>> partitionedPartitionIds = Lists.newArrayList();
        // Lists.partition splits consecutive runs, e.g. 450 ids become batches of 200, 200 and 50.
        if (partIds.size() <= 200) {
            partitionedPartitionIds.add(Lists.newArrayList(partIds));
        } else {
            partitionedPartitionIds = Lists.partition(Lists.newArrayList(partIds), 200);
        }

        Stopwatch clock = Stopwatch.createStarted();
        Map<Long, String> partLeaderLocationMap = new HashMap<>();
        for (List<Long> partitionIds : partitionedPartitionIds) {
            // The set drops duplicate ids within a batch, and it is what the helper receives.
            Set<Long> partitionIdSet = Sets.newHashSet(partitionIds);
            // Results are merged into one map, so an id repeated across batches keeps the last
            // batch's address.
            partLeaderLocationMap.putAll(TableEntryHelper.queryPartLocationForMultiUnit(conn, entry,
                    partitionIdSet, subsequent4));
        }
        log.info("Query the leader location \"{}\" in multi unit finished. Elapsed: {}", table, clock);

        // Only a wholly empty result throws; ids missing from a non-empty result are simply absent
        // from the returned map.
        if (MapUtils.isEmpty(partLeaderLocationMap)) {
            throw new IllegalStateException("The leader location of table: \"" + table + "\" is not exists.");
        }
        return partLeaderLocationMap;
    }

    // only retry the 'partition location' error, not for table entry
    private List<PartitionLocation> queryPartLocations(Connection conn, TableEntryKey key,
            String ids) {
        // retryTimes counts attempts, and the loop stops after the first attempt that sees a valid
        // replica or after the fifth attempt.
        int retryTimes = 0;
        boolean hasValidReplica = false;
        String table = key.getTableName();
        String sql = MessageFormat.format(PROXY_PART_LEADER_LOCATION_SQL, ids);
        List<PartitionLocation> partitionLocations = new ArrayList<>();
        while (!hasValidReplica && retryTimes < 5) {
            retryTimes++;
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setString(1, key.getTenantName());
                pstmt.setString(2, key.getDatabaseName());
                pstmt.setString(3, table);

                try (ResultSet rs = pstmt.executeQuery()) {
                    Map<Long, PartitionLocation> locationMap = new HashMap<>();
                    while (rs.next()) {
                        // The first row of a partition creates its PartitionLocation; later rows
                        // for the same id add replicas to that same object.
                        Long partId = rs.getLong("partition_id");
                        PartitionLocation partitionLocation =
                                locationMap.getOrDefault(partId, new PartitionLocation());

                        ReplicaLocation replica = new ReplicaLocation();
                        replica.setRole(ObServerRole.getRole(rs.getInt("role")));
                        replica.setReplicaType(ObReplicaType.getObReplicaType(rs.getInt("spare1")));
                        replica.setAddr(new ObServerAddr(rs.getString("svr_ip"), rs.getLong("sql_port")));

                        // Skipped replicas never create a map entry, so an attempt whose rows are
                        // all invalid adds nothing to the result.
                        if (!replica.isValid()) {
                            log.warn("Ignore the invalid replica: {}, table: {}, part: {}", replica, table, partId);
                            continue;
                        } else {
                            hasValidReplica = true;
                        }

                        partitionLocation.addReplica(replica);
                        partitionLocation.setPartId(partId);
                        partitionLocation.setSchemaVersion(rs.getLong("schema_version"));
                        locationMap.putIfAbsent(partId, partitionLocation);
                    }
                    // Only the attempt that found valid replicas contributes entries, because
                    // earlier attempts either failed or had an empty map.
                    partitionLocations.addAll(locationMap.values());
                }

                // The sleep is 10 to 109 ms times 2 << retryTimes, e.g. 40 to 436 ms after the
                // first attempt and 640 to 6,976 ms after the fifth; it also runs after a
                // successful attempt, before the loop exits.
                Thread.sleep((new Random().nextInt(100) + 10) * (2L << retryTimes));
            } catch (InterruptedException e) {
                // The interrupt flag is restored and retrying stops; without a valid replica so
                // far, the exception below follows.
                Thread.currentThread().interrupt();
                log.warn("Interrupted while getting partition location. table: {}, part: [{}]", table, ids, e);
                break;
            } catch (Exception e) {
                // Any SQL failure is logged and the next attempt follows. Locations
                // from a failed attempt are never added.
                log.warn("Failed to get partition location. table: {}, part: [{}]", table, ids, e);
            }
        }

        // Five attempts, or an interrupt, without any valid replica end here.
        if (!hasValidReplica) {
            throw new IllegalStateException(
                    "No valid replicas were found after retry " + retryTimes + " times. table: \""
                            + key.getTableName() + "\", part: [" + ids + "]");
        }

        // retryTimes is at least 1 here, so this debug line is written on every successful return.
        if (retryTimes > 0) {
            log.debug("Retry {} times to get partition location. Table: {}, Part: [{}]", retryTimes,
                    table, ids);
        }
        return partitionLocations;
    }

    /**
     * Lombok generates the accessors isInit, setInit, getLeader and setLeader, plus equals,
     * hashCode and toString, for this inner class.
     */
    @Data
    @AllArgsConstructor
    class LocationState {
        private boolean init;
        private String leader;

        public boolean isOneUnitWithNonRandomPrimaryZone() {
            // True only after detection ran and cached a non-blank leader; an initialized state
            // with no leader reads as false.
            return this.init && StringUtils.isNotBlank(leader);
        }
    }
}
