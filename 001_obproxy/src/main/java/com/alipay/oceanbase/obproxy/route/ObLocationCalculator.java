/*
 * Works out which replicas can serve a statement: it computes a partition id for each table the
 * statement touches and keeps only the replicas that every table has in common, matched by server
 * address. The SQL constructor only builds calculators for DML statements. It looks up each
 * referenced table in the global table cache and creates one ObPartIdCalculator per table it
 * finds. calculate and calculateByPartitionName always reset replicaLocations and
 * partitionEntryKeys first; calculateBySimplePartInfo resets them only for a valid, non-null route
 * info. Every computed partition id then goes through intersectReplicaLocations, and getLeader,
 * getFollower and getReplicaLocations read whatever the last calculation left.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.analyzer.ObBasicStmtVisitor;
import com.alipay.oceanbase.obproxy.analyzer.ObPartExprVisitor;
import com.alipay.oceanbase.obproxy.analyzer.ObPartIdCalculator;
import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.cache.ObTableCache;
import com.alipay.oceanbase.obproxy.data.ObServerRole;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.alipay.oceanbase.obproxy.data.expr.ObPartColumnExpr;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionInfo;
import com.alipay.oceanbase.obproxy.data.partition.ObSimpleRouteInfo;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.util.ObPair;

import java.util.ArrayList;
import java.util.List;

public class ObLocationCalculator {
    private static final Log                    logger              = LogFactory
                                                                        .getLog("commonLogger");
    /**
     * One calculator per table found in the cache, in the visitor's table order; it stays empty
     * for non-DML statements and for the other two constructors, so calculate then returns null.
     */
    private ArrayList<ObPartIdCalculator>       calculators         = new ArrayList<ObPartIdCalculator>(
                                                                        2);

    /**
     * Rebuilt by each calculation with one key per partition of a non-virtual table; the first key
     * feeds getFirstTableEntry and getFirstPartId.
     */
    private ArrayList<ObPartitionEntryKey>      partitionEntryKeys  = new ArrayList<ObPartitionEntryKey>(
                                                                        2);

    /**
     * Null means no restriction yet: intersect returns the other list unchanged, so the first
     * table's replicas are taken as they are.
     */
    private List<ReplicaLocation>               replicaLocations    = null;

    private SqlParser                           parser              = null;

    /**
     * These empty defaults are overwritten only by the SQL constructor; the values build cache
     * keys and appear in toString.
     */
    private String                              clusterName         = "";
    private String                              tenantName          = "";
    private String                              dbName              = "";

    public ObLocationCalculator(String clusterName, String tenantName, String dbName,
                                SqlParser parser) {
        this.clusterName = clusterName;
        this.tenantName = tenantName;
        this.dbName = dbName;
        this.parser = parser;
        if (this.parser.getVisitor().isDMLStmt()) {
            buildCalculator();
        }
    }

    /**
     * Pins one table at partition id 0 with all its replicas and builds no calculators, so a later
     * calculate call clears this state and returns null.
     */
    public ObLocationCalculator(TableEntry entry) {
        this.partitionEntryKeys.add(new ObPartitionEntryKey(entry, 0L));
        this.replicaLocations = entry.getReplicas();
    }

    public ObLocationCalculator() {
    }

    public ArrayList<ObPartitionEntryKey> getPartitionEntryKeys() {
        return partitionEntryKeys;
    }

    /**
     * Returns null when nothing was recorded, for example before any calculation or when every
     * table was virtual; getFirstPartId follows the same rule.
     */
    public TableEntry getFirstTableEntry() {
        return partitionEntryKeys.size() > 0 ? partitionEntryKeys.get(0).tableEntry : null;
    }

    public Long getFirstPartId() {
        return partitionEntryKeys.size() > 0 ? partitionEntryKeys.get(0).partId : null;

    }

    /**
     * Resolves the statement's tables to cached entries and builds their calculators; the
     * calculators share one expression visitor.
     */
    private void buildCalculator() {
        ObTableCache tableCache = ObTableCache.getGlobalTableCache();
        ObBasicStmtVisitor visitor = parser.getVisitor();

        ArrayList<ObPair<String, String>> dbTableNames = visitor.getObDbTableNames();
        ArrayList<ObPartColumnExpr> columnExprs = null;
        ArrayList<TableEntry> entries = new ArrayList<TableEntry>(dbTableNames.size());
        boolean hasPartitionTable = false;
        for (ObPair<String, String> dbTableName : dbTableNames) {

            String dbName = dbTableName.first;

            // An empty schema qualifier falls back to the dbName given to the constructor.
            if (dbName.equals("")) {
                dbName = this.dbName;
            }

            // ignore the dummy table.
            TableEntryKey entryKey = new TableEntryKey(this.clusterName, this.tenantName, dbName,
                dbTableName.second);
            if (entryKey.isAllDummy()) {
                continue;
            }

            TableEntry entry = tableCache.getTableEntry(entryKey);

            // Tables missing from the cache are dropped without a warning, so they take no part in
            // routing.
            if (entry != null) {
                if (entry.getPartInfo() != null) {
                    hasPartitionTable = true;
                }
                entries.add(entry);
            }
        }

        ObPartExprVisitor obPartExprVisitor = new ObPartExprVisitor();
        // The visitor only receives table entries and walks the statement when at least one found
        // table has partition info; otherwise every calculator gets a visitor that has not run.
        if (hasPartitionTable) {
            for (TableEntry entry : entries) {
                obPartExprVisitor.addTableEntry(entry);
            }
            // Only the first statement of the parsed SQL is visited.
            parser.getFirstStatement().accept(obPartExprVisitor);
        }
        for (TableEntry entry : entries) {
            calculators.add(new ObPartIdCalculator(entry, obPartExprVisitor));
        }

    }

    /*
     * calculate ReplicaLocation by ObSimpleRouteInfo
     */
    public Long calculateBySimplePartInfo(ObSimpleRouteInfo simpleRouteInfo) {
        // Returns the partition id for the table named in simpleRouteInfo, or null. A null
        // argument returns null and leaves earlier state untouched; an invalid one only logs a
        // warning and does the same. On success, exactly one partition is intersected and
        // recorded.
        Long partId = null;
        if (null != simpleRouteInfo) {
            if (simpleRouteInfo.isValid()) {
                replicaLocations = null;
                partitionEntryKeys.clear();

                ObPartIdCalculator targetCalculator = null;
                // Table names match case-insensitively, and the first matching calculator wins.
                for (ObPartIdCalculator calculator : calculators) {
                    if (simpleRouteInfo.getTableName().equalsIgnoreCase(
                        calculator.getTableEntry().getTableName())) {
                        targetCalculator = calculator;
                        break;
                    }
                }

                // State was already cleared here, so after this early return getLeader returns
                // null and getFollower returns an empty list.
                if (null == targetCalculator) {
                    logger.warn(String.format(
                        "can't find calculator by tableName, simpleRouteInfo=%s", simpleRouteInfo));
                    return partId;
                }

                ObPartitionInfo partitionInfo = targetCalculator.getTableEntry().getPartInfo();

                // currently just support one-level partition table
                if (null == partitionInfo || null == partitionInfo.getFirstPartDesc()
                    || null != partitionInfo.getSubPartDesc()) {
                    logger.warn(String.format("not supported for this table partition, tableEntry=%s",
                        targetCalculator.getTableEntry()));
                    return partId;
                }

                partId = partitionInfo.getFirstPartDesc().getPartId(simpleRouteInfo.getPartKey());
                if (null != partId) {
                    intersectReplicaLocations(targetCalculator, partId);
                } else {
                    logger.warn(String
                        .format("the partId computed by simple route info is null, simpleRouteInfo=%s",
                            simpleRouteInfo));
                    return partId;
                }
            } else {
                logger.warn(String.format("simple route info is invalid, simpleRouteInfo=%s",
                    simpleRouteInfo));
            }
        }
        return partId;
    }

    /*
     * calculate replica locations by partition name list
     * 
     * @return replica list that is intersected
     */
    public List<ReplicaLocation> calculateByPartitionName() {
        // Every partition name of every table is resolved and intersected in turn. A table listing
        // two names adds two keys and narrows the result twice, and a table with no names adds
        // nothing.
        replicaLocations = null;
        partitionEntryKeys.clear();
        for (ObPartIdCalculator calculator : calculators) {
            List<String> parts = calculator.getPartNames();
            for (String partName : parts) {
                Long partId = calculator.calculatePartIdByPartName(partName);
                intersectReplicaLocations(calculator, partId);

            }

        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("calculateByPartitionName, replicas = %s", replicaLocations));
        }
        return replicaLocations;
    }

    /*
     * calculate replica locations
     * 
     * @param arguments the list of arguments
     * 
     * @return replica list that is intersected
     */
    public List<ReplicaLocation> calculate(List<Object> arguments) {
        replicaLocations = null;
        partitionEntryKeys.clear();
        // The flag passed to calculatePartId is true only when exactly one table was resolved, and
        // false for zero or several.
        boolean canUseRandomId = calculators.size() == 1; // only 1 calculator
        for (ObPartIdCalculator calculator : calculators) {
            Long partId = calculator.calculatePartId(arguments, canUseRandomId);
            intersectReplicaLocations(calculator, partId);

        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("replicas = %s", replicaLocations));
        }
        return replicaLocations;
    }

    /**
     * Virtual table entries are skipped completely: they neither narrow the replicas nor add a
     * key. The recorded key holds that partition's own replicas as they were before the
     * intersection.
     */
    private void intersectReplicaLocations(ObPartIdCalculator calculator, Long partId) {
        List<ReplicaLocation> tmpReplicas = null;
        if (!calculator.getTableEntry().isVirtualTableEntry()) {
            tmpReplicas = calculator.getTableEntry().getReplicas(partId);
            replicaLocations = intersect(replicaLocations, tmpReplicas);
            ObPartitionEntryKey entryKey = new ObPartitionEntryKey(calculator.getTableEntry(),
                partId, tmpReplicas);
            partitionEntryKeys.add(entryKey);
        }

    }

    /**
     * Returns the first LEADER in the intersected list. Because intersect keeps a leader only
     * where both lists mark that address as leader, a two-table join can have none. Example: A =
     * {s1 leader, s2 follower} and B = {s1 follower, s2 leader} give {s1 follower, s2 follower},
     * so this returns null.
     */
    public ReplicaLocation getLeader() {
        if (replicaLocations == null) {
            return null;
        }
        for (ReplicaLocation replicaLocation : replicaLocations) {
            if (replicaLocation.getRole() == ObServerRole.LEADER) {
                return replicaLocation;
            }
        }

        return null;
    }

    /**
     * Always returns a new list, which is empty when nothing has been calculated.
     */
    public List<ReplicaLocation> getFollower() {
        List<ReplicaLocation> replicaLocations = new ArrayList<ReplicaLocation>();
        if (null != this.replicaLocations) {
            for (ReplicaLocation replicaLocation : this.replicaLocations) {
                if (replicaLocation.getRole() != ObServerRole.LEADER) {
                    replicaLocations.add(replicaLocation);
                }
            }
        }
        return replicaLocations;
    }

    /**
     * May be null when no calculation ran or no table produced replicas.
     */
    public List<ReplicaLocation> getReplicaLocations() {
        return replicaLocations;
    }

    /**
     * A null side returns the other list as it is. Otherwise the method scans the shorter list
     * and, for each replica, takes the first replica in the longer list with an equal address. The
     * result follows the shorter list's order and can hold duplicates if that list repeats an
     * address.
     */
    private List<ReplicaLocation> intersect(List<ReplicaLocation> list1, List<ReplicaLocation> list2) {
        if (list1 == null) {
            return list2;
        }
        if (list2 == null) {
            return list1;
        }

        // On equal sizes list1 stays the short list, so the accumulated replicas set the order.
        List<ReplicaLocation> smallList = list1;
        List<ReplicaLocation> largeList = list2;

        if (list1.size() > list2.size()) {
            smallList = list2;
            largeList = list1;
        }

        List<ReplicaLocation> replicas = new ArrayList<ReplicaLocation>(smallList.size());

        for (ReplicaLocation replica1 : smallList) {
            for (ReplicaLocation replica2 : largeList) {
                if (replica1.getAddr().equals(replica2.getAddr())) {
                    // take the other list's replica when this one is the leader
                    if (replica1.getRole() == ObServerRole.LEADER) {
                        replicas.add(replica2);
                    } else {
                        replicas.add(replica1);
                    }
                    break;
                }
            }

        }

        return replicas;

    }

    /**
     * Lists each recorded partition key; every entry ends with a comma, including the last.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ObLocationCalculator [clusterName=").append(clusterName)
            .append(", tenantName=").append(tenantName).append(", dbName=").append(dbName)
            .append(", intersectReplicas=").append(replicaLocations).append(", partitionKeys={");
        for (ObPartitionEntryKey key : getPartitionEntryKeys()) {
            builder.append("[tableEntry=")
                .append(null == key.tableEntry ? null : key.tableEntry.toSimpleString())
                .append(", partId=").append(key.partId).append(", partitionReplicas=")
                .append(key.partitionReplicas).append("],");
        }
        builder.append("}]");
        return builder.toString();
    }
}
