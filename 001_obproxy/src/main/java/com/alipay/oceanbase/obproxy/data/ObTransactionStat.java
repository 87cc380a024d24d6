/*
 * Holds one transaction's timing and count figures, labelled in microseconds, as plain long fields
 * with no locking. Begin times, last-statement end times, transaction time, alive time and
 * group-connection create/close times are overwritten through setters. The total* figures grow
 * through add methods that callers invoke as each step finishes. reset() zeroes the figures so one
 * instance can serve the next transaction. toString() renders the absolute timestamps through
 * TimeUtils and every total as a raw number.
 */
package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.util.TimeUtils;

public class ObTransactionStat {
    /**
     * Set only through setTransAbsoluteBornTimeUs and the one field reset() leaves untouched, so
     * it keeps its value across transactions that reuse this object.
     */
    private long transAbsoluteBornTimeUs    = 0;
    /* 事务开始时刻的时间（日志打印） */
    private long transAbsoluteBeginTimeUS   = 0;
    /**
     * Absolute end of the last statement; toString formats it through TimeUtils beside the born
     * and begin times.
     */
    private long lastStmtAbsoluteEndTimeUS  = 0;
    /**
     * transBeginTimeUS and lastStmtEndTimeUS have setters and getters but never appear in
     * toString, and this class derives nothing from them.
     */
    private long transBeginTimeUS           = 0;
    private long lastStmtEndTimeUS          = 0;
    /**
     * Each total below starts at zero and changes only by adding the caller's argument, so e.g.
     * two statements parsed in 120 and 80 us leave 200 here; a negative argument lowers the sum.
     */
    private long totalParseTimeUS           = 0;
    private long totalPlLookupTimeUS        = 0;
    private long totalCreateRouterTimeUS    = 0;
    private long totalCalculatePartIdTimeUS = 0;
    /**
     * A count of retries rather than a time, added per call, so one call may record several
     * retries at once.
     */
    private long totalRetryCount            = 0;

    private long totalGetAvailServerTimeUS  = 0;

    private long totalRetryGetReplicaTimeUS = 0;
    private long totalCongestionLookupTimeUS = 0;
    private long totalGetConnectionTimeUS   = 0;
    private long totalSyncDatabaseTimeUS    = 0;
    private long totalSyncSessionVarsTimeUS = 0;
    private long totalSyncTxReadOnlyTimeUS  = 0;
    private long totalSyncAutocommitTimeUS  = 0;
    private long totalSyncLocalInfoTimeUS   = 0;

    private long totalStmtExecuteTimeUS      = 0;
    private long totalApiExecuteTimeUS      = 0;
    /**
     * Counts statements rather than microseconds and is printed as stmtCount.
     */
    private long totalStmtCount             = 0;
    private long totalQueryTimeUS           = 0;
    private long totalIdleTimeUS            = 0;
    private long totalPrepareSendTimeUS     = 0;
    private long totalHandleAfterExecutedTimeUS = 0;

    /**
     * Replaced, not summed, by their setters, so a second set discards the first value.
     */
    private long createObGroupConnectionTimeUS = 0;
    private long closeObGroupConnectionTimeUS = 0;

    /**
     * Both are overwritten by setters rather than accumulated like the totals above them.
     */
    private long transTimeUS                = 0;
    private long totalAliveTimeUS           = 0;

    public long getTransAbsoluteBeginTimeUS() {
        return transAbsoluteBeginTimeUS;
    }

    public void setTransAbsoluteBeginTimeUS(long transBeginTimeUS) {
        this.transAbsoluteBeginTimeUS = transBeginTimeUS;
    }

    public long getTransBeginTimeUS() {
        return transBeginTimeUS;
    }

    public void setTransBeginTimeUS(long transBeginTimeUS) {
        this.transBeginTimeUS = transBeginTimeUS;
    }

    /**
     * Must run before reusing the object for another transaction, or every total carries over: a
     * previous parse total of 200 plus a new 50 would read 250. Every field except
     * transAbsoluteBornTimeUs returns to zero.
     */
    public void reset() {
        this.transAbsoluteBeginTimeUS = 0;
        this.lastStmtAbsoluteEndTimeUS = 0;
        this.transBeginTimeUS = 0;
        this.lastStmtEndTimeUS = 0;
        this.totalParseTimeUS = 0;
        this.totalPlLookupTimeUS = 0;
        this.totalCalculatePartIdTimeUS = 0;
        this.totalCreateRouterTimeUS = 0;
        this.totalRetryCount = 0;
        this.totalGetAvailServerTimeUS = 0;
        this.totalRetryGetReplicaTimeUS = 0;
        this.totalCongestionLookupTimeUS = 0;
        this.totalGetConnectionTimeUS = 0;
        this.totalSyncDatabaseTimeUS = 0;
        this.totalSyncSessionVarsTimeUS = 0;
        this.totalSyncTxReadOnlyTimeUS = 0;
        this.totalSyncAutocommitTimeUS = 0;
        this.totalSyncLocalInfoTimeUS = 0;
        this.totalStmtExecuteTimeUS = 0;
        this.totalApiExecuteTimeUS = 0;
        this.totalStmtCount = 0;
        this.totalIdleTimeUS = 0;
        this.totalQueryTimeUS = 0;
        this.transTimeUS = 0;
        this.totalAliveTimeUS = 0;
        this.totalPrepareSendTimeUS = 0;
        this.totalHandleAfterExecutedTimeUS = 0;
        this.createObGroupConnectionTimeUS = 0;
        this.closeObGroupConnectionTimeUS = 0;
    }

    public long getTotalAliveTimeUS() {
        return totalAliveTimeUS;
    }

    public void setTotalAliveTimeUS(long totalAliveTimeUS) {
        this.totalAliveTimeUS = totalAliveTimeUS;
    }

    public long getLastStmtEndTimeUS() {
        return lastStmtEndTimeUS;
    }

    public void setLastStmtEndTimeUS(long lastStmtEndTimeUS) {
        this.lastStmtEndTimeUS = lastStmtEndTimeUS;
    }

    public long getLastStmtAbsoluteEndTimeUS() {
        return lastStmtAbsoluteEndTimeUS;
    }

    public void setLastStmtAbsoluteEndTimeUS(long lastStmtAbsoluteEndTimeUS) {
        this.lastStmtAbsoluteEndTimeUS = lastStmtAbsoluteEndTimeUS;
    }

    public long getTotalIdleTimeUS() {
        return totalIdleTimeUS;
    }

    /**
     * Adds rather than replaces: two idle gaps of 30 and 70 us give 100.
     */
    public void addTotalIdleTimeUS(long totalIdleTimeUS) {
        this.totalIdleTimeUS += totalIdleTimeUS;
    }


    public long getTotalParseTimeUS() {
        return totalParseTimeUS;
    }

    public void addTotalParseTimeUS(long totalParseTimeUS) {
        this.totalParseTimeUS += totalParseTimeUS;
    }

    public long getTotalPlLookupTimeUS() {
        return totalPlLookupTimeUS;
    }

    public void addTotalPlLookupTimeUS(long totalPlLookupTimeUS) {
        this.totalPlLookupTimeUS += totalPlLookupTimeUS;
    }

    public long getTotalGetAvailServerTimeUS() {
        return totalGetAvailServerTimeUS;
    }

    public void addTotalGetAvailServerTimeUS(long totalGetAvailServerTimeUS) {
        this.totalGetAvailServerTimeUS += totalGetAvailServerTimeUS;
    }

    public long getTotalCongestionLookupTimeUS() {
        return totalCongestionLookupTimeUS;
    }

    public void addTotalCongestionLookupTimeUS(long totalCongestionLookupTimeUS) {
        this.totalCongestionLookupTimeUS += totalCongestionLookupTimeUS;
    }

    public long getTotalCreateRouterTimeUS() {
        return totalCreateRouterTimeUS;
    }

    public void addTotalCreateRouterTimeUS(long totalCreateRouterTimeUS) {
        this.totalCreateRouterTimeUS += totalCreateRouterTimeUS;
    }

    public long getTotalCalculatePartIdTimeUS() {
        return totalCalculatePartIdTimeUS;
    }

    public void addTotalCalculatePartIdTimeUS(long totalCalculatePartIdTimeUS) {
        this.totalCalculatePartIdTimeUS += totalCalculatePartIdTimeUS;
    }

    public long getTotalRetryGetReplicaTimeUS() {
        return totalRetryGetReplicaTimeUS;
    }

    public void addTotalRetryGetReplicaTimeUS(long totalRetryGetReplicaTimeUS) {
        this.totalRetryGetReplicaTimeUS += totalRetryGetReplicaTimeUS;
    }

    public long getTotalRetryCount() {
        return totalRetryCount;
    }

    public void addTotalRetryCount(long totalRetryCount) {
        this.totalRetryCount += totalRetryCount;
    }

    public long getTotalGetConnectionTimeUS() {
        return totalGetConnectionTimeUS;
    }

    public void setTotalGetConnectionTimeUS(long totalGetConnectionTimeUS) {
        this.totalGetConnectionTimeUS += totalGetConnectionTimeUS;
    }

    public long getTotalSyncDatabaseTimeUS() {
        return totalSyncDatabaseTimeUS;
    }

    public void addTotalSyncDatabaseTimeUS(long totalSyncDatabaseTimeUS) {
        this.totalSyncDatabaseTimeUS += totalSyncDatabaseTimeUS;
    }

    public long getTotalSyncSessionVarsTimeUS() {
        return totalSyncSessionVarsTimeUS;
    }

    public void addTotalSyncSessionVarsTimeUS(long totalSyncSessionVarsTimeUS) {
        this.totalSyncSessionVarsTimeUS += totalSyncSessionVarsTimeUS;
    }

    public long getTotalSyncTxReadOnlyTimeUS() {
        return totalSyncTxReadOnlyTimeUS;
    }

    public void addTotalSyncTxReadOnlyTimeUS(long totalSyncTxReadOnlyTimeUS) {
        this.totalSyncTxReadOnlyTimeUS += totalSyncTxReadOnlyTimeUS;
    }

    public long getTotalSyncAutocommitTimeUS() {
        return totalSyncAutocommitTimeUS;
    }

    public void addTotalSyncAutocommitTimeUS(long totalSyncAutocommitTimeUS) {
        this.totalSyncAutocommitTimeUS += totalSyncAutocommitTimeUS;
    }

    public long getTotalPrepareSendTimeUS() {
        return totalPrepareSendTimeUS;
    }

    public void addTotalPrepareSendTimeUS(long totalPrepareSendTimeUS) {
        this.totalPrepareSendTimeUS += totalPrepareSendTimeUS;
    }

    public long getTotalHandleAfterExecutedTimeUS() {
        return totalHandleAfterExecutedTimeUS;
    }

    public void addTotalHandleAfterExecutedTimeUS(long totalHandleAfterExecutedTimeUS) {
        this.totalHandleAfterExecutedTimeUS += totalHandleAfterExecutedTimeUS;
    }

    public long getTotalSyncLocalInfoTimeUS() {
        return totalSyncLocalInfoTimeUS;
    }

    public void addTotalSyncLocalInfoTimeUS(long totalSyncLocalInfoTimeUS) {
        this.totalSyncLocalInfoTimeUS += totalSyncLocalInfoTimeUS;
    }

    public long getTotalStmtCount() {
        return totalStmtCount;
    }

    /**
     * Callers pass how many statements to add, usually per finished statement; after reset() this
     * is zero.
     */
    public void addTotalStmtCount(long totalStmtCount) {
        this.totalStmtCount += totalStmtCount;
    }

    public long getTotalStmtExecuteTimeUS() {
        return totalStmtExecuteTimeUS;
    }

    public void addTotalStmtExecuteTimeUS(long totalStmtExecuteTimeUS) {
        this.totalStmtExecuteTimeUS += totalStmtExecuteTimeUS;
    }

    public long getTotalApiExecuteTimeUS() {
        return totalApiExecuteTimeUS;
    }


    public void addTotalApiExecuteTimeUS(long totalApiExecuteTimeUS) {
        this.totalApiExecuteTimeUS += totalApiExecuteTimeUS;
    }


    public long getTotalQueryTimeUS() {
        return totalQueryTimeUS;
    }

    public void addTotalQueryTimeUS(long totalQueryTimeUS) {
        this.totalQueryTimeUS += totalQueryTimeUS;
    }

    public long getTransTimeUS() {
        return transTimeUS;
    }

    public void setTransTimeUS(long transTimeUS) {
        this.transTimeUS = transTimeUS;
    }

    public long getTransAbsoluteBornTimeUs() {
        return transAbsoluteBornTimeUs;
    }

    public void setTransAbsoluteBornTimeUs(long connCreateTimeUs) {
        this.transAbsoluteBornTimeUs = connCreateTimeUs;
    }

    public void setCreateObGroupConnectionTimeUS(long createObGroupConnectionTimeUS) {
        this.createObGroupConnectionTimeUS = createObGroupConnectionTimeUS;
    }

    public long getCreateObGroupConnectionTimeUS() {
        return createObGroupConnectionTimeUS;
    }

    public long getCloseObGroupConnectionTimeUS() {
        return closeObGroupConnectionTimeUS;
    }

    public void setCloseObGroupConnectionTimeUS(long closeObGroupConnectionTimeUS) {
        this.closeObGroupConnectionTimeUS = closeObGroupConnectionTimeUS;
    }

    @Override
    public String toString() {
        // Output order differs from field order: alive time first, then the three absolute
        // timestamps formatted through TimeUtils, then each total as a raw microsecond number,
        // then the count and the group-connection times.
        StringBuffer sb = new StringBuffer();
        sb.append("ObTransactionStat [")
                .append("totalAliveTimeUS=")
                .append(totalAliveTimeUS)
                .append(", transAbsoluteBornTime=")
                .append(TimeUtils.formatTimeUsToDate(transAbsoluteBornTimeUs))
                .append(", transAbsoluteBeginTime=")
                .append(TimeUtils.formatTimeUsToDate(transAbsoluteBeginTimeUS))
                .append(", lastStmtAbsoluteEndTime=")
                .append(TimeUtils.formatTimeUsToDate(lastStmtAbsoluteEndTimeUS))
                .append(", parseTime(us)=")
                .append(totalParseTimeUS)
                .append(", plLookupTime(us)=")
                .append(totalPlLookupTimeUS)
                .append(", totalCreateRouterTime(us)=")
                .append(totalCreateRouterTimeUS)
                .append(", totalCalculatePartIdTime(us)=")
                .append(totalCalculatePartIdTimeUS)
                .append(", totalPrepareSendTime(us)=")
                .append(totalPrepareSendTimeUS)
                .append(", totalHandleAfterExecutedTime(us)=")
                .append(totalHandleAfterExecutedTimeUS)
                .append(", retryCount=")
                .append(totalRetryCount)
                .append(", getAvailServerTime(us)=")
                .append(totalGetAvailServerTimeUS)
                .append(", totalRetryGetReplicaTime(us)=")
                .append(totalRetryGetReplicaTimeUS)
                .append(", congestionLookupTime(us)=")
                .append(totalCongestionLookupTimeUS)
                .append(", getConnectionTime(us)=")
                .append(totalGetConnectionTimeUS)
                .append(", syncLocalInfoTime(us)=")
                .append(totalSyncLocalInfoTimeUS)
                .append(", syncDatabaseTime(us)=")
                .append(totalSyncDatabaseTimeUS)
                .append(", syncSessionVarsTime(us)=")
                .append(totalSyncSessionVarsTimeUS)
                .append(", syncTxReadOnlyTime(us)=")
                .append(totalSyncTxReadOnlyTimeUS)
                .append(", syncAutocommitTime(us)=")
                .append(totalSyncAutocommitTimeUS)
                .append(", stmtExecuteTime(us)=")
                .append(totalStmtExecuteTimeUS)
                .append(", apiExecuteTime(us)=")
                .append(totalApiExecuteTimeUS)
                .append(", queryTime(us)=")
                .append(totalQueryTimeUS)
                .append(", stmtCount=")
                .append(totalStmtCount)
                .append(", idleTime(us)=")
                .append(totalIdleTimeUS)
                .append(", transTime(us)=")
                .append(transTimeUS)
                .append(", createObGroupConnectionTime(us)=")
                .append(createObGroupConnectionTimeUS)
                .append(", closeObGroupConnectionTimeUS(us)=")
                .append(closeObGroupConnectionTimeUS)
                .append("]");
        return sb.toString();
    }

}
