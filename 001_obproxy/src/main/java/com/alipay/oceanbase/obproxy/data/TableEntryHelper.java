/*
 * Reads table routing metadata from OceanBase's internal virtual tables over JDBC and turns it
 * into TableEntry objects. A lookup borrows a proxyro connection from the cluster's resource pool,
 * or opens a direct one to an address, and reads the table's replicas. For partitioned tables it
 * then loads partition info, then range bounds or list sets, then a combined part-name-to-id map;
 * each stage reads what the one before stored on the entry. Other entry points fetch one
 * partition's replicas or the leaders of chosen partitions. Most SQL failures are logged and come
 * back as a null result rather than an exception.
 */
package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.analyzer.ObPartIdCalculator;
import com.alipay.oceanbase.obproxy.analyzer.ObRefColumnVisitor;
import com.alipay.oceanbase.obproxy.data.partition.ObCollationType;
import com.alipay.oceanbase.obproxy.data.partition.ObHashPartDesc;
import com.alipay.oceanbase.obproxy.data.partition.ObKeyPartDesc;
import com.alipay.oceanbase.obproxy.data.partition.ObListPartDesc;
import com.alipay.oceanbase.obproxy.data.partition.ObObjType;
import com.alipay.oceanbase.obproxy.data.partition.ObPartDesc;
import com.alipay.oceanbase.obproxy.data.partition.ObPartFuncType;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionInfo;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionKey;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionKeyColumn;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionLevel;
import com.alipay.oceanbase.obproxy.data.partition.ObRangePartDesc;
import com.alipay.oceanbase.obproxy.druid.pool.GetConnectionTimeoutException;
import com.alipay.oceanbase.obproxy.druid.sql.SQLUtils;
import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLExpr;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.ObClusterResource;
import com.alipay.oceanbase.obproxy.resource.ObClusterResourcePool;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.SecureIdentityLoginModule;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Only static helpers; the single shared field is the logger, so calls keep no state between them
 * beyond what they write onto the TableEntry they build.
 */
public class TableEntryHelper {

    private static final Log logger = LogFactory.getLog("commonLogger");

    /**
     * Binds tenant, database, table, partition_id and row limit, in that order. Rows come back
     * ordered by role, and each row is one replica of that partition.
     */
    static final String PROXY_PLAIN_SCHEMA_SQL = "SELECT /*+READ_CONSISTENCY(WEAK)*/ svr_ip, sql_port, table_id, table_type, role, part_num, replica_num, schema_version, spare1 FROM oceanbase.__all_virtual_proxy_schema WHERE tenant_name = ? AND database_name = ?  AND table_name = ? AND partition_id = ? AND sql_port >= 0 ORDER BY role ASC LIMIT ?";
    /**
     * Used for tenant lookups through __all_dummy: it has no partition_id filter and no
     * schema_version column, so four parameters are bound and the schema version is not read for
     * tenants.
     */
    private static final String PROXY_TENANT_SCHEMA_SQL = "SELECT /*+READ_CONSISTENCY(WEAK)*/ svr_ip, sql_port, table_id, table_type, role, part_num, replica_num, spare1 FROM oceanbase.__all_virtual_proxy_schema WHERE tenant_name = ? AND database_name = ?  AND table_name = ? AND sql_port >= 0 ORDER BY partition_id ASC, role ASC LIMIT ?";
    /**
     * The GROUP BY on part_key_name yields one row per partition key column. Level and descriptor
     * columns repeat on every row, so parsing takes them from the first row only.
     */
    private static final String PROXY_PART_INFO_SQL = "SELECT /*+READ_CONSISTENCY(WEAK)*/ part_level, part_num, part_type, part_space, part_expr, part_range_type, part_interval_bin, interval_start_bin, sub_part_num, sub_part_type, sub_part_space, sub_part_range_type, def_sub_part_interval_bin, def_sub_interval_start_bin, sub_part_expr, part_key_name, part_key_type, part_key_idx, part_key_extra, spare1 FROM oceanbase.__all_virtual_proxy_partition_info WHERE table_id = ? group by part_key_name order by part_key_name LIMIT ?;";
    /**
     * Returns every first-level partition of a table with its name and high bound, which is a
     * range bound or a list of values depending on the part type.
     */
    private static final String PROXY_FIRST_PARTITION_SQL = "SELECT /*+READ_CONSISTENCY(WEAK)*/ part_id, part_name, high_bound_val FROM oceanbase.__all_virtual_proxy_partition WHERE table_id = ? LIMIT ?;";
    /**
     * Reads the sub-partitions stored under one part_id; fetchSubPart always passes
     * TEMPLATE_PART_ID here.
     */
    private static final String PROXY_SUB_PARTITION_SQL = "SELECT /*+READ_CONSISTENCY(WEAK)*/ sub_part_id, part_name, high_bound_val FROM oceanbase.__all_virtual_proxy_sub_partition WHERE table_id = ? and part_id = ? LIMIT ?;";
    /**
     * The leader rows of the partitions listed in IN (%2$s), under the id column %1$s (partition_id, or
     * tablet_id from 4.x on).
     */
    private static final String PROXY_PART_LEADER_SQL = "SELECT /*+READ_CONSISTENCY(WEAK)*/ %1$s, svr_ip, sql_port, role, spare1 FROM oceanbase.__all_virtual_proxy_schema WHERE tenant_name = ? AND database_name = ? AND table_name = ? AND %1$s IN (%2$s) AND role = 1 AND sql_port >= 0 ORDER BY %1$s ASC LIMIT ?";
    /**
     * The resource pools of a tenant: unit_count units in each zone, and the tenant's primary zone.
     */
    private static final String TENANT_UNIT_SQL = "SELECT /*+READ_CONSISTENCY(WEAK)*/ t.primary_zone, p.unit_count FROM oceanbase.__all_tenant t JOIN oceanbase.__all_resource_pool p ON p.tenant_id = t.tenant_id WHERE t.tenant_name = ?";

    /**
     * The part_id under which sub-partition rows are read. buildPartNameIdMap pairs this single
     * set of sub-partitions with every first-level partition.
     */
    private static final long TEMPLATE_PART_ID = -1;

    /**
     * Looks up a table entry through a pooled proxyro connection of the key's cluster. The
     * connection is handed back in the finally block whether or not the lookup worked. The elapsed
     * time is always counted under GET_PL_FROM_REMOTE, and under GET_PL_FROM_REMOTE_SUCC only when
     * a valid entry came back.
     */
    public static TableEntry getTableEntryFromRemote(TableEntryKey key) throws SQLException {
        ObClusterResource cr = null;
        Connection connection = null;
        TableEntry entry = null;
        long beginUs = TimeUtils.getNanoTimeUs(); 
        try {
            cr = ObClusterResourcePool.getInstance().getClusterResource(key.getClusterName());
            if (null != cr) {
                // The connection stays null when the cluster resource is unknown, and that case is
                // reported below the same way as a failed acquire.
                connection = cr.acquireProxyroConnection();
            }
            if (null == connection) {
                logger.warn(String.format("can not get proxyro connection, cr=%s, connection=%s", cr, connection));
                throw new GetConnectionTimeoutException(String.format("can not get proxyro connection, cr=%s, conneciton=%s", cr, connection));
            } else {
                entry = getTableEntryFromRemote(connection, key);
            }
        } catch (SQLException e) {
            logger.warn(String.format("fail to get table entry from remote, key=%s, errCode=%d, errMsg=%s",
                    key, e.getErrorCode(), e.getMessage()), e);
        } finally {
            // Release runs even when connection is null, as long as the resource was found.
            if (null != cr) {
                cr.releaseProxyroConnection(connection);
            }
        }
        long costUs = TimeUtils.getNanoTimeUs() - beginUs;
        ObStatProcessor.getInstance().increment(PerfStateName.GET_PL_FROM_REMOTE, costUs);
        if (null != entry && entry.isValid()) {
            ObStatProcessor.getInstance().increment(PerfStateName.GET_PL_FROM_REMOTE_SUCC, costUs);
        }
        return entry;
    }

    /**
     * Opens a one-off connection to addr instead of using the pool, and closes it afterwards.
     * Unlike the pooled variant, this one throws SQLException whenever no valid entry was
     * obtained, so callers never see null.
     */
    public static TableEntry getTableEntryFromRemote(String addr, TableEntryKey key, boolean isProxy)
            throws SQLException {
        String url = String.format(
                "jdbc:oceanbase://%s/oceanbase?useUnicode=true&characterEncoding=utf-8", addr);
        String username = "proxyro@sys";
        String password = null;

        // Through a proxy the cluster name is appended after '#', e.g. cluster "c1" gives user
        // "proxyro@sys#c1"; a direct server connection uses the bare name.
        if (isProxy) {
            username = username + "#" + key.getClusterName();
        }
        try {
            password = SecureIdentityLoginModule.decode("4c1b936b15f3bc5731adb18a2fd0022f");
        } catch (Exception e) {
            logger.error(String.format("fail to decode proxyro password, errMsg=%s", e.getMessage()), e);
            throw new SQLException("fail to decode proxyro password", e);
        }
        Connection connection = null;
        TableEntry entry = null;

        try {
            // Loads the bundled driver class so DriverManager can resolve the jdbc:oceanbase URL.
            Class.forName("com.alipay.oceanbase.obproxy.mysql.jdbc.Driver");
            connection = DriverManager.getConnection(url, username, password);
            // The inner lookup logs and swallows its own query errors, so the SQLException caught
            // below mostly comes from opening the connection.
            entry = getTableEntryFromRemote(connection, key);
        } catch (ClassNotFoundException e) {
            logger.warn(String.format("fail to find com.alipay.oceanbase.obproxy.mysql.jdbc.Driver, key=%s, errMsg=%s", key,
                    e.getMessage()), e);
        } catch (SQLException e) {
            logger.warn(String.format("fail to get table entry from remote, key=%s, errMsg=%s", key,
                    e.getMessage()), e);
        } finally {
            if (null != connection) {
                connection.close();
            }
        }
        // Covers the null returned by every failed stage as well as an entry that came back but is
        // not valid.
        if (null == entry || !entry.isValid()) {
            logger.warn(String.format("fail to get table entry, addr = %s, key = %s, entry = %s", addr, key, entry));
            throw new SQLException("fail to get table entry");
        } else {
            logger.info(String.format("success to get table entry, entry = %s", entry));
            return entry;
        }
    }

    /**
     * The table's entry read on the given connection, null when there is none.
     */
    public static TableEntry queryTableEntry(Connection connection, TableEntryKey key) throws SQLException {
        return getTableEntryFromRemote(connection, key);
    }

    /**
     * True when every resource pool of the entry's tenant has one unit and the tenant's primary
     * zone is fixed (not RANDOM): one server then leads every partition. 4.x servers keep the same
     * tables.
     */
    public static boolean isOneUnitWithNonRandomPrimaryZone(Connection connection, TableEntry entry,
                                                            boolean subsequent4) throws SQLException {
        boolean oneUnit = false;
        // Each row is one resource pool of the tenant.
        try (PreparedStatement pstmt = connection.prepareStatement(TENANT_UNIT_SQL)) {
            pstmt.setString(1, entry.getTenantName());
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    String primaryZone = rs.getString("primary_zone");
                    // One failing pool settles the answer at once. For example, two pools with
                    // unit_count 1 and primary zone "z1" give true, while a second pool with
                    // unit_count 2 gives false.
                    if (1 != rs.getLong("unit_count") || StringUtils.isBlank(primaryZone)
                        || "RANDOM".equalsIgnoreCase(primaryZone.trim())) {
                        return false;
                    }
                    oneUnit = true;
                }
            }
        }
        // Stays false when the query returns no rows, so an unknown tenant never counts as
        // one-unit.
        return oneUnit;
    }

    /**
     * The leader of one of the partitions, which leads them all in a one-unit tenant.
     */
    public static Map<Long, String> queryPartLocationForOneUnit(Connection connection, TableEntry entry,
            List<Long> partIds, boolean subsequent4) throws SQLException {
        // A limit of 1 keeps only the first leader row in part-id order. The map then holds a
        // single entry, which the caller may use for every partition.
        return queryPartLeaders(connection, entry, partIds, subsequent4, 1);
    }

    public static Map<Long, String> queryPartLocationForMultiUnit(Connection connection, TableEntry entry,
            Set<Long> partIds, boolean subsequent4) throws SQLException {
        // Long.MAX_VALUE removes the row cap, so every requested partition that has a valid leader
        // gets an entry.
        return queryPartLeaders(connection, entry, partIds, subsequent4, Long.MAX_VALUE);
    }

    /**
     * Part id to the leader's "ip:port" for at most limit of the given (non-empty) part ids.
     * Partitions without a valid leader replica are left out.
     */
    private static Map<Long, String> queryPartLeaders(Connection connection, TableEntry entry,
                                                      Collection<Long> partIds, boolean subsequent4,
                                                      long limit) throws SQLException {
        // Servers from 4.x on key partitions by the column that TableEntryHelperFor4 names; older
        // ones use partition_id. The same name is read back from each row below.
        String idColumn = subsequent4 ? TableEntryHelperFor4.PART_ID_COLUMN : "partition_id";
        // One placeholder per id. For example, three ids give "IN (?,?,?)", so the parameters must
        // be bound in the same order as the collection is iterated.
        String sql = String.format(PROXY_PART_LEADER_SQL, idColumn,
            StringUtils.repeat("?", ",", partIds.size()));
        Map<Long, String> leaders = new HashMap<Long, String>();
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            int i = 0;
            // Parameter order follows PROXY_PART_LEADER_SQL: the three names, then each id, then
            // the limit last.
            pstmt.setString(++i, entry.getTenantName());
            pstmt.setString(++i, entry.getDatabaseName());
            pstmt.setString(++i, entry.getTableName());
            for (Long partId : partIds) {
                pstmt.setLong(++i, partId);
            }
            pstmt.setLong(++i, limit);
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    // Address building goes through buildServerAddr, so a malformed address shows
                    // up as an invalid replica and is skipped here instead of throwing.
                    ReplicaLocation replica = new ReplicaLocation(ObServerRole.getRole(rs.getInt("role")),
                        buildServerAddr(rs.getString("svr_ip"), rs.getLong("sql_port"), entry.getTableType()),
                        ObReplicaType.getObReplicaType(rs.getInt("spare1")));
                    if (replica.isValid()) {
                        // If a partition returned more than one leader row, the later row would
                        // overwrite the earlier one in the map.
                        leaders.put(rs.getLong(idColumn), replica.getAddr().getAddrString());
                    } else {
                        logger.warn(String.format("replica is invalid, continue, replica=%s, key=%s",
                                replica, entry.getEntryKey()));
                    }
                }
            }
        }
        return leaders;
    }

    private static TableEntry getTableEntryFromRemote(Connection connection, TableEntryKey key) throws SQLException {
        // The plain lookup path, reading partition 0 with PROXY_PLAIN_SCHEMA_SQL.
        return getTableEntryFromRemote(connection, key, PROXY_PLAIN_SCHEMA_SQL);
    }

    /**
     * Tenant lookups (__all_dummy) read all partitions ordered by partition_id then role. Other
     * tables read partition 0 only, with plainSchemaSql (TableEntryHelperFor4 passes its own). For
     * partition tables, part info must be loaded first, because the range and list fetches cast the
     * descs it sets. SQLExceptions are logged and null is returned.
     */
    static TableEntry getTableEntryFromRemote(Connection connection, TableEntryKey key, String plainSchemaSql)
            throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        TableEntry entry = null;

        try {
            // The tenant dummy table reads all partitions and has no partition_id parameter, so
            // its binding differs from the plain path below.
            if (key.getTableName().equals("__all_dummy")) {
                // get __all_dummy
                pstmt = connection.prepareStatement(PROXY_TENANT_SCHEMA_SQL);
                pstmt.setString(1, key.getTenantName());
                pstmt.setString(2, key.getDatabaseName());
                pstmt.setString(3, key.getTableName());
                pstmt.setLong(4, Long.MAX_VALUE);
            } else {
                //first fetch partition 0 as is
                pstmt = connection.prepareStatement(plainSchemaSql);
                pstmt.setString(1, key.getTenantName());
                pstmt.setString(2, key.getDatabaseName());
                pstmt.setString(3, key.getTableName());
                // Only partition 0 is read: it is enough to learn the table id, type and part
                // count. For a single-partition table it also yields the full replica set.
                pstmt.setLong(4, 0);
                pstmt.setLong(5, Long.MAX_VALUE);
            }

            rs = pstmt.executeQuery();

            // Returns null when the rows do not make a valid entry, and every later step is then
            // skipped.
            entry = getTableEntryFromResultSet(key, rs);

            if (null != entry) {
                if (entry.isPartitionTable()) {
                    // Must run first: it sets the part info whose descs the range and list fetches
                    // below cast and fill in.
                    fetchPartitionInfo(connection, entry);
                    if (null != entry.getPartInfo()) {
                        if (null != entry.getPartInfo().getFirstPartDesc()) {
                            ObPartFuncType obPartFuncType = entry.getPartInfo().getFirstPartDesc().getPartFuncType();
                            // Only range and list partitions have bounds or value sets stored on
                            // the server. Hash and key descs already got their default name map
                            // when they were built.
                            if (obPartFuncType.isRangePart() || obPartFuncType.isListPart()) {
                                fetchFirstPart(connection, entry, obPartFuncType);
                            }
                        }
                        if (null != entry.getPartInfo().getSubPartDesc()) {
                            ObPartFuncType subPartFuncType = entry.getPartInfo().getSubPartDesc().getPartFuncType();
                            if (subPartFuncType.isRangePart() || subPartFuncType.isListPart()) {
                                fetchSubPart(connection, entry, subPartFuncType);
                            }
                        }
                        // use first part desc + sub part desc
                        entry.getPartInfo().setPartNameIdMap(buildPartNameIdMap(entry.getPartInfo()));
                    } else {
                        // fail to get part info
                        logger.info("failed to get part info " + entry);
                    }
                }
                logger.info(String.format("get table entry from remote, emtry=%s ", entry));
            } else {
                logger.info(String.format("fail to get table entry from remote, key=%s", key));
            }
        } catch (SQLException e) {
            logger.warn(String.format("fail to get table entry from remote, key=%s, errCode=%d, errMsg=%s",
                    key, e.getErrorCode(), e.getMessage()), e);
        } finally {
            if (null != rs) {
                rs.close();
            }
            if (null != pstmt) {
                pstmt.close();
            }
        }
        return entry;
    }

    /**
     * Combines the first-level and sub-level name maps into names of the final partitions. For
     * example, first {p0:0} and sub {p0:0, p1:1} give keys "p0sp0" and "p0sp1", with ids from
     * ObPartIdCalculator.generatePartId(0, 0) and (0, 1). With no sub desc the first-level map is
     * copied as is.
     */
    private static Map<String, Long> buildPartNameIdMap(ObPartitionInfo partitionInfo) {
        ObPartDesc firstPartDesc = partitionInfo.getFirstPartDesc();
        Map<String, Long> partNameIdMap1 = null == firstPartDesc ? null : firstPartDesc.getPartNameIdMap();
        Map<String, Long> partNameIdMap2 = Collections.emptyMap();
        Map<String, Long> partNameIdMap = new HashMap<String, Long>();
        // Without a first-level map the result is an empty map, never null.
        if (null == partNameIdMap1) {
            return partNameIdMap;
        }
        for (String partName1 : partNameIdMap1.keySet()) {
            Long partId1 = partNameIdMap1.get(partName1);
            if (null != partitionInfo.getSubPartDesc()) {
                partNameIdMap2 = partitionInfo.getSubPartDesc().getPartNameIdMap();
                // A sub desc without a name map adds nothing for its first-level partition, so
                // that partition is left out of the result.
                if (null == partNameIdMap2) {
                    partNameIdMap2 = Collections.emptyMap();
                }
                for (String partName2 : partNameIdMap2.keySet()) {
                    String comPartName = partName1 + "s" + partName2;
                    Long partId2 = partNameIdMap2.get(partName2);
                    Long partId = ObPartIdCalculator.generatePartId(partId1, partId2);
                    partNameIdMap.put(comPartName, partId);
                }
            } else {
                partNameIdMap.put(partName1, partId1);
            }
        }
        return partNameIdMap;
    }

    /**
     * Builds an entry from the replica rows. Table id, type, part and replica counts are
     * overwritten on each row, so the last row's values are the ones kept. Replicas whose address
     * cannot be built or that are invalid or repeated are dropped. Returns null unless the result
     * passes TableEntry.isValid.
     */
    private static TableEntry getTableEntryFromResultSet(TableEntryKey key, ResultSet rs) throws SQLException {
        TableEntry entry = new TableEntry();
        Long replicaNum = null;
        Long partitionNum = null;
        Long tableId = null;
        ObTableTypeEnum tableType = ObTableTypeEnum.USER_TABLE;
        Long schemaVersion = 0L;
        String ip = null;
        Long port = null;
        ObServerRole role = ObServerRole.INVALID_ROLE;
        ObReplicaType replicaType = ObReplicaType.INVALID;
        ReplicaLocation replica = null;
        // Three slots are only a starting capacity; the list grows for more replicas.
        List<ReplicaLocation> replicas = new ArrayList<ReplicaLocation>(3);

        boolean isTenantServer = key.getTableName().equals("__all_dummy");
        boolean hasRecord = false;
        while (rs.next()) {
            hasRecord = true;
            ip = rs.getString("svr_ip");
            port = rs.getLong("sql_port");
            role = ObServerRole.getRole(rs.getInt("role"));
            tableId = rs.getLong("table_id");
            Long tableTypeId = rs.getLong("table_type");
            if (null != tableTypeId) {
                tableType = ObTableTypeEnum.getEnumNameByIndex(tableTypeId.intValue());
            }
            replicaNum = rs.getLong("replica_num");
            partitionNum = rs.getLong("part_num");
            replicaType = ObReplicaType.getObReplicaType(rs.getInt("spare1"));
            if (!isTenantServer) {
                schemaVersion = rs.getLong("schema_version");
            }

            ObServerAddr serverAddr = buildServerAddr(ip, port, tableType);
            if (null != serverAddr) {
                replica = new ReplicaLocation();
                replica.setAddr(serverAddr);
                replica.setRole(role);
                replica.setReplicaType(replicaType);
                if (!replica.isValid()) {
                    logger.warn(String.format("replica is invalid, continue, replica=%s, key=%s",
                            replica, key));
                } else if (replicas.contains(replica)) {
                    logger.warn(String.format("replica is repeated, continue, replica=%s, key=%s, replicas=%s",
                            replica, key, replicas));
                } else {
                    replicas.add(replica);
                }
            }
        }

        entry.setClusterName(key.getClusterName());
        entry.setTableName(key.getTableName());
        entry.setDatabaseName(key.getDatabaseName());
        entry.setTenantName(key.getTenantName());

        entry.setTableId(tableId);
        entry.setTableType(tableType);
        if (!replicas.isEmpty()) {
            entry.setVirtualTableEntry(false);
            // A tenant entry is treated as one partition whose replica count is the number of
            // distinct valid replicas kept, not the replica_num column.
            if (isTenantServer) {
                entry.setPartitionNum(1L);
                entry.setReplicaNum((long) replicas.size());
                TenantLocation tenantLocation = new TenantLocation();
                tenantLocation.setReplicas(replicas);
                ObClusterResource cr = ObClusterResourcePool.getInstance().getClusterResource(key.getClusterName());
                if (null != cr) {
                    // The priority (LDC) order is set up only when the cluster resource exists;
                    // otherwise the location keeps no priority order and the log below says so.
                    tenantLocation.initPriorityLocation(cr.getCongestionManager(), key.getClusterName(), true);
                }
                entry.setTenantLocation(tenantLocation);
            } else {
                entry.setPartitionNum(partitionNum);
                entry.setReplicaNum(replicaNum);
                // A location is stored on the entry only when the table has exactly one partition.
                // For example, part_num 4 leaves it unset, because partition 0's replicas do not
                // describe the others.
                if (1 == partitionNum) {
                    PartitionLocation partition = new PartitionLocation();
                    partition.setReplicas(replicas);
                    partition.setSchemaVersion(schemaVersion);
                    entry.setPartitionLocation(partition);
                }
                entry.setSchemaVersion(schemaVersion);
            }
        } else {
            // Rows that produced no usable replica mark the entry as a virtual table, as distinct
            // from no rows at all.
            if (hasRecord) {
                entry.setVirtualTableEntry(true);
            } else {
                entry.setVirtualTableEntry(false);
            }
        }
        if (!entry.isValid()) {
            logger.info("fetch invalid table entry from remote " + entry);
            entry = null;
        } else if (isTenantServer) {
            if (entry.getTenantLocation().isPriorityLocationValid()) {
                logger.info(String.format("succ to init ldc, name=%s", entry.getEntryKey()));
            } else {
                logger.info(String.format("do not init ldc, name=%s", entry.getEntryKey()));
            }
        }
        return entry;
    }

    /**
     * Reads the partition info for the entry's table id and stores it on the entry in the finally
     * block. Any exception, including a parse failure, leaves the part info null, which the caller
     * checks before fetching bounds.
     */
    private static void fetchPartitionInfo(Connection connection, TableEntry tableEntry) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ObPartitionInfo info = null;
        try {
            pstmt = connection.prepareStatement(PROXY_PART_INFO_SQL);
            pstmt.setLong(1, tableEntry.getTableId());
            pstmt.setLong(2, Long.MAX_VALUE);
            rs = pstmt.executeQuery();
            info = parsePartitionInfo(rs);
            if (null != info) {
                logger.info("get part info from remote " + info);
            } else {
                logger.warn(String.format("fail to get part info from remote, tableEntry=%s", tableEntry));
            }
        } catch (Exception e) {
            logger.warn("fail to get part info from remote " + tableEntry, e);
        } finally {
            tableEntry.setPartInfo(info);
            if (null != rs) {
                rs.close();
            }
            if (null != pstmt) {
                pstmt.close();
            }
        }
    }

    /**
     * Builds partition info from the rows of PROXY_PART_INFO_SQL. Level and descs come from the
     * first row, and every row adds one partition key column. List descs get their column types
     * only after all rows are read, because those types depend on the full column list.
     */
    private static ObPartitionInfo parsePartitionInfo(ResultSet rs) throws SQLException {
        ObPartitionInfo info = new ObPartitionInfo();
        // with several part key columns, the part info is read from the first row only
        boolean isFirstRow = true;
        while (rs.next()) {
            if (isFirstRow) {
                isFirstRow = false;

                info.setLevel(ObPartitionLevel.getObPartitionLevel(rs.getLong("part_level")));

                // Level one and level two both build the first-level desc; only level two also
                // builds the sub desc below.
                if (info.getLevel().getIndex() >= ObPartitionLevel.LEVEL_ONE.getIndex()) {
                    ObPartDesc partDesc = buildPartDesc(ObPartitionLevel.LEVEL_ONE, rs);
                    if (null == partDesc) {
                        logger.warn("fail to build first part");
                    } else {
                        info.setFirstPartDesc(partDesc);
                    }
                }

                if (info.getLevel().getIndex() == ObPartitionLevel.LEVEL_TWO.getIndex()) {
                    ObPartDesc partDesc = buildPartDesc(ObPartitionLevel.LEVEL_TWO, rs);
                    if (null == partDesc) {
                        logger.warn("fail to build sub part");
                    } else {
                        info.setSubPartDesc(partDesc);
                    }
                }
            }

            ObPartitionKeyColumn column = new ObPartitionKeyColumn();
            column.setName(rs.getString("part_key_name"));
            column.setColumnIndex(rs.getInt("part_key_idx"));
            column.setType(ObObjType.getObObjType(rs.getLong("part_key_type")));
            ObCollationType collationType = ObCollationType.getObCollationType(rs.getLong("spare1"));
            // An unknown collation falls back to utf8mb4_general_ci, so each key column always
            // carries a usable collation.
            if (collationType == ObCollationType.CS_TYPE_INVALID) {
                collationType = ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI;
            }
            column.setCollationType(collationType);

            String defaultValue = rs.getString("part_key_extra");
            // A non-empty part_key_extra holds the column's generating expression. Backticks are
            // removed before parsing, and the columns it refers to are recorded on the info.
            if (!defaultValue.isEmpty()) {
                SQLExpr sqlExpr = SQLUtils.toSQLExpr(defaultValue.replaceAll("`", ""));
                column.setExpr(sqlExpr);
                // is a generate column
                ObRefColumnVisitor columnRefVisitor = new ObRefColumnVisitor();
                sqlExpr.accept(columnRefVisitor);
                info.addRefColumns(columnRefVisitor.getRefColumns());
            }

            info.addColumn(column);
        }

        // set type info for list partition after get all cols
        List<ObObjType> listPartTypes = null;
        List<ObObjType> subListPartTypes = null;
        // A list desc that was not built, or a first desc that is not a list, leaves its type list
        // null. setPartDescProperty never reads that null, because it only sets types on list
        // descs.
        if (null != info.getFirstPartDesc() && info.getFirstPartDesc().getPartFuncType().isListPart()) {
            listPartTypes = getListPartTypes(info.getPartColumns(), info.getFirstPartDesc());
        }
        if (null != info.getSubPartDesc() && info.getSubPartDesc().getPartFuncType().isListPart()) {
            subListPartTypes = getListPartTypes(info.getPartColumns(), info.getSubPartDesc());
        }

        setPartDescProperty(info.getFirstPartDesc(), info.getPartColumns(), listPartTypes);
        setPartDescProperty(info.getSubPartDesc(), info.getPartColumns(), subListPartTypes);

        return info;
    }

    /**
     * Picks the types of the key columns named in the part expression, in expression order and
     * matched case-insensitively. For example, expression "c2,c1" with columns c1 INT and c2
     * VARCHAR gives [VARCHAR, INT]. A name matching no column adds nothing.
     */
    private static List<ObObjType> getListPartTypes(List<ObPartitionKeyColumn> partitionKeyColumns,
                                             ObPartDesc partDesc) {
        List<ObObjType> listPartTypes = new ArrayList<ObObjType>();
        String[] partColumns = partDesc.getPartExpr().split(",");
        for (String partColName : partColumns) {
            for (ObPartitionKeyColumn keyColumn : partitionKeyColumns) {
                if (partColName.equalsIgnoreCase(keyColumn.getName())) {
                    listPartTypes.add(keyColumn.getType());
                }
            }
        }
        return listPartTypes;
    }

    /**
     * Key descs receive all partition key columns and list descs their value types; range and hash
     * descs are left as they are. A null desc is ignored, which covers a missing sub level.
     */
    private static void setPartDescProperty(ObPartDesc partDesc, List<ObPartitionKeyColumn> partColumns, List<ObObjType> listPartTypes) {
        ObPartFuncType obPartFuncType = null;
        if (null != partDesc) {
            obPartFuncType = partDesc.getPartFuncType();
            if (obPartFuncType.isKeyPart()) {
                ((ObKeyPartDesc)partDesc).setPartColumns(partColumns);
            } else if (obPartFuncType.isListPart()) {
                ((ObListPartDesc)partDesc).setTypes(listPartTypes);
            }
        }
    }

    /**
     * Names follow the "p" plus index pattern. For example, partNum 3 gives {p0:0, p1:1, p2:2},
     * and 0 gives an empty map.
     */
    private static Map<String, Long> buildDefaultPartNameIdMap(int partNum) {
        Map<String, Long> partNameIdMap = new HashMap<String, Long>();
        for (int i = 0; i < partNum; i++) {
            partNameIdMap.put("p" + i, (long)i);
        }
        return partNameIdMap;
    }

    /**
     * Reads the first-level columns, or their "sub_" prefixed counterparts for level two, from the
     * current row. Backticks are removed from the part expression. Returns null for a part type it
     * does not handle, which the caller logs.
     */
    private static ObPartDesc buildPartDesc(ObPartitionLevel level, ResultSet rs) throws SQLException {
        ObPartDesc partDesc = null;
        String partLevelPrefix = (level == ObPartitionLevel.LEVEL_TWO) ?  "sub_" : "";
        ObPartFuncType partType = ObPartFuncType.getObPartFuncType(rs.getLong(partLevelPrefix + "part_type"));
        String partExpr = rs.getString(partLevelPrefix + "part_expr");
        partExpr = partExpr.replace("`", "");
        if (partType.isRangePart()) {
            ObRangePartDesc rangeDesc = new ObRangePartDesc();
            rangeDesc.setPartFuncType(partType);
            rangeDesc.setPartExpr(partExpr);

            ArrayList<ObObjType> types = new ArrayList<ObObjType>(1);
            String objTypesStr = rs.getString(partLevelPrefix + "part_range_type");
            // part_range_type is a comma-separated list of numeric type ids, one per range column;
            // for example, two ids give two types.
            for (String typeStr : objTypesStr.split(",")) {
                types.add(ObObjType.getObObjType(Long.valueOf(typeStr)));
            }

            rangeDesc.setTypes(types);

            partDesc = rangeDesc;
        } else if (partType.isHashPart()) {
            ObHashPartDesc hashDesc = new ObHashPartDesc();
            hashDesc.setPartExpr(partExpr);
            hashDesc.setPartFuncType(partType);
            // Hash and key descs get their partition count and space here. Their part names are
            // generated, because these part types have no bounds rows to read names from.
            hashDesc.setPartNum(rs.getInt(partLevelPrefix + "part_num"));
            hashDesc.setPartSpace(rs.getInt(partLevelPrefix + "part_space"));
            Map<String, Long> partNameIdMap = buildDefaultPartNameIdMap(hashDesc.getPartNum());
            hashDesc.setPartNameIdMap(partNameIdMap);

            partDesc = hashDesc;
        } else if (partType.isKeyPart()) {
            ObKeyPartDesc keyPartDesc = new ObKeyPartDesc();
            keyPartDesc.setPartFuncType(partType);
            keyPartDesc.setPartExpr(partExpr);
            keyPartDesc.setPartNum(rs.getInt(partLevelPrefix + "part_num"));
            keyPartDesc.setPartSpace(rs.getInt(partLevelPrefix + "part_space"));
            Map<String, Long> partNameIdMap = buildDefaultPartNameIdMap(keyPartDesc.getPartNum());
            keyPartDesc.setPartNameIdMap(partNameIdMap);
            partDesc = keyPartDesc;
        } else if (partType.isListPart()) {
            ObListPartDesc listPartDesc = new ObListPartDesc();
            listPartDesc.setPartFuncType(partType);
            listPartDesc.setPartExpr(partExpr);
            // Types and value sets are filled in later, by setPartDescProperty and fetchFirstPart
            // or fetchSubPart.
            partDesc = listPartDesc;
        } else {
            logger.info(String.format("not supported part type, type = %s", partType));
        }

        return partDesc;
    }

    /**
     * Loads the bounds (range) or value sets (list) of the first-level partitions into the desc
     * that fetchPartitionInfo already stored. Parse errors are caught and logged, so the desc then
     * keeps no bounds or sets and the entry is still returned.
     */
    private static void fetchFirstPart(Connection connection,
                                                          TableEntry tableEntry, ObPartFuncType obPartFuncType) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = connection.prepareStatement(PROXY_FIRST_PARTITION_SQL);
            pstmt.setLong(1, tableEntry.getTableId());
            // No practical row cap, so every partition's bound is read.
            pstmt.setInt(2, Integer.MAX_VALUE);
            rs = pstmt.executeQuery();

            if (obPartFuncType.isRangePart()) {
                ArrayList<ObComparableKV<ObPartitionKey, Long>> bounds = parseFirstPartRange(rs, tableEntry);
                if (null != bounds) {
                    ((ObRangePartDesc) tableEntry.getPartInfo().getFirstPartDesc()).setBounds(bounds);
                    logger.info(String.format("success to get first ranges from remote, bounds=%s", bounds));
                } else {
                    logger.error(String.format("fail to get first ranges from remote, tableEntry=%s", tableEntry));
                }
            } else if (obPartFuncType.isListPart()) {
                Map<ObPartitionKey, Long> sets = parseFirstPartSets(rs, tableEntry);
                if (null != sets) {
                    ((ObListPartDesc) tableEntry.getPartInfo().getFirstPartDesc()).setSets(sets);
                    logger.info(String.format("success to get first list sets from remote, sets=%s", sets));
                } else {
                    logger.error(String.format("fail to get first list sets from remote, tableEntry=%s", tableEntry));
                }
            }
        } catch (Exception e) {
            logger.warn(String.format("fail to get first ranges from remote, tableEntry=%s", tableEntry), e);
        } finally {
            if (null != rs) {
                rs.close();
            }
            if (null != pstmt) {
                pstmt.close();
            }
        }
    }

    /**
     * Loads the sub-level bounds or value sets in the same way as fetchFirstPart, from the rows
     * stored under TEMPLATE_PART_ID.
     */
    private static void fetchSubPart(Connection connection,
                                                                  TableEntry tableEntry, ObPartFuncType subPartFuncType) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = connection.prepareStatement(PROXY_SUB_PARTITION_SQL);
            pstmt.setLong(1, tableEntry.getTableId());
            pstmt.setLong(2, TEMPLATE_PART_ID);
            pstmt.setInt(3, Integer.MAX_VALUE);
            rs = pstmt.executeQuery();

            if (subPartFuncType.isRangePart()) {
                ArrayList<ObComparableKV<ObPartitionKey, Long>> bounds = parseSubPartRange(rs, tableEntry);
                if (null != bounds) {
                    ((ObRangePartDesc) tableEntry.getPartInfo().getSubPartDesc()).setBounds(bounds);
                    logger.info(String.format("success to get sub ranges from remote, bounds=%s", bounds));
                } else {
                    logger.error(String.format("fail to get sub ranges from remote, tableEntry=%s", tableEntry));
                }
            } else if (subPartFuncType.isListPart()) {
                Map<ObPartitionKey, Long> sets = parseSubPartSets(rs, tableEntry);
                if (null != sets) {
                    ((ObListPartDesc) tableEntry.getPartInfo().getSubPartDesc()).setSets(sets);
                    logger.info(String.format("success to get sub list sets from remote, sets=%s", sets));
                } else {
                    logger.error(String.format("fail to get sub list sets from remote, tableEntry=%s", tableEntry));
                }
            }
        } catch (Exception e) {
            logger.warn(String.format("fail to get sub ranges from remote, tableEntry=%s", tableEntry), e);
        } finally {
            if (null != rs) {
                rs.close();
            }
            if (null != pstmt) {
                pstmt.close();
            }
        }
    }

    /**
     * Maps each listed value to its partition id and records each part name, lower-cased, on the
     * desc. For example, "(1,2)" becomes "1,2" and maps both 1 and 2 to the row's id.
     * "(1,2),(3,4)" becomes "1,2),(3,4" and is split at "),(" into the tuples "1,2" and "3,4". The
     * name map is set only after every row parses.
     */
    private static Map<ObPartitionKey, Long> parseListPartSets(ResultSet rs, TableEntry tableEntry, boolean isSubPart) throws SQLException {
        String partIdColumnName = "part_id";
        ObPartDesc partDesc = tableEntry.getPartInfo().getFirstPartDesc();

        if (isSubPart) {
            partIdColumnName = "sub_part_id";
            partDesc = tableEntry.getPartInfo().getSubPartDesc();
        }

        List<ObObjType> types = ((ObListPartDesc) partDesc).getTypes();
        Map<ObPartitionKey, Long> sets = new HashMap<ObPartitionKey, Long>();
        Map<String, Long> partNameIdMap = new HashMap<String, Long>();
        while (rs.next()) {
            String setsStr = rs.getString("high_bound_val");
            setsStr = null == setsStr ? "" : setsStr.trim();
            // (v1,v2,v3)
            if (setsStr.length() < 2) {
                String errorMsg = String.format("high_bound_val value is error, high_bound_val=%s, tableEntry=%s",
                        setsStr, tableEntry.toString());
                logger.error(errorMsg);
                throw new SQLException(errorMsg);
            }
            if (setsStr.startsWith("(") && setsStr.endsWith(")")) {
                setsStr = setsStr.substring(1, setsStr.length() - 1);
            }

            String[] setArray = null;
            if (setsStr.contains("),(")) {
                setArray = setsStr.split("\\),\\(");
            } else {
                setArray = setsStr.split(",");
            }

            ObPartitionKey key = null;
            Long partId = null;
            String partName = null;
            for (String set : setArray) {
                // The "default" entry maps to the shared DEFAULT_PART_KEY, which catches values
                // not listed by other partitions.
                if ("default".equalsIgnoreCase(set)) {
                    key = ObPartDesc.DEFAULT_PART_KEY;
                } else {
                    key = ObPartitionKey.getObPartitionKey(types, set);
                }
                partId = rs.getLong(partIdColumnName);
                partName = rs.getString("part_name");
                // A value repeated in a later row overwrites the earlier mapping.
                sets.put(key, partId);
                partNameIdMap.put(partName.toLowerCase(), partId);
            }
        }
        partDesc.setPartNameIdMap(partNameIdMap);
        return sets;
    }


    private static Map<ObPartitionKey, Long> parseFirstPartSets(ResultSet rs, TableEntry tableEntry) throws SQLException {
        return parseListPartSets(rs, tableEntry, false);
    }


    /**
     * Builds (high bound, part id) pairs for range routing and records each part name,
     * lower-cased, on the desc. Rows arrive in no set order, so the pairs are sorted before being
     * returned.
     */
    private static ArrayList<ObComparableKV<ObPartitionKey, Long>> parseRangePart(ResultSet rs, TableEntry tableEntry, boolean isSubPart) throws SQLException {
        String partIdColumnName = "part_id";
        ObPartDesc partDesc = tableEntry.getPartInfo().getFirstPartDesc();

        if (isSubPart) {
            partIdColumnName = "sub_part_id";
            partDesc = tableEntry.getPartInfo().getSubPartDesc();
        }

        ArrayList<ObObjType> types = ((ObRangePartDesc) partDesc).getTypes();
        ArrayList<ObComparableKV<ObPartitionKey, Long>> bounds = new ArrayList<ObComparableKV<ObPartitionKey, Long>>();
        Map<String, Long> partNameIdMap = new HashMap<String, Long>();
        while (rs.next()) {
            ObPartitionKey key = ObPartitionKey.getObPartitionKey(types, rs.getString("high_bound_val"));
            Long partId = rs.getLong(partIdColumnName);
            String partName = rs.getString("part_name");
            bounds.add(new ObComparableKV<ObPartitionKey, Long>(key, partId));
            partNameIdMap.put(partName.toLowerCase(), partId);
        }
        partDesc.setPartNameIdMap(partNameIdMap);
        // Sorting uses ObComparableKV's own ordering, so the bounds come back in that order
        // whatever order the rows arrived in.
        Collections.sort(bounds);
        return bounds;
    }

    private static ArrayList<ObComparableKV<ObPartitionKey, Long>> parseFirstPartRange(ResultSet rs, TableEntry tableEntry)
            throws SQLException {
        return parseRangePart(rs, tableEntry, false);
    }

    private static ArrayList<ObComparableKV<ObPartitionKey, Long>> parseSubPartRange(ResultSet rs, TableEntry tableEntry)
            throws SQLException {
        return parseRangePart(rs, tableEntry, true);
    }

    private static Map<ObPartitionKey, Long> parseSubPartSets(ResultSet rs, TableEntry tableEntry) throws SQLException {
        return parseListPartSets(rs, tableEntry, true);
    }

    /**
     * Fetches the replicas of one partition through a pooled proxyro connection. Query errors are
     * logged and give null. Once the query runs, the result is never null, though it may hold no
     * replicas.
     */
    public static PartitionLocation getPartitionLocationFromRemote(TableEntryKey key, Long partId)
            throws SQLException {
        ObClusterResource cr = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        PartitionLocation partitionLocation = null;

        try {
            cr = ObClusterResourcePool.getInstance().getClusterResource(key.getClusterName());
            if (null != cr) {
                connection = cr.acquireProxyroConnection();
            }
            if (null == connection) {
                logger.warn(String.format("can not get proxyro connection, cr=%s, connection=%s",
                        cr, connection));
                throw new GetConnectionTimeoutException(String.format("can not get proxyro connection, " +
                        "cr=%s, connection=%s", cr, connection));
            } else {
                pstmt = connection.prepareStatement(PROXY_PLAIN_SCHEMA_SQL);
                pstmt.setString(1, key.getTenantName());
                pstmt.setString(2, key.getDatabaseName());
                pstmt.setString(3, key.getTableName());
                // The caller's part id takes the partition_id slot that the entry lookup fills
                // with 0.
                pstmt.setLong(4, partId);
                pstmt.setLong(5, Long.MAX_VALUE);

                rs = pstmt.executeQuery();

                partitionLocation = getReplicaLocationFromResultSet(key, rs);

                if (null != partitionLocation) {
                    logger.info(String.format("get partition entry from remote, entryKey = %s, partId = %d, " +
                            "location = %s", key, partId, partitionLocation));
                } else {
                    logger.info(String.format("fail to get partition entry from remote, entryKey = %s, partId = %d",
                            key, partId));
                }
            }
        } catch (SQLException e) {
            logger.warn(String.format("fail to get partition entry from remote, entryKey = %s, partId = %d, cause=%s",
                    key, partId, e.getCause()), e);
        } finally {
            // The nested finally returns the connection to the pool even if closing the result set
            // or statement throws.
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != pstmt) {
                    pstmt.close();
                }
            } finally {
                if (null != cr) {
                    cr.releaseProxyroConnection(connection);
                }
            }
        }
        return partitionLocation;
    }

    /**
     * Gathers the valid replicas of one partition. The schema version is taken from the last row,
     * and stays 0 when there are no rows.
     */
    private static PartitionLocation getReplicaLocationFromResultSet(TableEntryKey key, ResultSet rs)
            throws SQLException {
        String ip = null;
        Long port = null;
        ObServerRole role = ObServerRole.INVALID_ROLE;
        ObReplicaType replicaType = ObReplicaType.INVALID;
        ReplicaLocation replica = null;
        PartitionLocation partitionLocation = new PartitionLocation();
        long schemaVersion = 0;
        while (rs.next()) {
            ip = rs.getString("svr_ip");
            port = rs.getLong("sql_port");
            role = ObServerRole.getRole(rs.getInt("role"));
            schemaVersion = rs.getLong("schema_version");
            replicaType = ObReplicaType.getObReplicaType(rs.getInt("spare1"));
            replica = new ReplicaLocation();
            // Unlike the entry path, this builds the address directly rather than through
            // buildServerAddr.
            replica.setAddr(new ObServerAddr(ip, port));
            replica.setRole(role);
            replica.setReplicaType(replicaType);
            if (!replica.isValid()) {
                logger.warn(String.format("replica is invalid, continue, replica=%s, key=%s",
                        replica, key));
            } else {
                partitionLocation.addReplica(replica);
            }
        }
        partitionLocation.setSchemaVersion(schemaVersion);

        return partitionLocation;
    }

    private static ObServerAddr buildServerAddr(String ip, Long port, ObTableTypeEnum tableType) {
        ObServerAddr serverAddr = null;
        try {
            serverAddr = new ObServerAddr(ip, port);
        } catch (IllegalArgumentException e) {
            String log = String.format("ip or port is invalid, ip = %s, port = %s, tableType = %s",
                    ip, port, tableType);
            if (isVirtualAddr(ip, port)) {
                logger.info(log);
            } else {
                logger.error(log);
            }
        }
        return serverAddr;
    }

    private static boolean isVirtualAddr(String ip, Long port) {
        return "0.0.0.0".equals(ip.trim()) && 0 == port;
    }
}
