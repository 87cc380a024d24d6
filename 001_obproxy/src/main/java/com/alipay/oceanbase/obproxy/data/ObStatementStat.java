/*
 * Collects timing figures for a statement, labelled in microseconds by toString, together with a
 * retry counter. Set methods overwrite a figure, add methods accumulate each call's value into a
 * running total, and incRetryCount counts up by one. reset returns every field to zero so one
 * instance can be reused. toString renders most figures into one diagnostic line and formats only
 * the absolute begin time as a date.
 */
package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.util.TimeUtils;

public class ObStatementStat {
    private long stmtAbsoluteBeginTimeUS    = 0L;         // the statement absolute begin time
    /**
     * toString does not print this; only its getter exposes it.
     */
    private long stmtBeginTimeUS            = 0L;         // the statement begin time
    private long stmtIdleTimeUS             = 0L;         // the statement idle time
    private long parseTimeUS                = 0L;         // the parse time
    private long plLookupTimeUS             = 0L;         // the pl lookup time
    /**
     * Moved only by incRetryCount, one step per call, and zeroed by reset.
     */
    private long retryCount                 = 0L;         // the retry count
    /**
     * Neither this nor actualExecuteEndUS is printed by toString, and no method computes their
     * difference; callers read both getters.
     */
    private long actualExecuteBeginUS       = 0L;         // the execute begin time
    private long actualExecuteEndUS         = 0L;         // the execute end time
    /**
     * Accumulated by addGetAvailServerTimeUS, so repeated lookups sum up, e.g. 120 then 80 gives
     * 200.
     */
    private long getAvailServerTimeUS       = 0L;         // get the available server time
    private long createRouterTimeUS         = 0L;         // create router time
    private long calculatePartIdTimeUs      = 0L;         // calculate the table partition id
    private long congestionLookupTimeUS     = 0L;         // lookup congestion cache time
    private long retryGetReplicaTimeUs      = 0L;         // retry get replica time
    /**
     * Accumulated by addGetConnectionTimeUS rather than overwritten.
     */
    private long getConnectionTimeUS        = 0L;         // get connection cost time
    /**
     * Accumulated through addSyncLocalInfoTimeUS in the same way as the other sync timings.
     */
    private long syncLocalInfoTimeUS        = 0L;
    private long syncDatabaseTimeUS         = 0L;         // sync db cost time
    private long syncSessionVarsTimeUS      = 0L;         // sync session vars cost time
    private long syncTxReadOnlyTimeUS       = 0L;         // sync tx read only cost time
    private long syncAutocommitTimeUS       = 0L;         // sync autocommit cost time
    /**
     * Accumulated by addExecuteTimeUS across calls until reset.
     */
    private long executeTimeUS              = 0L;         // cost on execute
    /**
     * Written only by setQueryTimeUS, which overwrites instead of adding; toString prints it last.
     */
    private long queryTimeUS = 0L;
    private long prepareSendTimeUS          = 0L;         // cost when prepare to send request
    private long handleAfterExecutedTimeUS  = 0L;         // cost of handling after executed

    public long getPrepareSendTimeUS() {
        return prepareSendTimeUS;
    }

    public void setPrepareSendTimeUS(long prepareSendTimeUS) {
        this.prepareSendTimeUS = prepareSendTimeUS;
    }

    public long getHandleAfterExecutedTimeUS() {
        return handleAfterExecutedTimeUS;
    }

    public void setHandleAfterExecutedTimeUS(long handleAfterExecutedTimeUS) {
        this.handleAfterExecutedTimeUS = handleAfterExecutedTimeUS;
    }

    public long getStmtBeginTimeUS() {
        return stmtBeginTimeUS;
    }

    public long getStmtAbsoluteBeginTimeUS() {
        return stmtAbsoluteBeginTimeUS;
    }

    public void setStmtBeginTimeUS(long stmtBeginTimeUS) {
        this.stmtBeginTimeUS = stmtBeginTimeUS;
    }

    public void setStmtAbsoluteBeginTimeUS(long stmtAbsoluteBeginTimeUS) {
        this.stmtAbsoluteBeginTimeUS = stmtAbsoluteBeginTimeUS;
    }

    /**
     * Zeroes all 23 fields, including the retry counter and both begin times. A field added to the
     * class must also be cleared here, or its value carries over into the next use of the
     * instance.
     */
    public void reset() {
        this.stmtBeginTimeUS = 0L;
        this.stmtAbsoluteBeginTimeUS = 0L;
        this.stmtIdleTimeUS = 0L;
        this.parseTimeUS = 0L;
        this.plLookupTimeUS = 0L;
        this.calculatePartIdTimeUs = 0L;
        this.createRouterTimeUS = 0L;
        this.retryCount = 0L;
        this.getAvailServerTimeUS = 0L;
        this.congestionLookupTimeUS = 0L;
        this.retryGetReplicaTimeUs = 0L;
        this.actualExecuteEndUS = 0L;
        this.actualExecuteBeginUS = 0L;
        this.getConnectionTimeUS = 0L;
        this.syncLocalInfoTimeUS = 0L;
        this.syncDatabaseTimeUS = 0L;
        this.syncSessionVarsTimeUS = 0L;
        this.syncTxReadOnlyTimeUS = 0L;
        this.syncAutocommitTimeUS = 0L;
        this.executeTimeUS = 0L;
        this.queryTimeUS = 0L;
        this.prepareSendTimeUS = 0L;
        this.handleAfterExecutedTimeUS = 0L;
  }

    public long getParseTimeUS() {
        return parseTimeUS;
    }

    public void setParseTimeUS(long parseTimeUS) {
        this.parseTimeUS = parseTimeUS;
    }

    public long getIdleTimeUS() {
        return stmtIdleTimeUS;
    }

    public void setIdleTimeUS(long stmtIdleTimeUS) {
        this.stmtIdleTimeUS = stmtIdleTimeUS;
    }

    public long getPlLookupTimeUS() {
        return plLookupTimeUS;
    }

    public void setPlLookupTimeUS(long plLookupTimeUS) {
        this.plLookupTimeUS = plLookupTimeUS;
    }

    public long getCreateRouterTimeUS() {
        return createRouterTimeUS;
    }

    public void setCreateRouterTimeUS(long createRouterTimeUS) {
        this.createRouterTimeUS = createRouterTimeUS;
    }

    /**
     * Overwrites the previous value instead of adding to it.
     */
    public void setCalculatePartIdTimeUs(long calculatePartIdTimeUs) {
        this.calculatePartIdTimeUs = calculatePartIdTimeUs;
    }

    public long getCalculatePartIdTimeUs() {
        return calculatePartIdTimeUs;
    }

    public long getGetAvailServerTimeUS() {
        return getAvailServerTimeUS;
    }

    /**
     * Adds rather than replaces: calls with 300 and 50 leave 350, and only reset clears the total.
     */
    public void addGetAvailServerTimeUS(long getAvailServerTimeUS) {
        this.getAvailServerTimeUS += getAvailServerTimeUS;
    }

    public long getCongestionLookupTimeUS() {
        return congestionLookupTimeUS;
    }

    /**
     * Overwrites, unlike the available-server time, so a second lookup's figure replaces the
     * first.
     */
    public void setCongestionLookupTimeUS(long congestionLookupTimeUS) {
        this.congestionLookupTimeUS = congestionLookupTimeUS;
    }

    public long getRetryGetReplicaTimeUs() {
        return retryGetReplicaTimeUs;
    }

    /**
     * Overwrites, so only the latest replica retry figure is kept.
     */
    public void setRetryGetReplicaTimeUs(long retryGetReplicaTimeUs) {
        this.retryGetReplicaTimeUs = retryGetReplicaTimeUs;
    }

    public long getGetConnectionTimeUS() {
        return getConnectionTimeUS;
    }

    /**
     * Adds each connection wait to the running total.
     */
    public void addGetConnectionTimeUS(long getConnectionTimeUS) {
        this.getConnectionTimeUS += getConnectionTimeUS;
    }

    public long getSyncDatabaseTimeUS() {
        return syncDatabaseTimeUS;
    }

    /**
     * All five sync timings (database, session variables, tx read-only, autocommit, local info)
     * accumulate, e.g. 40 then 25 gives 65.
     */
    public void addSyncDatabaseTimeUS(long syncDatabaseTimeUS) {
        this.syncDatabaseTimeUS += syncDatabaseTimeUS;
    }

    public long getSyncSessionVarsTimeUS() {
        return syncSessionVarsTimeUS;
    }

    public void addSyncSessionVarsTimeUS(long syncSessionVarsTimeUS) {
        this.syncSessionVarsTimeUS += syncSessionVarsTimeUS;
    }

    public long getSyncTxReadOnlyTimeUS() {
        return syncTxReadOnlyTimeUS;
    }

    public void addSyncTxReadOnlyTimeUS(long syncTxReadOnlyTimeUS) {
        this.syncTxReadOnlyTimeUS += syncTxReadOnlyTimeUS;
    }

    public long getSyncAutocommitTimeUS() {
        return syncAutocommitTimeUS;
    }

    public void addSyncAutocommitTimeUS(long syncAutocommitTimeUS) {
        this.syncAutocommitTimeUS += syncAutocommitTimeUS;
    }

    public long getSyncLocalInfoTimeUS() {
        return syncLocalInfoTimeUS;
    }

    public void addSyncLocalInfoTimeUS(long syncLocalInfoTimeUS) {
        this.syncLocalInfoTimeUS += syncLocalInfoTimeUS;
    }

    public long getExecuteTimeUS() {
        return executeTimeUS;
    }

    /**
     * Adds each execution's cost, so several executions before reset are summed.
     */
    public void addExecuteTimeUS(long executeTimeUS) {
        this.executeTimeUS += executeTimeUS;
    }

    public long getRetryCount() {
        return retryCount;
    }

    public void incRetryCount() {
        this.retryCount++;
    }

    public long getQueryTimeUS() {
        return queryTimeUS;
    }

    /**
     * Overwrites whatever total was stored before.
     */
    public void setQueryTimeUS(long queryTimeUS) {
        this.queryTimeUS = queryTimeUS;
    }

    public long getActualExecuteBeginUS() {
        return actualExecuteBeginUS;
    }

    public void setActualExecuteBeginUS(long actualExecuteBeginUS) {
        this.actualExecuteBeginUS = actualExecuteBeginUS;
    }

    public long getActualExecuteEndUS() {
        return actualExecuteEndUS;
    }

    public void setActualExecuteEndUS(long actualExecuteEndUS) {
        this.actualExecuteEndUS = actualExecuteEndUS;
    }

    @Override
    public String toString() {
        // Prints the figures as raw numbers under "(us)" labels, except retryCount and the
        // date-formatted absolute begin time; stmtBeginTimeUS and both actual execute timestamps
        // are left out.
        StringBuffer sb = new StringBuffer();
        sb.append("ObStatementStat [")
            .append("stmtAbsoluteBeginTimeUS=").append(TimeUtils.formatTimeUsToDate(stmtAbsoluteBeginTimeUS))
            .append(", idleTime(us)=").append(stmtIdleTimeUS)
            .append(", parseTime(us)=").append(parseTimeUS)
            .append(", plLookupTime(us)=").append(plLookupTimeUS)
            .append(", createRouterTime(us)=").append(createRouterTimeUS)
            .append(", calculatePartIdTime(us)=").append(calculatePartIdTimeUs)
            .append(", retryCount=").append(retryCount)
            .append(", getAvailServerTime(us)=").append(getAvailServerTimeUS)
            .append(", congestionLookupTime(us)=").append(congestionLookupTimeUS)
            .append(", retryGetReplicaTime(us)=").append(retryGetReplicaTimeUs)
            .append(", getConnectionTime(us)=").append(getConnectionTimeUS)
            .append(", syncLocalInfoTime(us)=").append(syncLocalInfoTimeUS)
            .append(", syncDatabaseTime(us)=").append(syncDatabaseTimeUS)
            .append(", syncSessionVarsTime(us)=").append(syncSessionVarsTimeUS)
            .append(", syncTxReadOnlyTime(us)=").append(syncTxReadOnlyTimeUS)
            .append(", syncAutocommitTime(us)=").append(syncAutocommitTimeUS)
            .append(", prepareSendTime(us)=").append(prepareSendTimeUS)
            .append(", executeTime(us)=").append(executeTimeUS)
            .append(", handleAfterExecutedTime(us)=").append(handleAfterExecutedTimeUS)
            .append(", queryTime(us)=").append(queryTimeUS)
            .append("]");
        return sb.toString();
    }

}
