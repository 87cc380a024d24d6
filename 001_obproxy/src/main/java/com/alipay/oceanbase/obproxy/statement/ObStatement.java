/*
 * Wraps a JDBC Statement so that each execution runs on a server connection chosen through an
 * ObGroupConnection, is retried on selected failures, and is timed. Every public execute,
 * executeUpdate, executeQuery and executeBatch call goes through execute(sql, keys, indexes,
 * names) into doExecute. doExecute takes one of three paths: the group connection's bound server
 * connection, its bound server address, or a fresh ObStatementRouter with a retry loop; all three
 * reach doExecuteOnConnection. Failures are classified by handleFailedRetry and
 * handleFailedRetryByErrorCode, which also mark router entries dirty or congested. Timings
 * gathered in stmtStat are folded into transaction stats and slow-query logs by updateCmdStats,
 * and the last driver statement kept in baseStatement serves result sets, update counts, warnings
 * and generated keys.
 */
package com.alipay.oceanbase.obproxy.statement;

import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.connection.ObGroupConnection;
import com.alipay.oceanbase.obproxy.connection.ObServerConnection;
import com.alipay.oceanbase.obproxy.data.ObCongestionEntry;
import com.alipay.oceanbase.obproxy.data.ObRouteAddr;
import com.alipay.oceanbase.obproxy.data.ObRouteCounterEnum;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ObStatementStat;
import com.alipay.oceanbase.obproxy.data.partition.ObSimpleRouteInfo;
import com.alipay.oceanbase.obproxy.druid.pool.DataSourceDisableException;
import com.alipay.oceanbase.obproxy.druid.pool.DruidPooledConnection;
import com.alipay.oceanbase.obproxy.druid.pool.GetConnectionTimeoutException;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.exception.sql.NoAvailableServerException;
import com.alipay.oceanbase.obproxy.mysql.jdbc.ConnectionImpl;
import com.alipay.oceanbase.obproxy.mysql.jdbc.exceptions.MySQLTimeoutException;
import com.alipay.oceanbase.obproxy.mysql.jdbc.exceptions.jdbc4.CommunicationsException;
import com.alipay.oceanbase.obproxy.mysql.jdbc.extend.datatype.ZONEIDMAP;
import com.alipay.oceanbase.obproxy.resource.ObClusterResource;
import com.alipay.oceanbase.obproxy.resource.ObClusterResourcePool;
import com.alipay.oceanbase.obproxy.resultset.ObResultSet;
import com.alipay.oceanbase.obproxy.route.ObRouteMode;
import com.alipay.oceanbase.obproxy.route.ObRouteStrategyEnum;
import com.alipay.oceanbase.obproxy.route.ObStatementRouter;
import com.alipay.oceanbase.obproxy.route.ObStatementRouterFactory;
import com.alipay.oceanbase.obproxy.stat.ObPerfStateKey;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.CommonUtils;
import com.alipay.oceanbase.obproxy.util.ObErrorCode;
import com.alipay.oceanbase.obproxy.util.ObExceptionMaker;
import com.alipay.oceanbase.obproxy.util.ObServerVersion;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class ObStatement implements Statement {

    /**
     * Logger held per statement instance; both constructors stamp it with the group connection's
     * trace id so this statement's log lines carry it.
     */
    private Log                 logger                             = LogFactory
                                                                       .getLog("commonLogger");
    protected int               fetchSize                          = 0;
    protected int               maxRows                            = 0;
    /**
     * -1 means no timeout was set, and initStatement then leaves the driver statement's own
     * timeout untouched; 0 or any positive value is pushed down on each new driver statement.
     */
    protected int               queryTimeout                       = -1;
    /**
     * -1 means the holdability is taken from the physical connection when createStatementInternal
     * builds a non-batch statement.
     */
    protected int               resultSetHoldability               = -1;
    protected int               resultSetType                      = ResultSet.TYPE_FORWARD_ONLY;
    protected int               resultSetConcurrency               = ResultSet.CONCUR_READ_ONLY;
    protected ObGroupConnection groupConnection                    = null;
    protected ObStatementRouter router                             = null;
    protected boolean           isClosed                           = false;
    /**
     * Driver statement for the most recent attempt; a new one replaces the old through
     * setBaseStatement, which closes the previous one, and the result accessors read from
     * whichever is current.
     */
    protected Statement         baseStatement                      = null;
    /**
     * Wrapper built on the first getObResultSet call and returned unchanged by later calls.
     */
    private ObResultSet         obResultSet                        = null;
    /**
     * Result set last handed out by getResultSet; ensureResultSetIsEmpty closes it before the next
     * execution and close() closes it when the statement closes.
     */
    protected ResultSet         currentResultSet                   = null;
    /**
     * Update counts from the last batched send, filled by executeOnConnection and returned by
     * executeBatch.
     */
    protected int[]             batchExecuteResult                 = null;
    /**
     * SQL as actually sent, including any configured header prefix; logging reads it through
     * getPrintedSql.
     */
    protected String            currentSql                         = null;
    /**
     * Strings queued by addBatch; while the list is non-empty, executeOnConnection sends them as
     * one batch instead of its sql argument.
     */
    private List<String>        batchedArgs                        = null;

    /**
     * Per-statement timings and retry count, filled during one execution and cleared at the end of
     * updateCmdStats.
     */
    protected ObStatementStat   stmtStat;
    /**
     * When false, updateCmdStats skips the idle-time calculation and every transaction-stat
     * accumulation for this statement.
     */
    private boolean             needReportStats                    = true;
    /**
     * On an inner group connection, true forces the slow-query warning regardless of both
     * thresholds.
     */
    private boolean             needPrintSlowQuery                 = false;
    /**
     * Optional hook called in executeOnConnection before any SQL is sent; a failure it raises goes
     * through the same retry classification as a real one.
     */
    private ObExceptionMaker    exceptionMaker                     = null;

    /**
     * NORMAL_EXECUTE_TYPE sends SQL; any other value makes doExecuteOnConnection perform the
     * matching Connection API call instead, and updateCmdStats then records no per-request-type
     * counters.
     */
    private ObStatementExecuteTypeEnum obStatementExecuteTypeEnum = ObStatementExecuteTypeEnum.NORMAL_EXECUTE_TYPE;
    /**
     * Table name and partition key handed to the router factory for the next execution only;
     * execute clears it in a finally block.
     */
    private ObSimpleRouteInfo          simpleRouteInfo            = null;
    /**
     * Server addresses handed out by the router while a replica was chosen; printed in the give-up
     * warning and exception of doExecute.
     */
    private List<ObServerAddr>         visitedServers             = new ArrayList<ObServerAddr>();

    /**
     * Uses NORMAL_EXECUTE_TYPE, so executions send SQL to the server.
     */
    public ObStatement(ObGroupConnection connection) {
        this.stmtStat = new ObStatementStat();
        this.groupConnection = connection;
        this.logger.setTraceId(connection.getTraceID());
    }

    /**
     * The execute type selects SQL execution or one of the Connection API calls performed by
     * doExecuteApiCallOnConnection.
     */
    public ObStatement(ObGroupConnection connection, ObStatementExecuteTypeEnum executeTypeEnum) {
        this.stmtStat = new ObStatementStat();
        this.groupConnection = connection;
        this.obStatementExecuteTypeEnum = executeTypeEnum;
        this.logger.setTraceId(connection.getTraceID());
    }

    public ObStatementRouter getRouter() {
        return router;
    }

    public ObStatementStat getStatementStat() {
        return stmtStat;
    }

    public void setNeedPrintSlowQuery(boolean needPrintSlowQuery) {
        this.needPrintSlowQuery = needPrintSlowQuery;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return (T) this;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // True only when iface is this runtime class or one of its supertypes.
        return iface.isAssignableFrom(getClass());
    }

    /**
     * Marking isClosed first makes repeated calls return at once. A result-set close failure is
     * logged and swallowed, but a baseStatement close failure propagates after the finally block
     * has still cleared the reference and, when removeStmt is true, removed this statement from
     * the group connection's open-statement list.
     */
    private void close(boolean removeStmt) throws SQLException {
        if (isClosed) {
            return;
        }

        isClosed = true;

        try {
            if (null != currentResultSet) {
                currentResultSet.close();
            }
        } catch (SQLException e) {
            logger.warn(String.format("Close currentResultSet failed, errMsg=%s, errCode=%d", e
                .getMessage(), e.getErrorCode()), e);
        } finally {
            currentResultSet = null;
        }

        try {
            if (null != baseStatement) {
                baseStatement.close();
            }
        } finally {
            baseStatement = null;
            if (removeStmt) {
                groupConnection.removeOpenedStatements(this);
            }
        }
    }

    /**
     * Lets a caller close this statement while choosing whether it is removed from the group
     * connection's open-statement list; close() always removes it.
     */
    public void innerClose(boolean removeStmt) throws SQLException {
        close(removeStmt);
    }

    @Override
    public void close() throws SQLException {
        close(true);
    }

    public String getPrintedSql() {
        return CommonUtils.getPrintedSql(currentSql);
    }

    protected void checkClosed() throws SQLException {
        if (isClosed) {
            throw new SQLException("No operations allowed after statement closed.");
        }
    }

    /**
     * Closes the result set from the previous execution before a new one starts. A close failure
     * is rethrown, yet the reference is cleared in finally, so the next execute does not try to
     * close the same result set again.
     */
    protected void ensureResultSetIsEmpty() throws SQLException {
        if (null != currentResultSet) {
            try {
                currentResultSet.close();
            } catch (SQLException e) {
                logger.error(String.format(
                    "exception on close last result set . can do nothing.., errMsg=%s, errCode=%d",
                    e.getMessage(), e.getErrorCode()), e);
                throw e;
            } finally {
                currentResultSet = null;
            }
        }
    }

    /**
     * Closes any current driver statement before installing the new one; a close failure there is
     * only logged, so the replacement still happens. Passing null just closes and clears.
     */
    protected void setBaseStatement(Statement baseStatement) {
        if (null != this.baseStatement) {
            try {
                this.baseStatement.close();
            } catch (SQLException e) {
                logger.error(String.format("close baseStatement failed, errMsg=%s, errCode=%d", e
                    .getMessage(), e.getErrorCode()), e);
            }
        }
        this.baseStatement = baseStatement;
    }

    /**
     * The query timeout is applied only when 0 or above, while fetchSize and maxRows are always
     * copied, so their defaults of 0 reach every new driver statement too.
     */
    protected void initStatement(Statement baseStatement) throws SQLException {
        setBaseStatement(baseStatement);

        if (queryTimeout >= 0) {
            baseStatement.setQueryTimeout(queryTimeout);
        }
        baseStatement.setFetchSize(fetchSize);
        baseStatement.setMaxRows(maxRows);
    }

    public Statement getBaseStatement() {
        return baseStatement;
    }

    /**
     * Clearing the base statement first closes the previous driver statement before a new one is
     * opened on conn, so at most one driver statement is open per ObStatement.
     */
    protected Statement createStatementInternal(Connection conn, boolean isBatch)
                                                                                 throws SQLException {
        Statement stmt = null;
        setBaseStatement(null);
        if (isBatch) {
            // Batch statements use the connection's default type, concurrency and holdability
            // rather than this statement's settings.
            stmt = conn.createStatement();
        } else {
            int resultSetHoldability = this.resultSetHoldability;
            // Example: holdability left at -1 on a connection reporting HOLD_CURSORS_OVER_COMMIT
            // makes the new statement use HOLD_CURSORS_OVER_COMMIT.
            if (resultSetHoldability == -1) {
                resultSetHoldability = conn.getHoldability();
            }
            stmt = conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        }

        initStatement(stmt);
        return stmt;
    }

    /**
     * Null when there is no group connection or no inventory; the key groups the per-request
     * counters in ObStatProcessor.
     */
    protected ObPerfStateKey getPerfStateKey() {
        ObPerfStateKey key = null;
        if (null != groupConnection && null != groupConnection.getInventory()) {
            key = groupConnection.getInventory().getPerfStateKey();
        }
        return key;
    }

    /**
     * Closes out one statement outcome: derives durations from stmtStat, copies and resets router
     * and parser timings, bumps global counters, folds the statement into the connection's
     * transaction stats, writes the slow-query warning when warranted, then clears stmtStat and
     * the connection's JDBC stats. It runs on success, on a held SET statement, on giving up and
     * on a failure that will not be retried, so the next execution starts its timings from zero.
     */
    protected void updateCmdStats(boolean executeSucc) {
        long beginTimeUs = stmtStat.getStmtBeginTimeUS();
        long endTimeUs = TimeUtils.getNanoTimeUs();
        // Query time spans from the begin time doExecute recorded to now, so it includes routing,
        // connection acquisition, every retry and the post-processing after the server answered.
        stmtStat.setQueryTimeUS(endTimeUs - beginTimeUs);
        ObStatProcessor statProcessor = ObStatProcessor.getInstance();

        groupConnection.setLastSql(getPrintedSql());

        ObRouteStrategyEnum routeStrategy = ObRouteStrategyEnum.INVALID;
        ObRouteMode routeMode = ObRouteMode.INVALID_ROUTE_MODE;

        ObPerfStateKey perfStateKey = getPerfStateKey();
        if (null != router) {
            // Router timings are copied into stmtStat and resetStatTime then zeroes the router's
            // own, so a later report from the same router does not count them twice.
            groupConnection.setLastRouteCmd(router.getLastRouteCommand());
            groupConnection.setEnableLDC(router.isEnableLDC());

            stmtStat.setPlLookupTimeUS(router.getPlLookupTimeUS());
            stmtStat.setCalculatePartIdTimeUs(router.getCalculatePartIdTimeUs());
            stmtStat.setCreateRouterTimeUS(router.getCreateRouterTimeUs());
            stmtStat.setCongestionLookupTimeUS(router.getCongestionLookupTimeUs());
            stmtStat.setRetryGetReplicaTimeUs(router.getRetryGetReplicaTimeUs());
            statProcessor.increment(perfStateKey, PerfStateName.GET_PL_TOTAL,
                stmtStat.getPlLookupTimeUS());

            router.resetStatTime();
            // Counts requests that open an explicit transaction (autocommit known and off) where
            // the router found no table to calculate a partition for.
            if (groupConnection.isFirstReqInTrans()
                && groupConnection.getVarManager().isAutocommitValid()
                && !groupConnection.getVarManager().getAutocommit() && router.hasEmptyCalculateTables()) {
                statProcessor.increment(perfStateKey, PerfStateName.NO_TABLE_CALCULATED_REQUEST,
                    stmtStat.getExecuteTimeUS());
            }
            routeStrategy = router.getRouteStrategyEnum();
            routeMode = router.getRouteMode();
        }

        // Parser timing is copied and reset the same way as the router's; with no router there is
        // no parser, and a successful request is counted as unparsed.
        SqlParser parser = getSqlParser();
        if (null != parser) {
            stmtStat.setParseTimeUS(parser.getParseTimeUS());
            parser.resetParseTime();
        }

        // Example: statement begin 1000 us, actual execute begin 1300, actual execute end 5300 and
        // end 5500 give prepare-send 300 us, handle-after 200 us and query time 4500 us.
        long prepareSendRequestTimeUs = stmtStat.getActualExecuteBeginUS()
                                        - stmtStat.getStmtBeginTimeUS();
        stmtStat.setPrepareSendTimeUS(prepareSendRequestTimeUs);
        long hanldeRequestAfterExecutedTimeUs = endTimeUs - stmtStat.getActualExecuteEndUS();
        stmtStat.setHandleAfterExecutedTimeUS(hanldeRequestAfterExecutedTimeUs);

        // update stats
        if (ObStatementExecuteTypeEnum.NORMAL_EXECUTE_TYPE == obStatementExecuteTypeEnum) {
            // Successful parsed requests are counted both as parsed and under the parser's state
            // name; failures go only under FAILED_REQUESTS, whether or not a parser exists.
            if (executeSucc) {
                if (null != parser) {
                    statProcessor.increment(perfStateKey, PerfStateName.PARSED_REQUEST,
                        parser.getParseTimeUS());
                    statProcessor
                        .increment(perfStateKey, parser.getStateName(), stmtStat.getExecuteTimeUS());
                } else {
                    statProcessor.increment(perfStateKey, PerfStateName.UNPARSED_REQUEST, stmtStat
                        .getExecuteTimeUS());
                }
            } else {
                statProcessor.increment(perfStateKey, PerfStateName.FAILED_REQUESTS, stmtStat
                    .getExecuteTimeUS());
            }
        }

        // The retry count was increased once per retried attempt in doExecute, so a statement
        // retried twice adds 2 here.
        if (stmtStat.getRetryCount() > 0) {
            statProcessor
                .incrementSum(PerfStateName.SERVER_CONNECT_RETRIES, stmtStat.getRetryCount());
        }

        if (needReportStats) {
            // Idle time is the gap since the previous statement on this connection ended; it stays
            // unset when no previous end was recorded (0) or the begin time is not later than that
            // end.
            long lastStmtEndTimeUS = groupConnection.getTransStat().getLastStmtEndTimeUS();
            if ((0 != lastStmtEndTimeUS) && (beginTimeUs > lastStmtEndTimeUS)) {
                stmtStat.setIdleTimeUS(beginTimeUs - lastStmtEndTimeUS);
            }
            // This end time becomes the reference point for the next statement's idle time.
            groupConnection.getTransStat().setLastStmtEndTimeUS(endTimeUs);
            groupConnection.getTransStat().setLastStmtAbsoluteEndTimeUS(TimeUtils.getCurrentTimeUs());

            // update transaction statistics
            groupConnection.getTransStat().addTotalParseTimeUS(stmtStat.getParseTimeUS());
            groupConnection.getTransStat().addTotalPlLookupTimeUS(stmtStat.getPlLookupTimeUS());
            groupConnection.getTransStat().addTotalCreateRouterTimeUS(stmtStat.getCreateRouterTimeUS());
            groupConnection.getTransStat().addTotalCalculatePartIdTimeUS(
                stmtStat.getCalculatePartIdTimeUs());
            groupConnection.getTransStat().addTotalGetAvailServerTimeUS(
                stmtStat.getGetAvailServerTimeUS());
            groupConnection.getTransStat().addTotalRetryGetReplicaTimeUS(
                stmtStat.getRetryGetReplicaTimeUs());
            groupConnection.getTransStat().addTotalCongestionLookupTimeUS(
                stmtStat.getCongestionLookupTimeUS());
            groupConnection.getTransStat().addTotalRetryCount(stmtStat.getRetryCount());
            groupConnection.getTransStat().setTotalGetConnectionTimeUS(
                stmtStat.getGetConnectionTimeUS());

            groupConnection.getTransStat().addTotalSyncDatabaseTimeUS(
                stmtStat.getSyncDatabaseTimeUS());
            groupConnection.getTransStat().addTotalSyncSessionVarsTimeUS(
                stmtStat.getSyncSessionVarsTimeUS());
            groupConnection.getTransStat().addTotalSyncTxReadOnlyTimeUS(
                stmtStat.getSyncTxReadOnlyTimeUS());
            groupConnection.getTransStat().addTotalSyncAutocommitTimeUS(
                stmtStat.getSyncAutocommitTimeUS());
            groupConnection.getTransStat().addTotalSyncLocalInfoTimeUS(
                stmtStat.getSyncLocalInfoTimeUS());

            // Each call counts as one statement, so held SET statements and failed statements are
            // counted as well.
            groupConnection.getTransStat().addTotalStmtCount(1);
            groupConnection.getTransStat().addTotalStmtExecuteTimeUS(stmtStat.getExecuteTimeUS());
            groupConnection.getTransStat().addTotalQueryTimeUS(stmtStat.getQueryTimeUS());
            groupConnection.getTransStat().addTotalIdleTimeUS(stmtStat.getIdleTimeUS());

            groupConnection.getTransStat().addTotalPrepareSendTimeUS(
                stmtStat.getPrepareSendTimeUS());
            groupConnection.getTransStat().addTotalHandleAfterExecutedTimeUS(
                stmtStat.getHandleAfterExecutedTimeUS());
        }

        // Both thresholds are read in microseconds. Example: a query threshold of 100000 and a
        // query time of 150000 trigger the warning; a query threshold of 0 or below turns off only
        // the query-time test, while the prepare-send test compares against its threshold
        // directly.
        long slowQueryThreshold = ObGlobalConfig.getInstance().getSlowQueryThreshold(
            TimeUnit.MICROSECONDS);
        long slowPrepareThreshold = ObGlobalConfig.getInstance().getSlowPrepareThreshold(
            TimeUnit.MICROSECONDS);
        if (((slowQueryThreshold > 0) && (stmtStat.getQueryTimeUS() > slowQueryThreshold))
            || (prepareSendRequestTimeUs > slowPrepareThreshold)
            || (groupConnection.isInnerConnection() && needPrintSlowQuery)) {
            StringBuffer sb = new StringBuffer();
            sb.append("Slow Query").append(", protocol=").append(getConnectionProtocolInfo())
                .append(", stats=").append(stmtStat).append(", SlowQueryThreshold(us)=")
                .append(slowQueryThreshold).append(", slowPrepareThreshold(us)=")
                .append(slowPrepareThreshold).append(", names=").append(getNames()).append(
                    ", server=").append(groupConnection.getLastUsedAddrString()).append(
                    ", routeMode=").append(routeMode).append(", routeStrategy=").append(
                    routeStrategy).append(", routeCmd=").append(groupConnection.getLastRouteCmd())
                .append(", statementExecuteType=").append(
                    null == obStatementExecuteTypeEnum ? "" : obStatementExecuteTypeEnum.name())
                .append(", serverConnectionId=").append(groupConnection.getLastUsedConnectionId())
                .append(", localConnectionId=").append(
                    groupConnection.getLastUsedLocalConnectionIdString()).append(
                    ", groupConnectionId=").append(groupConnection.getGroupConnectionId()).append(
                    ", names=").append(getNames()).append(", sql=").append(getPrintedSql());
            // The configured header prefix is logged as well, so the SQL in the log can be matched
            // with what doExecute sent.
            String addExtraInfoToSql = ObGlobalConfig.getInstance().getAddExtraInfoToSqlHeader();
            if (StringUtils.isNotBlank(addExtraInfoToSql)) {
                sb.append(", addExtraInfoToSqlHeader=").append(addExtraInfoToSql);
            }

            sb.append(", JDBCConnStats = ").append(groupConnection.getJDBCConnStatsString());
            sb.append(", JDBCStatementStats = ").append(getJDBCStatementStats());

              logger.warn(sb.toString());
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("finish execute sql, sql=%s", getPrintedSql()));
        }
        // Any stmtStat value read after this point belongs to the next statement.
        stmtStat.reset();
        resetJDBCStats();
    }

    /**
     * Describes the wire protocol of the last used physical connection by unwrapping
     * ObServerConnection, then the Druid pooled connection, then ConnectionImpl. Any exception on
     * the way, including a failed cast, is logged and the text built so far, usually empty, is
     * returned.
     */
    private String getConnectionProtocolInfo() {
        StringBuffer protoInfo = new StringBuffer();

        try {
            ObServerConnection obServerConnection = groupConnection.getLastUsedConnection();
            if (null != obServerConnection) {
                DruidPooledConnection druidPooledConnection = (DruidPooledConnection) obServerConnection.getConn();
                if (null != druidPooledConnection) {
                    ConnectionImpl connection = (ConnectionImpl) druidPooledConnection.getConnection();
                    if (null != connection) {
                        boolean useObProto20 = connection.getIO().isUseObProto20();
                        boolean useCompression = connection.getIO().isUseCompression();

                        // Standard MySQL protocol here means neither the extended protocol flag
                        // nor compression is on.
                        boolean isStandardMysqlProto = false == useObProto20 && false == useCompression;
                        protoInfo.append(" useObProto20 = " + useObProto20);
                        protoInfo.append(", useCompression = " + useCompression);
                        protoInfo.append(", isStandardMysqlProto = " + isStandardMysqlProto);
                    }
                }
            }
        } catch (Exception exp) {
            logger.warn(
                String.format("fail to get connection protocal info, connection = %s",
                    this.groupConnection), exp);
        }
        
        return protoInfo.toString();
    }

    /**
     * Returns the literal "{}", which updateCmdStats appends to the slow-query line.
     */
    public String getJDBCStatementStats() {
        return "{}";
    }

    public void resetJDBCStats() {
        groupConnection.resetJDBCStats();
    }

    /**
     * Acts only on the first request of a transaction that went through a router; the bound paths
     * set router to null and firstReqInTrans to false, so they skip it.
     */
    protected void updateTableEntryIfNecessary() {
        if (groupConnection.isFirstReqInTrans() && null != router) {
            // The warning is gated by configuration and fires for the first SQL of an explicit
            // transaction when the router calculated no table.
            if (ObGlobalConfig.getInstance().isEnableCheckNoTableCalculatedSql()
                && groupConnection.getVarManager().isAutocommitValid()
                && !groupConnection.getVarManager().getAutocommit() && router.hasEmptyCalculateTables()) {
                logger.warn(String.format(
                    "First sql in transaction does not specify table name. sql=%s",
                    getPrintedSql()));
            }
            if (ObGlobalConfig.getInstance().isEnableLogRemoteExecute()
                && groupConnection.isRemoteExecute() && router.isCommonRouter()
                && !groupConnection.isInnerConnection()) {
                logger.info(String
                    .format(
                        "%s, routerMode=%s, routeCmd=%s, routeStrategyEnum=%s, currentChosenReplica=%s, congestionEntry=%s, calculator=%s, sql=%s",
                        "remote executed", router.getRouteMode(), router.getLastRouteCommand(),
                        router.getRouteStrategyEnum(), router.getCurrChosenReplica(), router
                            .getCongestionEntry(), router.getCalculator(), getPrintedSql()));
            }

            // Passes the remote-execute flag and the follower feedback held by the group
            // connection to the router so it can refresh its table entry.
            router.updateTableEntryIfNecessary(groupConnection.isRemoteExecute(),
                groupConnection.getFollowerFirstFeedBackType(), groupConnection.getFbLocation());

            if (groupConnection.isRemoteExecute()) {
                ObStatProcessor.getInstance().incrementCount(PerfStateName.REMOTE_EXECUTE_REQUESTS);
            }
        }
    }

    /**
     * For the first request in a transaction, resets the router's alive-congested state unless the
     * router has already updated its congestion entry.
     */
    protected void updateCongestionEntryIfNecessary() {
        if (groupConnection.isFirstReqInTrans() && null != router
            && !router.hasUpdateCongestionEntry()) {
            router.resetAliveCongested();
        }
    }

    protected void doExecuteSucc(boolean result) throws SQLException {
        // Connection status is refreshed before the stats and the table-entry update read the
        // group connection, the same order doExecuteFailed uses.
        groupConnection.updateConnectionStatus();

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("execute success, result=%b, serverStatus=%s, sql=%s",
                result, CommonUtils.getServerStatusStr(groupConnection.getServerStatus()),
                getPrintedSql()));
        }
        updateCmdStats(true);
        updateTableEntryIfNecessary();
        updateCongestionEntryIfNecessary();
    }

    /**
     * On failure, only a last used server connection that supports abundant feedback gets its
     * status refreshed and the table entry updated; otherwise nothing happens here.
     */
    protected void doExecuteFailed() throws SQLException {
        if (groupConnection.hasLastUsedConn()) {
            if (groupConnection.getLastUsedConnection().supportAbundantFeedback()) {
                groupConnection.updateConnectionStatus();
                updateTableEntryIfNecessary();
            }
        }
    }

    /**
     * Runs SQL on a fresh driver statement created on serverConnection. While batchedArgs is
     * non-empty, the sql argument is ignored: every queued string goes into one executeBatch, the
     * counts land in batchExecuteResult and false is returned.
     */
    protected boolean executeOnConnection(ObServerConnection serverConnection, String sql,
                                          int autoGeneratedKeys, int[] columnIndexes,
                                          String[] columnNames) throws SQLException {
        boolean result = false;

        Statement stmt = createStatementInternal(serverConnection.getConn(), false);
        try {
            // The injected failure happens after the driver statement exists but before anything
            // is sent to the server.
            if (null != exceptionMaker) {
                exceptionMaker.throwNextSQLException();
            }

            if (isBatchArgsValid()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("will batch exectue: %s", batchedArgs));
                }
                for (String sqlString : batchedArgs) {
                    stmt.addBatch(sqlString);
                }
                batchExecuteResult = stmt.executeBatch();
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("will exectue: %s", sql));
                }

                if (autoGeneratedKeys == -1 && columnIndexes == null && columnNames == null) {
                    result = stmt.execute(sql);
                } else if (autoGeneratedKeys != -1) {
                    result = stmt.execute(sql, autoGeneratedKeys);
                } else if (columnIndexes != null) {
                    result = stmt.execute(sql, columnIndexes);
                } else if (columnNames != null) {
                    result = stmt.execute(sql, columnNames);
                } else {
                    result = stmt.execute(sql);

                }
            }
        } catch (SQLException e) {
            throw e;
        }
        return result;
    }

    /**
     * Shared entry for all public execute variants; -1 and nulls mean no generated-key request.
     * The closed check and result-set cleanup run before any timing starts.
     */
    protected boolean execute(String sql, int autoGeneratedKeys, int[] columnIndexes,
                              String[] columnNames) throws SQLException {
        checkClosed();
        ensureResultSetIsEmpty();
        try {
            return doExecute(sql, autoGeneratedKeys, columnIndexes, columnNames);
        } finally {
            // clear simpleRouteInfo
            simpleRouteInfo = null;
        }
    }

    /**
     * The router factory receives null as the argument list for plain SQL; a non-null list is
     * passed on to the router together with the SQL.
     */
    protected List<Object> getPreparedArguments() {
        // if this method is not override by subclass
        // current sql is a simple sql

        return null;
    }

    /**
     * Records begin times, prefixes the SQL, and then picks a path: bound connection, bound
     * server, a held SET statement, or the routed retry loop. The loop ends on success, on a
     * failure that may not be retried, or when the time budget or the failure-retry limit runs
     * out.
     */
    protected boolean doExecute(String inputSql, int autoGeneratedKeys, int[] columnIndexes,
                                String[] columnNames) throws SQLException {
        // update start time
        stmtStat.setStmtAbsoluteBeginTimeUS(TimeUtils.getCurrentTimeUs());
        stmtStat.setStmtBeginTimeUS(TimeUtils.getNanoTimeUs());
        // When the group connection has no last-used server connection, this statement's begin
        // times are also recorded as the transaction's begin times.
        if (!groupConnection.hasLastUsedConn()) {
            groupConnection.getTransStat()
                .setTransAbsoluteBeginTimeUS(stmtStat.getStmtAbsoluteBeginTimeUS());
            groupConnection.getTransStat().setTransBeginTimeUS(stmtStat.getStmtBeginTimeUS());
        }

        // add header, must before sync variables
        String sql = inputSql;
        String extraInfo = ObGlobalConfig.getInstance().getAddExtraInfoToSqlHeader();
        if(!groupConnection.isInnerConnection() && StringUtils.isNotBlank(extraInfo)) {
            sql = extraInfo + " " + inputSql;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("doExecute sql=%s", sql));
        }
        currentSql = sql;

        // A bound server connection takes precedence over a bound server address; both skip
        // routing and retry, and clear router so later stats and table-entry updates ignore the
        // previous statement's router.
        if (groupConnection.needBoundServerConnection()) {
            groupConnection.setFirstReqInTrans(false);
            router = null;
            return doExecuteInBoundConnection(sql, autoGeneratedKeys, columnIndexes, columnNames);
        }

        if (groupConnection.needBindServer()) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("need use bound server address, bound server=%s",
                    groupConnection.getRouteAddr()));
            }
            router = null;
            groupConnection.setFirstReqInTrans(false);
            return doExecuteInBoundServer(sql, autoGeneratedKeys, columnIndexes, columnNames);
        }

        // A new router is built from the possibly prefixed SQL for each routed execution, marked
        // as the first request of the transaction.
        router = ObStatementRouterFactory.createAndFillRouter(sql,
            getRouteMode(), groupConnection, getPreparedArguments(), simpleRouteInfo);
        groupConnection.setFirstReqInTrans(true);

        // A single SET session statement is held in the var manager instead of being sent, counted
        // as successful, and returns false; once the held count reaches
        // getMaxHoldSetSessionStmtCount, further SET statements are sent normally. Example: with a
        // limit of 3 and three held, the fourth is sent.
        if (!router.getParser().isMultiStatement() && router.getParser().isSetSessionStmt()
            && groupConnection.getVarManager().getSetStmtsSize() < ObGlobalConfig.getInstance()
                .getMaxHoldSetSessionStmtCount()) {
            groupConnection.getVarManager().addSetStmtSql(sql);
            updateCmdStats(true);
            return false;
        }

        // Stops here with a failure before any connection is taken when the router is missing or
        // has no valid dummy entry.
        checkRouter();

        boolean bret = false;
        ObServerConnection conn = null;
        boolean needRetry = true;
        // Example: maxWait 500 ms gives a budget of 500000 us; 0 or a negative value falls back to
        // 2000000 us.
        long retryTimeoutUs = groupConnection.getMaxWaitMs() * 1000L;
        retryTimeoutUs = retryTimeoutUs <= 0 ? 2 * 1000 * 1000 : retryTimeoutUs;

        long retryBeginUs = TimeUtils.getNanoTimeUs();
        long maxRetryCount = ObGlobalConfig.getInstance().getMaxRetryCount();
        // Example: with maxRetryCount 10, which is also the fallback for 0 or below, the first
        // attempt plus ten failure retries can run, and the eleventh counted failure makes the
        // check at the top of the loop give up. Pool failures are counted separately and bounded
        // only by time.
        maxRetryCount = maxRetryCount <= 0 ? 10 : maxRetryCount;
        long currentRetryOnFailureCount = 0;
        long currentRetryOnGetConnCount = 0;
        while (needRetry) {
            long retryEndUs = TimeUtils.getNanoTimeUs();
            // Both limits are checked before each attempt; the resulting exception carries the
            // router's last recorded failure as its cause.
            if (!((retryEndUs - retryBeginUs <= retryTimeoutUs) && (currentRetryOnFailureCount <= maxRetryCount))) {
                String cluster = groupConnection.getInventory().getClusterName();
                String tenant = groupConnection.getInventory().getTenantName();
                String userName = groupConnection.getInventory().getUserName();
                String database = groupConnection.getInventory().getDatabaseName();
                long getConnectionTimeoutMs = groupConnection.getConnectionTimeoutMs();

                // retry timed out or too many retries, give up
                logger
                    .warn(String
                        .format(
                            "this sql has been retried timeout or reached maxRetryTimes, stop execute, visitedServers=%s"
                                    + "currentRetryOnFailureCount=%d, maxRetryCount=%d, maxWait=%dms, retryTime=%dms, getConnectionTimeout=%dms, "
                                    + ", currentRetryOnGetConnCount=%d, sql=%s, cluster=%s, tenant=%s, userName=%s, database=%s",
                            visitedServers, currentRetryOnFailureCount, maxRetryCount,
                            retryTimeoutUs / 1000, (retryEndUs - retryBeginUs) / 1000,
                            getConnectionTimeoutMs, currentRetryOnGetConnCount, getPrintedSql(),
                            cluster, tenant, userName, database));
                updateCmdStats(false);
                throw new SQLException(
                    String
                        .format(
                            "fail to execute, retry timeout or reach maxRetryCount, visitedServers=%s"
                                    + "currentRetryOnFailureCount=%d, maxRetryCount=%d, maxWait=%dms, retryTime=%dms, getConnectionTimeout=%dms, cluster=%s, tenant=%s, userName=%s, database=%s",
                            visitedServers, currentRetryOnFailureCount, maxRetryCount,
                            retryTimeoutUs / 1000, (retryEndUs - retryBeginUs) / 1000,
                            getConnectionTimeoutMs, cluster, tenant, userName, database), router
                        .getLastException());
            }

            // Stays 0 when no connection was obtained, so the command-count comparison in
            // handleFailedRetryByErrorCode starts from 0 in that case.
            int lastCommandCount = 0;
            try {
                conn = getAvailConnection();
                // A null connection starts a new iteration at once without counting a retry; only
                // the time budget bounds such iterations.
                if (null == conn) {
                    continue;
                }

                // Command count before sending; handleFailedRetryByErrorCode compares it with the
                // count after a failure.
                lastCommandCount = conn.getCommandCount();

                // The first attempt is logged only at debug level; retries are logged at info.
                if (0 == stmtStat.getRetryCount()) {
                    if (logger.isDebugEnabled()) {
                        logger
                            .debug(String
                                .format(
                                    "will forward request to %s, routerMode=%s, routeCmd=%s, routeStrategyEnum=%s",
                                    router.getCurrChosenReplica(), router.getRouteMode().getName(),
                                    router.getLastRouteCommand(), router.getRouteStrategyEnum()));
                    }
                } else {
                    logger
                        .info(String
                            .format(
                                "start current retry(server=%s), current retry count=%d, routerMode=%s, routeCmd=%s, routeStrategyEnum=%s",
                                router.getCurrChosenReplica(), stmtStat.getRetryCount(), router
                                    .getRouteMode().getName(), router.getLastRouteCommand(), router
                                    .getRouteStrategyEnum()));
                }

                bret = doExecuteOnConnection(conn, sql, autoGeneratedKeys, columnIndexes,
                    columnNames);
                // An SQLException thrown by doExecuteSucc also lands in the catch below and is
                // classified like an execution failure.
                doExecuteSucc(bret);
                needRetry = false;
            } catch (SQLException e) {
                // Failure feedback is applied to the group connection and router before the
                // failure is classified.
                doExecuteFailed();
                needRetry = handleFailedRetry(e, lastCommandCount);

                logger
                    .warn(
                        String
                            .format(
                                "%s, server=%s, errCode=%d\uff0cerrMsg=%s\uff0crouteMode=%s, routeStrategy=%s, routeCmd=%s, connectionId=%d, needRetry=%b, names=%s, sql=%s, connectProps=%s, calculator=%s",
                                "execute sql failed", router.getCurrChosenReplica(),
                                e.getErrorCode(), e.getMessage(), router.getRouteMode(), router
                                    .getRouteStrategyEnum(), router.getLastRouteCommand(),
                                (null != conn ? conn.getConnectionId() : 0l), needRetry,
                                getNames(), getPrintedSql(), getConnectionProperties(), router
                                    .getCalculator()), e);
                // A retried attempt closes the physical connection so the next attempt uses a
                // different one; pool timeouts and disabled data sources count toward the
                // get-connection counter, every other retried failure toward the failure counter.
                if (needRetry) {
                    closePhysicalConnection(conn);
                    conn = null;
                    stmtStat.incRetryCount();
                    if ((e instanceof GetConnectionTimeoutException)
                        || (e instanceof DataSourceDisableException)) {
                        currentRetryOnGetConnCount++;
                    } else {
                        currentRetryOnFailureCount++;
                    }
                    // Stored so that the give-up exception, or a NoAvailableServerException from
                    // getAvailConnection, carries it as cause.
                    router.setLastException(e);
                } else {
                    // not retry, just return exception to application
                    updateCmdStats(false);

                    // Cleared when the statement will not be retried; if checkAndThrowException
                    // returns normally, needRetry is false, so the loop ends and bret is returned.
                    router.setLastException(null);
                    groupConnection.checkAndThrowException(e);
                }
            }
        }
        return bret;
    }

    /**
     * Performs the Connection API call selected by the execute type on the physical connection,
     * taking inputs from and storing results on groupConnection; result is never assigned, so the
     * method returns false.
     */
    private boolean doExecuteApiCallOnConnection(ObServerConnection conn) throws SQLException {
        boolean result = false;

        Connection druidConn = conn.getConn();
        switch (obStatementExecuteTypeEnum) {
            case GET_DB_META_DATA_EXECUTE_TYPE:
                DatabaseMetaData metaData = druidConn.getMetaData();
                groupConnection.setDbMetaDataResult(metaData);
                break;
            case SET_CATALOG_EXECUTE_TYPE:
                String catalog = groupConnection.getCatalogInput();
                druidConn.setCatalog(catalog);
                break;
            case IS_READ_ONLY_EXECUTE_TYPE:
                boolean isReadOnly = druidConn.isReadOnly();
                groupConnection.setReadOnlyResult(isReadOnly);
                break;
            case GET_AUTO_COMMIT_EXECUTE_TYPE:
                boolean autoCommit = druidConn.getAutoCommit();
                groupConnection.setAutoCommitResult(autoCommit);
                break;
            case GET_WARNINGS_EXECUTE_TYPE:
                SQLWarning sqlWarning = druidConn.getWarnings();
                groupConnection.setWarningResult(sqlWarning);
                break;
            case SET_READONLY_EXECUTE_TYPE:
                boolean readOnly = groupConnection.isReadOnlyInput();
                druidConn.setReadOnly(readOnly);
                break;
            case SET_AUTO_COMMIT_EXECUTE_TYPE:
                autoCommit = groupConnection.isAutoCommitInput();
                druidConn.setAutoCommit(autoCommit);
                break;
            case COMMIT_EXECUTE_TYPE:
                druidConn.commit();
                break;
            case ROLLBACK_EXECUTE_TYPE:
                druidConn.rollback();
                break;
            case CLEAR_WARNINGS_EXECUTE_TYPE:
                druidConn.clearWarnings();
                break;
            case GET_OB_SERVER_VERSION:
                // Both server-variable cases unwrap the Druid pooled connection to ConnectionImpl;
                // any other connection type raises ClassCastException.
                ConnectionImpl connImpl = (ConnectionImpl) ((DruidPooledConnection) druidConn)
                    .getConnection();
                String versionVariable = connImpl.getServerVariable("ob_server_version");
                ObServerVersion serverVersion = ObServerVersion.parseObServerVersion(versionVariable);
                groupConnection.setObServerVersion(serverVersion);
                break;
            case GET_SESSION_TIMEZONE:
                connImpl = (ConnectionImpl) ((DruidPooledConnection) druidConn).getConnection();
                String timeZone = connImpl.getServerVariable("time_zone");

                String calculatedTimezone = null;
                // Names known to ZONEIDMAP are kept as given; any other value is treated as an
                // offset. Example: "8:00" becomes "GMT+8:00" and "-8:00" becomes "GMT-8:00".
                int zoneId = ZONEIDMAP.getID(timeZone);
                if (!ZONEIDMAP.isValidID(zoneId)) {
                    // time zone set like '+8:00', set to 'GMT+8:00'
                    // time zone set like '-8:00', set to 'GMT-8:00'
                    StringBuilder offsetTimeZone = new StringBuilder();
                    offsetTimeZone.append("GMT");
                    if (!timeZone.contains("-") && !timeZone.contains("+")) {
                        offsetTimeZone.append("+");
                    }
                    offsetTimeZone.append(timeZone);

                    calculatedTimezone = offsetTimeZone.toString();
                } else {
                    calculatedTimezone = timeZone;
                }
                groupConnection.setSessionTimezone(calculatedTimezone);
                break;
            case NORMAL_EXECUTE_TYPE:
                logger.error("unexpected execute, NORMAL_EXECUTE_TYPE should not be here");
                break;
            default:
                logger.error(String.format(
                    "unexpected obStatementExecuteTypeEnum, obStatementExecuteTypeEnum = %s",
                    obStatementExecuteTypeEnum));
                break;
        }
        return result;
    }

    /**
     * Times the actual execution: begin and end are stored even when it throws, and the elapsed
     * time is added rather than set, so execute time sums every attempt of one statement.
     */
    private boolean doExecuteOnConnection(ObServerConnection conn, String sql,
                                          int autoGeneratedKeys, int[] columnIndexes,
                                          String[] columnNames) throws SQLException {
        boolean result = false;

        long executeBeginUS = TimeUtils.getNanoTimeUs();
        stmtStat.setActualExecuteBeginUS(executeBeginUS);

        try {
            if (ObStatementExecuteTypeEnum.NORMAL_EXECUTE_TYPE == obStatementExecuteTypeEnum) {
                result = executeOnConnection(conn, sql, autoGeneratedKeys, columnIndexes,
                    columnNames);
            } else {
                result = doExecuteApiCallOnConnection(conn);
            }
        } finally {
            long executeEndUS = TimeUtils.getNanoTimeUs();
            stmtStat.setActualExecuteEndUS(executeEndUS);
            stmtStat.addExecuteTimeUS(executeEndUS - executeBeginUS);
        }

        return result;
    }

    /**
     * Closes the current driver statement before handing conn to the group connection to close, so
     * no driver statement is left on a connection being closed.
     */
    public void closePhysicalConnection(ObServerConnection conn) throws SQLException {
        if (null != groupConnection) {
            setBaseStatement(null);
            groupConnection.closePhysicalConnection(conn);
        }
    }

    /**
     * Falls back to INVALID_ROUTE_MODE when there is no group connection.
     */
    protected ObRouteMode getRouteMode() {
        ObRouteMode mod = ObRouteMode.INVALID_ROUTE_MODE;
        if (null != groupConnection) {
            mod = groupConnection.getRouteMode();
        }
        return mod;
    }

    protected String getConnectionProperties() {
        String property = "";
        if (null != groupConnection && null != groupConnection.getInventory()) {
            property = groupConnection.getInventory().getConnectProperties();
        }
        return property;
    }

    protected void checkRouter() throws SQLException {
        if (null == router) {
            updateCmdStats(false);
            throw new SQLException("statement router is null, unexpected");
        }

        if (null != router.getDummyEntry() && router.getDummyEntry().isValid()) {
            return;
        }

        // The local address only fills the error message; resolution failure is logged and the
        // fallback below is used.
        String ip = null;
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            logger.error("can not found host address", e);
        }

        if (StringUtils.isBlank(ip)) {
            ip = "127.0.0.1";
        }
        String errorMsg = "Access denied for user '%s'@'%s' (using password: %s)";
        String sqlState = "42000";
        int errorCode = 1045;
        String fullName = groupConnection.getFullUserName();
        String usePwd = groupConnection.getInventory().isPasswordExist() ? "YES" : "NO";
        updateCmdStats(false);

        logger.error(String.format(
            "no dummy entry, maybe user not exist, will throw exception, dummyEntry=%s", router
                .getDummyEntry()));
        throw new SQLException(String.format(errorMsg, fullName, ip, usePwd), sqlState, errorCode);
    }

    /**
     * Closes conn only when it is non-null and not already closed.
     */
    protected void closeConnection(Connection conn) throws SQLException {
        if (null != conn) {
            if (!conn.isClosed()) {
                conn.close();
            }
        }
    }

    /**
     * Exact, case-sensitive match against the connect-timeout message; any other text, or null,
     * returns false.
     */
    private boolean isConnectTimeout(String msg) {
        if (null != msg) {
            if (msg.equals("connect timed out")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether doExecute may retry after e, and marks router state so the next server
     * choice avoids the failed one. The exception type is checked first; only unrecognised types
     * fall through to error-code handling.
     */
    protected boolean handleFailedRetry(SQLException e, int lastCommandCount) throws SQLException {
        boolean needRetry = false;
        // No server could be chosen: never retried. Every entry is marked dirty only when the
        // cause chain holds no SQLException, so a NoAvailableServerException whose cause is a
        // failure recorded by an earlier attempt leaves the entries alone.
        if (e instanceof NoAvailableServerException) {
            logger.warn(String.format("%s, errMsg=%s, cause=%s", "no available server to choose", e
                .getMessage(), e.getCause()), e);
            // set all dirty when did not touch any servers
            Throwable cause = e.getCause();
            while (null != cause && !(cause instanceof SQLException)) {
                cause = cause.getCause();
            }

            if (null == cause && null != router) {
                router.setAllEntryDirty();
            }
        } else if (e instanceof GetConnectionTimeoutException) {
            // Pool timeout: always retried; congestion is marked only when the timeout has a
            // cause, and the error-code pass runs for its router side effects, its result ignored.
            needRetry = true;
            logger.warn(
                String.format("get connection from druid timeout, errMsg=%s", e.getMessage()), e);
            if (null != router && null != e.getCause()) {
                router.setAliveCongestion();
            }
            handleFailedRetryByErrorCode(e, lastCommandCount);
        } else if (e instanceof DataSourceDisableException) {
            // A disabled data source is always retried and always marks congestion; the error-code
            // pass again runs only for its side effects.
            needRetry = true;
            logger.warn(String.format("druid datasource has been destroy, errMsg=%s", e
                .getMessage()), e);
            if (null != router) {
                router.setAliveCongestion();
            }
            handleFailedRetryByErrorCode(e, lastCommandCount);
        } else if (e instanceof CommunicationsException) {
            // this connection has been disconnected
            if (e.getCause() instanceof SocketTimeoutException) {
                // Lost connection: retried when the connect timed out; a read timeout or a server
                // disconnect is retried only for a read-only single statement below, so statements
                // that may write are not resent.
                if (isConnectTimeout(e.getMessage())) {
                    logger.warn("this connection has been disconnected by ConnectTimeout", e);
                    needRetry = true;
                } else {
                    logger.warn("this connection has been disconnected by SocketTimeout", e);
                }
            } else {
                logger.warn("this connection has been disconnected by server", e);
            }

            if (null != router) {
                router.setAliveCongestion();
            }

            if (!needRetry && null != getSqlParser() && getSqlParser().isReadOnlyStmt()
                && !getSqlParser().isMultiStatement()) {
                logger.info(String.format("select statement, can retry, errMsg=%s, cause=%s", e
                    .getMessage(), e.getCause()));
                needRetry = true;
            }
        } else if (e instanceof MySQLTimeoutException) {
            // A driver query timeout is never retried.
            logger.warn(String.format("jdbc execute query timeout, errMsg=%s", e.getMessage()), e);
        } else {
            // Every other exception is retried only when its error code, or one in its cause
            // chain, allows it.
            needRetry = handleFailedRetryByErrorCode(e, lastCommandCount);
        }
        return needRetry;
    }

    /**
     * Walks exp and its causes until a code in the switch matches, examining at most 21 throwables
     * because loopCount starts at 20. Codes are compared as absolute values, so a negative code
     * matches its positive case. Matches mark router entries dirty or congested and set whether a
     * retry is allowed; multi-statement SQL is never retried.
     */
    protected boolean handleFailedRetryByErrorCode(SQLException exp, int lastCommandCount) {
        boolean needRetry = false;
        int loopCount = 20;
        Throwable cause = exp;
        boolean gotExceptedErrorCode = false;
        int errCode = 0;
        while (null != cause) {
            if (cause instanceof SQLException) {
                SQLException sqlException = (SQLException) cause;
                // errCode keeps the code of the last SQLException examined, which the
                // command-count check after the loop relies on.
                errCode = Math.abs(sqlException.getErrorCode());
                switch (errCode) {
                    case ObErrorCode.OB_ALLOCATE_MEMORY_FAILED:
                        gotExceptedErrorCode = true;
                        if (null != router) {
                            router.setAliveCongestion();
                        }
                        break;
                    case ObErrorCode.OB_NOT_ALLOW_VISIT_READ_ONLY_ZONE: // zone type mismatch
                        gotExceptedErrorCode = true;
                        if (null != router) {
                            router.setAllEntryDirty();
                        }

                        if (null != getSqlParser() && getSqlParser().isMultiStatement()) {
                            logger.warn(String.format(
                                "multi query can not retry. errCode=%d, errMsg=%s", sqlException
                                    .getErrorCode(), sqlException.getMessage()), sqlException);
                        } else {
                            needRetry = true;
                        }

                        // Only logs; the retry decision above is already made.
                        if (null != router && null != router.getCongestionEntry()
                            && !router.getCongestionEntry().isReadonlyZone()) {
                            logger.warn(String.format(
                                "zone type mismatch, expected readonly zone, but now is %s", router
                                    .getCongestionEntry()));
                        }
                        break;
                    case ObErrorCode.OB_CLUSTER_NO_MATCH:
                    case ObErrorCode.OB_TENANT_NOT_IN_SERVER:
                        needRetry = true;
                        gotExceptedErrorCode = true;
                        if (null != router) {
                            router.setAllEntryDirty();
                        }
                        break;

                    case ObErrorCode.OB_SERVER_IS_INIT:
                    case ObErrorCode.OB_SERVER_IS_STOPPING:
                        gotExceptedErrorCode = true;
                        if (null != router) {
                            router.setAliveCongestion();
                            router.setTargetEntryDirty();
                        }

                        if (null != getSqlParser() && getSqlParser().isMultiStatement()) {
                            logger.warn(String.format(
                                "multi query can not retry. errCode=%d, errMsg=%s", sqlException
                                    .getErrorCode(), sqlException.getMessage()), sqlException);
                        } else {
                            needRetry = true;
                        }
                        break;

                    case ObErrorCode.OB_CONNECT_ERROR:
                        gotExceptedErrorCode = true;
                        if (null != router) {
                            router.setTargetEntryDirty();
                        }
                        break;
                    default:
                        if (logger.isDebugEnabled()) {
                            logger
                                .debug(String.format("user error request. errCode=%d, errMsg=%s",
                                    sqlException.getErrorCode(), sqlException.getMessage()),
                                    sqlException);
                        }
                        break;
                }
            }

            // A matched code ends the walk; otherwise the next cause is examined.
            if (gotExceptedErrorCode) {
                cause = null;
            } else {
                cause = cause.getCause();
            }
            if (--loopCount < 0) {
                cause = null;
            }
        }

        // Without a retry and with some error code seen, updateCongestionEntryIfNecessary runs
        // when the last used connection's command count has grown past the count read before
        // sending. The bound paths pass Integer.MAX_VALUE, so this never runs for them.
        if (!needRetry && 0 != errCode && groupConnection.hasLastUsedConn()) {
            try {
                int currentCommandCount = groupConnection.getLastUsedConnection().getCommandCount();
                if (currentCommandCount > lastCommandCount) {
                    updateCongestionEntryIfNecessary();
                }
            } catch (SQLException e) {
                logger.error(String.format(
                    "fail to getCommandCount, conn=%s, errMsg=%s, errCode=%d", groupConnection
                        .getLastUsedConnection(), e.getMessage(), e.getErrorCode()), e);
            }
        }

        return needRetry;
    }

    /**
     * Null when there is no router or the router has no parser; callers treat null as unparsed
     * SQL.
     */
    private SqlParser getSqlParser() {
        SqlParser parser = null;
        if (null != router && null != router.getParser()) {
            parser = router.getParser();
        }
        return parser;
    }
    
    /**
     * Asks the router for the next server, timing the lookup into stmtStat, and obtains a
     * connection to it from the group connection, passing the router's loop counter as an
     * ObRouteCounterEnum. A null address becomes NoAvailableServerException whose cause is the
     * router's last recorded exception.
     */
    private ObServerConnection getAvailConnection() throws SQLException {
        ObServerConnection conn = null;
        if (null == router) {
            throw new NoAvailableServerException(
                String.format("fail to execute, no availiable server to route"));
        }

        long getAvailServerBeginUS = TimeUtils.getNanoTimeUs();
        ObServerAddr addr = router.getNextAvailServer();
        stmtStat.addGetAvailServerTimeUS(TimeUtils.getNanoTimeUs() - getAvailServerBeginUS);

        // The address is recorded as visited only while the router reports a chosen replica.
        if (null != addr) {
            if (null != router.getCurrChosenReplica()) {
                visitedServers.add(addr);
            }

            try {
                ObRouteCounterEnum routeCounterEnum = ObRouteCounterEnum.getEnumByCounter(router
                    .getRouteLoopCounter());
                ObRouteAddr obRouteAddr = new ObRouteAddr(addr, routeCounterEnum);
                conn = groupConnection.getAvailConnection(obRouteAddr, stmtStat);
            } catch (SQLException e) {
                logger.warn(String.format("%s, addr=%s, routeMode=%s, errMsg=%s, errCode=%d",
                    "fail to get avail connection", addr, router.getRouteMode().getName(), e
                        .getMessage(), e.getErrorCode()), e);
                throw e;
            }
        } else {
            throw new NoAvailableServerException(String.format(
                "fail to execute, no availiable server, routerMode=%s", router.getRouteMode()
                    .getName()), router.getLastException());
        }
        return conn;
    }

    /**
     * Runs on the server connection already bound to the group connection: held SET statements are
     * discarded first and there is no retry. A failure goes through handleFailedRetry only for its
     * router side effects, is recorded as failed, and is passed to checkAndThrowException.
     */
    protected boolean doExecuteInBoundConnection(String sql, int autoGeneratedKeys,
                                                 int[] columnIndexes, String[] columnNames)
                                                                                           throws SQLException {
        boolean ret = false;
        groupConnection.getVarManager().resetSetStmtSqls();

        ObServerConnection lastUsedConnection = getLastUsedValidConnection();
        ObStatProcessor.getInstance().incrementCount(PerfStateName.GET_BOUNDED_CONNECTION);
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("need use last server session, lastUsedConnection=%s",
                lastUsedConnection));
        }

        // Integer.MAX_VALUE keeps the command-count comparison in handleFailedRetryByErrorCode
        // from ever triggering on this path.
        int lastCommandCount = Integer.MAX_VALUE;
        try {
            ret = doExecuteOnConnection(lastUsedConnection, sql, autoGeneratedKeys, columnIndexes,
                columnNames);
            doExecuteSucc(ret);
        } catch (SQLException e) {
            logger
                .warn(
                    String
                        .format(
                            "execute sql failed in BoundConnection, %s, names=%s, errMsg=%s, errCode=%d, sql=%s",
                            lastUsedConnection, getNames(), e.getMessage(), e.getErrorCode(),
                            getPrintedSql()), e);
            handleFailedRetry(e, lastCommandCount);
            updateCmdStats(false);
            groupConnection.checkAndThrowException(e);
        }

        return ret;
    }

    /**
     * Runs on a new connection to the bound server address without routing or retry. The cluster
     * resource must exist; an address unknown to the congestion manager is rejected only after
     * base servers have been added, and before that it is let through.
     */
    protected boolean doExecuteInBoundServer(String sql, int autoGeneratedKeys, int[] columnIndexes,
                                             String[] columnNames) throws SQLException {
        boolean ret = false;

        ObServerAddr addr = new ObServerAddr(groupConnection.getRouteAddr());
        ObStatProcessor.getInstance().incrementCount(PerfStateName.GET_BOUNDED_SERVER);

        String clusterName = groupConnection.getInventory().getClusterName();
        ObClusterResource cr = ObClusterResourcePool.getInstance().getClusterResource(clusterName);
        if (null == cr) {
            String errMsg = String.format(
                "fail to get cluster resource in bound server execution, clusterName=%s, bound server=%s", clusterName,
                addr);
            logger.error(errMsg);
            throw new SQLException(errMsg);
        }

        ObCongestionEntry entry = cr.getCongestionManager().getCongestionEntry(addr);
        // A missing cluster resource or a rejected address throws before stats are recorded for
        // this statement.
        if (null == entry && cr.getCongestionManager().isBaseServersAdded()) {
            String errMsg = String
                .format(
                    "bound server is not in server list and base server is added, bound server=%s",
                    addr);
            logger.warn(errMsg);
            throw new SQLException(errMsg);
        }

        if (logger.isDebugEnabled()) {
            logger
                .debug(String.format("will execute in bound server, server=%s, congestion enty=%s",
                    addr, entry));
        }

        int lastCommandCount = Integer.MAX_VALUE;
        try {
            // DEFAULT_LOOP is used because no router loop counter exists on this path.
            ObRouteAddr routeAddr = new ObRouteAddr(addr, ObRouteCounterEnum.DEFAULT_LOOP);
            ObServerConnection conn = groupConnection.getAvailConnection(routeAddr, stmtStat);
            if (null != conn) {
                ret = doExecuteOnConnection(conn, sql, autoGeneratedKeys, columnIndexes, columnNames);
                doExecuteSucc(ret);
            } else {
                throw new SQLException(String.format(
                    "binding server's connection not exist, server=%s", addr));
            }
        } catch (SQLException e) {
            logger.warn(String.format(
                "execute sql failed in BoundServer, server=%s, names=%s, errMsg=%s, errCode=%d, sql=%s", addr,
                getNames(), e.getMessage(), e.getErrorCode(), getPrintedSql()), e);

            handleFailedRetry(e, lastCommandCount);
            updateCmdStats(false);
            groupConnection.checkAndThrowException(e);
        }
        return ret;
    }

    private ObServerConnection getLastUsedValidConnection() throws SQLException {
        groupConnection.checkLastUsedConnValid();
        return groupConnection.getLastUsedConnection();
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // Returns null when the statement produced an update count rather than a result set, as
        // the driver's getResultSet does.
        execute(sql);
        return getResultSet();
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        execute(sql);
        // -1 when no driver statement is open, for example after a held SET statement.
        return getUpdateCount();
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        execute(sql, autoGeneratedKeys, null, null);
        return getUpdateCount();
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        // -1 marks no generated-key request, so the columnIndexes variant is chosen.
        execute(sql, -1, columnIndexes, null);
        return getUpdateCount();
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        execute(sql, -1, null, columnNames);
        return getUpdateCount();
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return execute(sql, autoGeneratedKeys, null, null);
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return execute(sql, -1, columnIndexes, null);
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return execute(sql, -1, null, columnNames);
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return execute(sql, -1, null, null);
    }

    /**
     * This and the other unsupported operations always throw.
     */
    @Override
    public int getMaxFieldSize() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        this.maxRows = max;
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        // Stored only; applied to the driver statement created by the next execution.
        this.queryTimeout = seconds;
    }

    @Override
    public void cancel() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        // Warnings come from the last driver statement; null before any execution.
        checkClosed();
        if (null != baseStatement) {
            return baseStatement.getWarnings();
        }
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkClosed();
        if (null != baseStatement) {
            baseStatement.clearWarnings();
        }
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        // The reference is replaced on every call, so ensureResultSetIsEmpty closes only the most
        // recently fetched result set.
        currentResultSet = null;
        if (null != baseStatement && !baseStatement.isClosed()) {
            currentResultSet = baseStatement.getResultSet();
        }
        return currentResultSet;
    }

    public ObResultSet getObResultSet() throws SQLException {
        if (null == obResultSet) {
            // Built from the current result set on first use and reused on later calls.
            obResultSet = new ObResultSet(getResultSet());
        }
        return obResultSet;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        int updateCount = -1;
        // -1 also when the driver statement is missing or closed, the JDBC value for no update
        // count.
        if (null != baseStatement && !baseStatement.isClosed()) {
            updateCount = baseStatement.getUpdateCount();
        }
        return updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        checkClosed();
        boolean moreResult = false;
        // False when no execution has created a driver statement yet.
        if (null != baseStatement) {
            moreResult = baseStatement.getMoreResults();
        }
        return moreResult;
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        checkClosed();
        boolean moreResult = false;
        if (null != baseStatement) {
            moreResult = baseStatement.getMoreResults(current);
        }
        return moreResult;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public int getFetchDirection() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        this.fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return resultSetConcurrency;
    }

    @Override
    public int getResultSetType() throws SQLException {
        return resultSetType;
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        // The list is created lazily; a null sql is silently ignored.
        if (null == batchedArgs) {
            batchedArgs = new ArrayList<String>();
        }

        if (null != sql) {
            batchedArgs.add(sql);
        }
    }

    private boolean isBatchArgsValid() {
        // Batch mode is on exactly when at least one string is queued.
        return (batchedArgs != null && !batchedArgs.isEmpty());
    }

    protected boolean isBatchExecute() {
        return isBatchArgsValid();
    }

    protected String getNames() {
        if (null != groupConnection) {
            return groupConnection.getNames();
        }
        return "";
    }

    @Override
    public void clearBatch() throws SQLException {
        if (batchedArgs != null) {
            batchedArgs.clear();
        }
    }

    /**
     * Sends the queue through the normal routing path: the first queued string is executed as the
     * SQL, which routes the request, and executeOnConnection, seeing a non-empty queue, sends
     * every queued string. The queue is cleared in finally, even on failure; an empty queue
     * returns a zero-length array without contacting a server.
     */
    @Override
    public int[] executeBatch() throws SQLException {
        try {
            if (!isBatchArgsValid()) {
                batchExecuteResult = new int[0];
            } else {
                execute(batchedArgs.get(0));
            }
        } finally {
            clearBatch();
        }
        return batchExecuteResult;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Returns the group connection, not the physical connection the statement ran on.
        return groupConnection;
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        // Keys come from the last driver statement; without one nothing has been executed, so the
        // call fails.
        if (null != baseStatement) {
            return baseStatement.getGeneratedKeys();
        } else {
            throw new SQLException("no update operation before getGeneratedKeys");
        }
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        // -1 when unset, even though the driver statement used the connection's holdability.
        return resultSetHoldability;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return isClosed;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {

    }

    @Override
    public boolean isPoolable() throws SQLException {
        // setPoolable has no effect, and this always reports false.
        return false;
    }

    /**
     * Takes effect on the next non-batch driver statement; the current one keeps its type.
     */
    public void setResultSetType(int resultSetType) {
        this.resultSetType = resultSetType;
    }

    public void setResultSetConcurrency(int resultSetConcurrency) {
        this.resultSetConcurrency = resultSetConcurrency;
    }

    public void setResultSetHoldability(int resultSetHoldability) {
        this.resultSetHoldability = resultSetHoldability;
    }

    public void setNeedReportStats(boolean needReportStats) {
        // Used for internal statements whose timings should stay out of the transaction stats.
        this.needReportStats = needReportStats;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        throw new SQLException("not support");
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        throw new SQLException("not support");
    }

    public void setExceptionMaker(ObExceptionMaker exceptionMaker) {
        this.exceptionMaker = exceptionMaker;
    }

    public void setSimpleRouteInfo(String tableName, String partKey) {
        // Consumed by the next execute only, then cleared in its finally block.
        simpleRouteInfo = new ObSimpleRouteInfo(tableName, partKey);
    }

}
