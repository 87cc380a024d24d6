/*
 * Implements java.sql.Connection as one logical connection over an ObServerDataSourceInventory of
 * per-server Druid pools, holding at most one borrowed server connection at a time in
 * lastUsedConnection. Callers pass a route address to getAvailConnection. It borrows a pooled
 * connection, replays the session state kept in varManager onto it (database, SET statements,
 * read-only, autocommit) and keeps it as lastUsedConnection. JDBC calls that need the server, such
 * as setCatalog, getAutoCommit or commit, run a typed "SELECT 1" ping through an ObStatement, so
 * they use that same path. Values that need no round trip are cached in varManager and applied on
 * the next borrow, while timing for API calls and transactions collects in transStat and feeds
 * slow-call logging.
 */
package com.alipay.oceanbase.obproxy.connection;

import com.alipay.oceanbase.obproxy.common.VariableManager;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.ObReadConsistencyEnum;
import com.alipay.oceanbase.obproxy.data.ObRouteAddr;
import com.alipay.oceanbase.obproxy.data.ObRouteCounterEnum;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ObStatementStat;
import com.alipay.oceanbase.obproxy.data.ObTransactionStat;
import com.alipay.oceanbase.obproxy.datasource.ObServerDataSourceHolder;
import com.alipay.oceanbase.obproxy.datasource.ObServerDataSourceInventory;
import com.alipay.oceanbase.obproxy.datatype.ARRAY;
import com.alipay.oceanbase.obproxy.datatype.ArrayDescriptor;
import com.alipay.oceanbase.obproxy.datatype.STRUCT;
import com.alipay.oceanbase.obproxy.datatype.StructDescriptor;
import com.alipay.oceanbase.obproxy.druid.pool.DruidDataSource;
import com.alipay.oceanbase.obproxy.druid.pool.DruidPooledConnection;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.mysql.jdbc.ConnectionImpl;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBFollowerFirst;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBLocation;
import com.alipay.oceanbase.obproxy.route.ObIDCType;
import com.alipay.oceanbase.obproxy.route.ObRouteCommand;
import com.alipay.oceanbase.obproxy.route.ObRouteMode;
import com.alipay.oceanbase.obproxy.route.ObRouteStrategyEnum;
import com.alipay.oceanbase.obproxy.stat.ObPerfStateKey;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.statement.ObCallableStatement;
import com.alipay.oceanbase.obproxy.statement.ObPreparedStatement;
import com.alipay.oceanbase.obproxy.statement.ObStatement;
import com.alipay.oceanbase.obproxy.statement.ObStatementExecuteTypeEnum;
import com.alipay.oceanbase.obproxy.thread.ObServerThreadPoolManager;
import com.alipay.oceanbase.obproxy.util.CommonUtils;
import com.alipay.oceanbase.obproxy.util.ObErrorCode;
import com.alipay.oceanbase.obproxy.util.ObServerVersion;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

/**
 * Releasing the held connection through closeLastUsedConnection or closePhysicalConnection also
 * clears lastRouteCmd, so the route command always belongs to the connection currently held, if
 * any.
 */
public class ObGroupConnection implements Connection {

    /**
     * Shared by every instance; incrementAndGet in the constructor hands out ids 1, 2, 3 and so on
     * in creation order, across all inventories.
     */
    private static AtomicLong  counter         = new AtomicLong(0);
    private Log                logger          = LogFactory.getLog("commonLogger");

    private static final Log   dsStatusLogger  = LogFactory.getLog("dsStatusLogger");

    /**
     * Session state for this logical connection that syncLocalInfo replays onto each newly
     * borrowed server connection. It holds the current database, recorded SET statements,
     * read-only and autocommit values with validity flags, and lower_case_table_names.
     */
    private VariableManager     varManager       = new VariableManager();

    private ObServerDataSourceInventory   inventory        = null;
    /**
     * The server connection currently held, or null when none is. commit, rollback, clearWarnings,
     * setReadOnly, setAutoCommit and the stats code all branch on whether it is set.
     */
    private ObServerConnection            lastUsedConnection  = null;

    /**
     * Set by setRouteAddr and cleared by close. While it is non-null, needBindServer returns true
     * and getRouteAddr reports it ahead of the held connection's address.
     */
    private ObServerAddr                  boundRouteAddr      = null;

    private boolean            isInnerConnection   = false;
    private boolean            isFirstReqInTrans   = false;
    private boolean            isClosed            = false;
    /**
     * Status word copied from the held connection by updateConnectionStatus. isInTransaction,
     * isInAutoCommit, isMoreResultExists and isRemoteExecute each test one bit of it.
     */
    private int                serverStatus        = 0x00000000;

    /**
     * These defaults stand until the first updateConnectionStatus. While supportExtraOkPacket is
     * false, isRemoteExecute ignores isPartitionHit and reads the status word instead.
     */
    private boolean            isPartitionHit      = true;
    private boolean            supportExtraOkPacket= false;
    private String             serverTraceId       = "";
    private long               groupConnectionId   = 0;

    /**
     * INVALID means not resolved yet. initReadConsistencyAndRoutePolicy fills it on first use,
     * from the inventory or from the server.
     */
    private ObReadConsistencyEnum readConsistency = ObReadConsistencyEnum.INVALID;

    /**
     * Statements created through this connection and not yet removed. close walks this set to
     * close each one before the server connection is released.
     */
    private Set<ObStatement>   openedStatements    = new HashSet<ObStatement>(2);

    // stats
    private ObTransactionStat                 transStat              = new ObTransactionStat();
    /**
     * Reset to null whenever the held connection is released, so it never outlives the connection
     * it was recorded for.
     */
    private ObRouteCommand                    lastRouteCmd           = null;
    /**
     * updateApiTransStats also overwrites this with the JDBC method name, for example "commit()",
     * so slow-call logs show which API call ran last.
     */
    private String                            lastSql                = "";
    // route mode
    private ObRouteMode routeMode = ObRouteMode.INVALID_ROUTE_MODE;

    /**
     * When false, getLastIDCType returns MAX_TYPE whatever lastRouteCmd holds.
     */
    private boolean enableLDC    = true;

    // result for getMetaData
    private DatabaseMetaData dbMetaDataResult = null;
    // result for isReadOnly
    private boolean          isReadOnlyResult = false;
    // result for getAutoCommit
    private boolean          isAutoCommitResult = false;
    // result for getWarnings
    private SQLWarning       warningResult = null;

    // result for getServerVersion
    private ObServerVersion obServerVersion = null;

    /**
     * Cache for getObSessionTimezone. A non-blank value is returned without a server round trip;
     * it is filled only through setSessionTimezone.
     */
    private String sessionTimezone = null;

    // input for setCatalog
    private String catalogInput = "";
    // input for setReadOnly
    private boolean readOnlyInput = false;
    // input for setAutoCommit
    private boolean isAutoCommitInput = false;

    /**
     * Copied from the held connection by updateConnectionStatus; FFF_HIT_MIN is the value before
     * any update.
     */
    private ObFBLocation fbLocation = null;
    private ObFBFollowerFirst.ObFollowerFirstFeedbackType fbFollowerFirst = ObFBFollowerFirst.ObFollowerFirstFeedbackType.FFF_HIT_MIN;

    /**
     * Set true by fetchReadConsistencyAndRoutePolicy only when the server's SHOW result contained
     * the matching row. They stay false when both values were already present in the inventory and
     * no query ran.
     */
    private boolean fetchReadConsistencyFromRemote = false;
    private boolean fetchRoutePolicyFromRemote = false;

    /**
     * Takes an id from the shared counter, starts the current database at the inventory's database
     * name and takes the route mode from the inventory. With a null inventory the route mode is
     * INVALID_ROUTE_MODE and the database name is left as VariableManager starts it. The tenant
     * and database arguments are not read. The birth time stamped into transStat is what
     * updateTransStats later subtracts to get the total alive time.
     */
    public ObGroupConnection(String tenant, String database, ObServerDataSourceInventory inventory) {
        this.groupConnectionId = counter.incrementAndGet();
        this.inventory = inventory;
        if (null != inventory) {
            this.varManager.setLastDbName(inventory.getDatabaseName());
        }
        this.routeMode = (null == this.inventory) ? ObRouteMode.INVALID_ROUTE_MODE : this.inventory.getRouteMode();
        transStat.setTransAbsoluteBornTimeUs(TimeUtils.getCurrentTimeUs());
    }

    public boolean isPartitionHit() {
        return isPartitionHit;
    }

    public boolean isSupportExtraOkPacket() {
        return supportExtraOkPacket;
    }

    @Override
    public String toString() {
        // Used in log lines; it prints every open statement, so its length grows with
        // openedStatements.
        StringBuilder buffer = new StringBuilder();
        buffer.append("ObGroupConnection [groupConnectionId=").append(groupConnectionId)
              .append(", varManager=").append(varManager).append(", inventory=").append(inventory)
              .append(", lastUsedConnection=").append(lastUsedConnection).append(", isClosed=")
              .append(isClosed).append(", isInnerConnection=").append(isInnerConnection)
              .append(", isFirstReqInTrans=").append(isFirstReqInTrans).append(", serverStatus=")
              .append(serverStatus).append(", lastSql=").append(lastSql)
              .append(", readConsistency=").append(readConsistency).append(", openedStatements=")
              .append(openedStatements).append("]");
        return buffer.toString();
    }

    /**
     * Runs one statement with executeUpdate on the given physical connection and logs and rethrows
     * any SQLException. The statement is closed in every case. checkSyncVariables uses it to
     * replay SET statements.
     */
    private void executeInnerSql(Connection conn, String sql) throws SQLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            logger.warn(String.format("fail to execute inner sql(%s), errMsg=%s, errCode=%d", sql,
                e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            if (null != stmt) {
                stmt.close();
            }
        }
    }

    /**
     * Looks up the Druid pool for the route's server address in the inventory. A FIRST_LOOP route
     * attempt uses getConnectionIfNotFull and any later attempt uses getConnection. The caller
     * treats a null result as no connection, not as an error.
     */
    private Connection createNewConnection(ObRouteAddr routeAddr) throws SQLException {
        ObServerDataSourceHolder dsh = inventory.getDataSource(routeAddr.getObServerAddr());
        DruidDataSource druidDataSource = (DruidDataSource) dsh.getDataSource();
        Connection conn = null;
        if (ObRouteCounterEnum.FIRST_LOOP == routeAddr.getObRouteCounterEnum()) {
            conn = druidDataSource.getConnectionIfNotFull();
        } else {
            conn = druidDataSource.getConnection();
        }
        return conn;
    }

    public ObTransactionStat getTransStat() {
        return transStat;
    }

    public ObRouteCommand getLastRouteCmd() {
        return lastRouteCmd;
    }

    public void setLastRouteCmd(ObRouteCommand lastRouteCmd) {
        this.lastRouteCmd = lastRouteCmd;
    }

    public String getLastSql() {
        return lastSql;
    }

    public void setLastSql(String lastSql) {
        this.lastSql = lastSql;
    }

    /**
     * Precedence is the address bound through setRouteAddr, then the held connection's address,
     * else null.
     */
    public String getRouteAddr() {
        if (null != boundRouteAddr) {
            return boundRouteAddr.getAddrString();
        } else if (null != lastUsedConnection) {
            return lastUsedConnection.getAddrString();
        }
        return null;
    }

    /**
     * The binding lasts until close resets boundRouteAddr; nothing else in this class clears it.
     */
    public void setRouteAddr(String addr) {
        boundRouteAddr = new ObServerAddr(addr);
    }

    public boolean isInnerConnection() {
        return isInnerConnection;
    }

    /**
     * Inner connections flag statements from createStatement(executeType) and prepareStatement for
     * slow-query printing, and close also counts them under CLOSE_PROXYRO_GROUP_CONNECTION.
     */
    public void setInnerConnection(boolean flag) {
        this.isInnerConnection = flag;
    }

    /**
     * Borrows a pooled connection and wraps it in an ObServerConnection without syncing any
     * session state. A null or closed pool connection yields null rather than an exception. The
     * Druid holder's useCount sorts the borrow in the finally block: 1 counts as
     * GET_NEW_DRUID_CONNECTION, above 1 as GET_OLD_DRUID_CONNECTION, and 0 as
     * GET_DRUID_CONNECTION_FAILED. The count stays 0 when no usable connection came back or an
     * exception was thrown.
     */
    public ObServerConnection getServerConnetion(ObRouteAddr routeAddr, ObStatementStat stmtStat)
                                                                                                 throws SQLException {
        long getConnectionBeginUs = TimeUtils.getNanoTimeUs();
        long useCount = 0;
        ObServerConnection serverConnection = null;
        try {
            Connection druidConn = createNewConnection(routeAddr);
            if ((null == druidConn) || druidConn.isClosed()) {
                druidConn = null;
                logger.warn(String.format("connection from druid is closed, addr=%s, conn=%s",
                    routeAddr, druidConn));
            } else {
                // Unwraps the pooled connection to the driver-level connection. The casts here and
                // below need the pool to hold DruidPooledConnection wrappers around
                // ConnectionImpl.
                Connection mysqlConn = ((DruidPooledConnection) druidConn).getConnection();

                // lower_case_table_names is taken from every borrowed connection, so
                // checkSyncCatalog compares database names with the setting of the latest server.
                boolean lowerCaseTableNames = ((ConnectionImpl) mysqlConn).lowerCaseTableNames();
                varManager.setLowerCaseTableNames(lowerCaseTableNames);

                ((ConnectionImpl) mysqlConn).setObGroupDatasourceId(inventory.getInventoryId());

                serverConnection = new ObServerConnection(routeAddr.getObServerAddr(), druidConn);
                useCount = ((DruidPooledConnection) druidConn).getConnectionHolder().getUseCount();
                if (1 == useCount) {
                    logger.info(String.format(
                        "Connection born, addr=%s, connectionId=%d, groupConnectionId=%d",
                        serverConnection.getAddrString(), serverConnection.getConnectionId(),
                        groupConnectionId));
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String
                            .format(
                                "Connection born, useCount=%d, addr=%s, connectionId=%d, groupConnectionId=%d",
                                useCount, serverConnection.getAddrString(),
                                serverConnection.getConnectionId(), groupConnectionId));
                    }
                }
            }
        } catch (SQLException e) {
            logger.warn(String.format(
                "fail to get connection from druid inventory, addr=%s, errMsg=%s, errCode=%d",
                routeAddr, e.getMessage(), e.getErrorCode()), e);
            // On failure the inventory's pool status is dumped before the exception goes back to
            // getAvailConnection.
            inventory.dumpDataSourceStatus();
            handleCreateConnectionFailed(e);
            throw e;
        } finally {
            // The elapsed time is charged to stmtStat whether the borrow succeeded, returned
            // nothing or threw.
            long getConnectionTimeUs = TimeUtils.getNanoTimeUs() - getConnectionBeginUs;
            stmtStat.addGetConnectionTimeUS(getConnectionTimeUs);
            ObStatProcessor statProcessor = ObStatProcessor.getInstance();
            if (1 == useCount) {
                statProcessor.increment(PerfStateName.GET_NEW_DRUID_CONNECTION,
                    getConnectionTimeUs);
            } else if (useCount > 1) {
                statProcessor.increment(PerfStateName.GET_OLD_DRUID_CONNECTION,
                    getConnectionTimeUs);
            } else {
                statProcessor.increment(PerfStateName.GET_DRUID_CONNECTION_FAILED,
                    getConnectionTimeUs);
            }
        }
        return serverConnection;
    }

    /**
     * Throws at once if this connection is closed. Otherwise it borrows through getServerConnetion
     * and runs syncLocalInfo so the server session matches varManager before any caller SQL. A
     * connection that passes both steps and is open becomes lastUsedConnection, and the earlier
     * reference is overwritten as it stands. On any SQLException, including a sync failure, the
     * borrowed connection goes to closePhysicalConnection and the exception is rethrown. Returns
     * null when the pool gave no usable connection.
     */
    public ObServerConnection getAvailConnection(ObRouteAddr routeAddr, ObStatementStat stmtStat)
                                                                                                 throws SQLException {
        checkClosed();
        ObServerConnection serverConnection = null;
        try {
            serverConnection = getServerConnetion(routeAddr, stmtStat);
            if (null != serverConnection) {
                try {
                    syncLocalInfo(serverConnection, stmtStat);
                } catch (SQLException e) {
                    logger.warn(String.format(
                        "fail to sync LocaleInfo, connection=%s, errMsg=%s, errCode=%d",
                        serverConnection, e.getMessage(), e.getErrorCode()), e);
                    throw e;
                }
            }

            if (null != serverConnection) {
                // A connection reported closed after a successful sync is physically closed and
                // null is returned instead of keeping it.
                if (serverConnection.isClosed()) {
                    // This case should not happened
                    // all closed connection should mark lastUsedConnection = null;
                    logger.warn("connection is closed, it should not happened");
                    serverConnection.physicalClose();
                    serverConnection = null;
                } else {
                    lastUsedConnection = serverConnection;
                }
            }
        } catch (SQLException e) {
            String threadPoolInfo = "";
            // Thread pool details are fetched only for a valid server address, so this log line
            // also works with a null route or address.
            if (null != routeAddr) {
                ObServerAddr serverAddr = routeAddr.getObServerAddr();
                if (null != serverAddr && serverAddr.isValid()) {
                    threadPoolInfo = ObServerThreadPoolManager.getInstance().getThreadPoolInfo(
                        serverAddr);
                }
            }
            logger.warn(String.format("%s, errmsg=%s, threadPoolInfo=%s",
                "fail to get avail connection", e.getMessage(), threadPoolInfo));
            // serverConnection is still null here when the borrow itself failed, and
            // closePhysicalConnection ignores null.
            closePhysicalConnection(serverConnection);
            serverConnection = null;
            throw e;
        }

        return serverConnection;
    }

    /**
     * Calls physicalClose on the given connection, not the pooled close used by
     * closeLastUsedConnection. If it is the held connection, lastUsedConnection and lastRouteCmd
     * are dropped too, so later calls see no connection. A null argument does nothing.
     */
    public void closePhysicalConnection(ObServerConnection serverConnection) throws SQLException {
        if (null != serverConnection) {
            serverConnection.physicalClose();
            if (serverConnection == lastUsedConnection) {
                // the current connection is closed now,
                // mark that it has no used connection
                lastUsedConnection = null;
                lastRouteCmd = null;
            }
            serverConnection = null;
        }
    }

    private void handleCreateConnectionFailed(SQLException e) {
    }

    /**
     * Compares the database varManager expects with the server connection's current catalog,
     * ignoring case when lower_case_table_names is on. For example, with expected "Orders" and
     * server "orders", lowerCase true means a match and nothing is sent. With lowerCase false,
     * setCatalog("Orders") is issued on the server connection.
     */
    private void checkSyncCatalog(ObServerConnection serverConnection) throws SQLException {
        boolean lowerCase = getLowerCaseTableNames();
        String groupConnDbName = varManager.getLastDbName();
        String connDbName = serverConnection.getConn().getCatalog();
        if ((lowerCase && !groupConnDbName.equalsIgnoreCase(connDbName))
            || (!lowerCase && !groupConnDbName.equals(connDbName))) {
            logger.info(String.format("need sync db: %s --> %s", connDbName, groupConnDbName));
        } else {
            return;
        }
        serverConnection.getConn().setCatalog(varManager.getLastDbName());
    }

    /**
     * Acts only when varManager holds a valid read-only value, which setReadOnly or isReadOnly
     * stores. It then calls setReadOnly on the server connection even if the underlying value
     * already matches; the underlying value is read only for the debug line. A failure is logged
     * at error level and rethrown, which makes getAvailConnection discard the connection.
     */
    private void checkSyncReadOnly(ObServerConnection serverConnection) throws SQLException {
        if (varManager.isTxReadOnlyValid()) {
            boolean isUnderlyingReadOnly = serverConnection.isUnderlyingReadOnly();
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("need sync TxReadOnly: %b --> %b", isUnderlyingReadOnly,
                    varManager.getTxReadOnly()));
            }
            try {
                serverConnection.getConn().setReadOnly(varManager.getTxReadOnly());
            } catch (SQLException e) {
                logger.error(String.format("setReadOnly(%b) error, errMsg=%s, errCode=%d",
                    varManager.getTxReadOnly(), e.getMessage(), e.getErrorCode()), e);
                throw e;
            }
        }
    }

    /**
     * Same rule as checkSyncReadOnly for autocommit: the value is sent whenever varManager's copy
     * is valid, and a failure is logged at warn level and rethrown.
     */
    private void checkSyncAutoCommit(ObServerConnection serverConnection) throws SQLException {
        if (varManager.isAutocommitValid()) {
            boolean isUnderlyingAutoCommit = serverConnection.isUnderlyingAutoCommit();
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("need sync AutoCommit: %b --> %b", isUnderlyingAutoCommit,
                        varManager.getAutocommit()));
            }
            try {
                serverConnection.getConn().setAutoCommit(varManager.getAutocommit());
            } catch (SQLException e) {
                logger.warn(String.format("setAutoCommit(%b) error, errMsg=%s, errCode=%d",
                        varManager.getAutocommit(), e.getMessage(), e.getErrorCode()), e);
                throw e;
            }
        }
    }

    /**
     * Replays every SET statement recorded in varManager, in list order, on the new server
     * connection. The first failing statement ends the loop and propagates, so later entries are
     * not sent on that connection.
     */
    private void checkSyncVariables(ObServerConnection serverConnection) throws SQLException {
        LinkedList<String> setStmtSqls = varManager.getSetStmtSqls();
        if ((null != setStmtSqls) && (!setStmtSqls.isEmpty())) {
            Iterator<String> it = setStmtSqls.iterator();
            while (it.hasNext()) {
                String sql = it.next();
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("need sync Variables: %s", sql));
                }
                executeInnerSql(serverConnection.getConn(), sql);
            }
        }
    }

    /**
     * Brings a freshly borrowed connection in line with varManager in this order: database,
     * session variables, read-only, then autocommit. Each step is timed from the end of the one
     * before and charged to its own stmtStat counter even when it throws, and the outer finally
     * charges the total. For example, a start at 100 with steps ending at 130, 150, 155 and 160
     * records 30, 20, 5 and 5, and a total of 60 microseconds.
     */
    private void syncLocalInfo(ObServerConnection serverConnection, ObStatementStat stmtStat)
                                                                                             throws SQLException {
        long syncLocalInfoBeginUs = TimeUtils.getNanoTimeUs();
        long syncInfoEndUs = 0;
        try {
            long syncInfoBeginUs = syncLocalInfoBeginUs;
            try {
                checkSyncCatalog(serverConnection);
            } finally {
                syncInfoEndUs = TimeUtils.getNanoTimeUs();
                
                stmtStat.addSyncDatabaseTimeUS(syncInfoEndUs - syncInfoBeginUs);
            }

            syncInfoBeginUs = syncInfoEndUs;
            try {
                checkSyncVariables(serverConnection);
            } finally {
                syncInfoEndUs = TimeUtils.getNanoTimeUs();
                
                stmtStat.addSyncSessionVarsTimeUS(syncInfoEndUs - syncInfoBeginUs);
            }

            syncInfoBeginUs = syncInfoEndUs;
            try {
                checkSyncReadOnly(serverConnection);
            } finally {
                syncInfoEndUs = TimeUtils.getNanoTimeUs();

                stmtStat.addSyncTxReadOnlyTimeUS(syncInfoEndUs - syncInfoBeginUs);
            }

            syncInfoBeginUs = syncInfoEndUs;
            try {
                checkSyncAutoCommit(serverConnection);
            } finally {
                syncInfoEndUs = TimeUtils.getNanoTimeUs();

                stmtStat.addSyncAutocommitTimeUS(syncInfoEndUs - syncInfoBeginUs);
            }
        } finally {
            stmtStat.addSyncLocalInfoTimeUS(syncInfoEndUs - syncLocalInfoBeginUs);
        }
    }

    /**
     * Guard at the top of most public calls. Only close sets isClosed, and nothing resets it.
     */
    private void checkClosed() throws SQLException {
        if (isClosed) {
            throw new SQLException("No operations allowed after connection closed.");
        }
    }

    public boolean hasLastUsedConn() {
        return (null != lastUsedConnection);
    }

    /**
     * False when no connection is held; true only for a held connection that reports itself
     * closed.
     */
    public boolean isLastUsedConnClosed() throws SQLException {
        return ((null != lastUsedConnection) && (lastUsedConnection.isClosed()));
    }

    /**
     * No held connection and a closed held connection both raise the same "Session interrupted"
     * error, with SQL state HY000 and OB_SESSION_INTERRUPTED.
     */
    public void checkLastUsedConnValid() throws SQLException {
        if ((null == lastUsedConnection) || (lastUsedConnection.isClosed())) {
            throw new SQLException("Session interrupted", "HY000", ObErrorCode.OB_SESSION_INTERRUPTED);
        }
    }

    /**
     * Always throws. If the held connection is closed, it raises "Session interrupted" with
     * OB_SESSION_INTERRUPTED and keeps e as the cause. If an open connection is held and
     * ObGlobalConfig enables rich messages, e's message gains the server address, cluster, tenant,
     * user and database, keeping e's SQL state and error code. Otherwise e is rethrown unchanged.
     * The inventory must be non-null, since its names are read before any branch.
     */
    public void checkAndThrowException(SQLException e) throws SQLException {
        // ${content} = errMsg + all the info
        String ipPort = "";
        if (hasLastUsedConn()) {
            ipPort = lastUsedConnection.getAddrString();
        }
        String cluster = getInventory().getClusterName();
        String tenant = getInventory().getTenantName();
        String userName = getInventory().getUserName();
        String database = getInventory().getDatabaseName();

        if (isLastUsedConnClosed()) {
            String exceptionMessage = "Session interrupted";
            if (ObGlobalConfig.getInstance().isEnableRichMessageOnException()) {
                exceptionMessage = String.format(
                    "%s, server ip:port[%s], cluster=%s, tenant=%s, userName=%s, database=%s",
                    exceptionMessage, ipPort, cluster, tenant, userName, database);
            }
            throw new SQLException(exceptionMessage, "HY000", ObErrorCode.OB_SESSION_INTERRUPTED, e);
        }

        if (hasLastUsedConn()) {
            if (ObGlobalConfig.getInstance().isEnableRichMessageOnException()) {
                throw new SQLException(String.format(
                    "%s, server ip:port[%s], cluster=%s, tenant=%s, userName=%s, database=%s",
                    e.getMessage(), ipPort, cluster, tenant, userName, database), e.getSQLState(),
                    e.getErrorCode(), e);
            }
            throw e;
        }

        throw e;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return isClosed;
    }

    /**
     * A second call returns at once, so the inventory's group connection count is decremented only
     * once per instance. Open statements are closed first and the held server connection last.
     * Failures in either are collected instead of thrown, so every step still runs. The finally
     * block records close time, flushes transaction stats, marks the connection closed and drops
     * references, then rethrows the first collected exception, if any.
     */
    @Override
    public void close() throws SQLException {
        if (isClosed)
            return;
        
        boundRouteAddr = null;
        
        long beginTimeUs = TimeUtils.getCurrentTimeUs();
        List<SQLException> exceptions = new LinkedList<SQLException>();
        try {
            // close all open statement
            for (ObStatement stmt : openedStatements) {
                try {
                    stmt.innerClose(false);
                } catch (SQLException e) {
                    logger.warn(String.format("fail to close stmt=%s, errMsg=%s, errCode=%d", stmt,
                        e.getMessage(), e.getErrorCode()), e);
                    exceptions.add(e);
                }
            }

            // close lastUsedConnection at last;
            try {
                closeLastUsedConnection();
            } catch (SQLException e) {
                logger.error(String.format(
                    "fail to closeLastUsedConnection=%s, errMsg=%s, errCode=%d", lastUsedConnection,
                    e.getMessage(), e.getErrorCode()), e);
                exceptions.add(e);
            }
        } finally {
            long endTimeUs = TimeUtils.getCurrentTimeUs();
            transStat.setCloseObGroupConnectionTimeUS(endTimeUs - beginTimeUs);

            updateTransStats();
            // Clears the trace id set through setTraceID on the shared logger; the traceID field
            // itself is left as it was.
            logger.setTraceId("");
            isClosed = true;
            openedStatements.clear();
            lastUsedConnection = null;
            lastRouteCmd = null;
            inventory.getGroupConnectionCount().decrementAndGet();

            ObStatProcessor.getInstance().incrementCount(PerfStateName.CLOSE_GROUP_CONNECTION);
            if (isInnerConnection) {
                ObStatProcessor.getInstance().incrementCount(
                    PerfStateName.CLOSE_PROXYRO_GROUP_CONNECTION);
            }

            if (!exceptions.isEmpty()) {
                throw exceptions.get(0);
            }
        }
    }

    /**
     * lastUsedConnection must be non-null. It copies the status word, partition-hit flag, extra-OK
     * support, server trace id and both feedback values. The status tests below read only what
     * this last copied.
     */
    public void updateConnectionStatus() throws SQLException {
        serverStatus = lastUsedConnection.fetchServerStatus();

        isPartitionHit = lastUsedConnection.isPartitionHit();
        supportExtraOkPacket = lastUsedConnection.supportExtraOkPacket();

        serverTraceId = lastUsedConnection.getServerTraceId();

        fbFollowerFirst = lastUsedConnection.getFollowerFirstFeedBackType();
        fbLocation = lastUsedConnection.getFBLocation();

        if (logger.isDebugEnabled()) {
            logger.debug(String
                .format(
                    "serverStatus=%x, %s, isPartitionHit=%b, supportExtraOkPacket=%b, fbFollowerFirst=%s, fbLocation=%s",
                    serverStatus, CommonUtils.getServerStatusStr(serverStatus), isPartitionHit,
                    supportExtraOkPacket, fbFollowerFirst, fbLocation));
        }
    }

    public boolean isInTransaction() {
        // server status bit 0x1 : in transaction
        return ((serverStatus & 0x1) != 0);

    }

    /**
     * With the extra OK packet, remote execution is the inverse of partition hit; otherwise bit
     * 2048 (0x800) of the status word decides. For example, supportExtraOkPacket false with
     * serverStatus 0x0802 gives 0x0802 & 0x0800 = 0x0800, so the result is true. With
     * supportExtraOkPacket true and isPartitionHit true it is false whatever the status bits hold.
     */
    public boolean isRemoteExecute() {
        boolean remoteExecute = false;
        if (supportExtraOkPacket) {
            // use extra ok
            remoteExecute = !isPartitionHit;
        } else {
            // has no part_hit flag, use EOF packet
            remoteExecute = (0 != (serverStatus & 2048));
        }

        return remoteExecute;
    }

    public ObFBFollowerFirst.ObFollowerFirstFeedbackType getFollowerFirstFeedBackType(){
        return fbFollowerFirst;
    }

    public ObFBLocation getFbLocation() {
        return fbLocation;
    }

    /**
     * Tests bit 0x8 of the status word last copied by updateConnectionStatus.
     */
    public boolean isMoreResultExists() {
        return (serverStatus & 0x8) != 0;
    }

    /**
     * Tests bit 0x2. For example, status 0x0003 makes both isInTransaction and isInAutoCommit
     * true, while 0x0001 makes only isInTransaction true.
     */
    public boolean isInAutoCommit() {
        return (serverStatus & 0x2) != 0;
    }

    @Override
    public ObStatement createStatement() throws SQLException {
        // Every statement made here joins openedStatements so close can reach it;
        // removeOpenedStatements takes it out again.
        checkClosed();
        ObStatement stmt = new ObStatement(this);
        openedStatements.add(stmt);
        return stmt;
    }

    /**
     * Variant used by executePing, which hands the execute type to the ObStatement constructor.
     * Unlike the no-argument form, it flags statements of inner connections to print slow queries.
     */
    public ObStatement createStatement(ObStatementExecuteTypeEnum executeTypeEnum) throws SQLException {
        checkClosed();
        ObStatement stmt = new ObStatement(this, executeTypeEnum);
        openedStatements.add(stmt);

        if (isInnerConnection) {
          stmt.setNeedPrintSlowQuery(true);
        }

        return stmt;
    }

    @Override
    public ObStatement createStatement(int resultSetType, int resultSetConcurrency)
                                                                                   throws SQLException {
        // Delegates so the closed check and registration happen in one place, then applies the
        // result set options to the new statement.
        ObStatement stmt = createStatement();
        stmt.setResultSetType(resultSetType);
        stmt.setResultSetConcurrency(resultSetConcurrency);
        return stmt;
    }

    @Override
    public ObStatement createStatement(int resultSetType, int resultSetConcurrency,
                                       int resultSetHoldability) throws SQLException {
        ObStatement stmt = createStatement(resultSetType, resultSetConcurrency);
        stmt.setResultSetHoldability(resultSetHoldability);
        return stmt;
    }

    /*
     * remove from open statement set
     */
    public void removeOpenedStatements(ObStatement statement) {
        // A statement not in the set, for example one removed twice, only produces a warning.
        if (!openedStatements.remove(statement)) {
            logger.warn("current statement " + statement + " doesn't exist!");
        }

        return;
    }

    @Override
    public ObPreparedStatement prepareStatement(String sql) throws SQLException {
        checkClosed();
        ObPreparedStatement stmt = new ObPreparedStatement(this, sql);
        openedStatements.add(stmt);
        if (isInnerConnection) {
            stmt.setNeedPrintSlowQuery(true);
        }

        return stmt;
    }

    @Override
    public ObPreparedStatement prepareStatement(String sql, int resultSetType,
                                                int resultSetConcurrency) throws SQLException {
        // Each prepareStatement overload goes through prepareStatement(sql) for the closed check,
        // registration and inner-connection flag, then sets its extra option on the statement.
        ObPreparedStatement stmt = prepareStatement(sql);
        stmt.setResultSetType(resultSetType);
        stmt.setResultSetConcurrency(resultSetConcurrency);

        return stmt;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency, int resultSetHoldability)
                                                                                                 throws SQLException {

        ObPreparedStatement stmt = prepareStatement(sql);
        stmt.setResultSetType(resultSetType);
        stmt.setResultSetConcurrency(resultSetConcurrency);
        stmt.setResultSetHoldability(resultSetHoldability);

        return stmt;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
                                                                                throws SQLException {
        ObPreparedStatement stmt = prepareStatement(sql);
        stmt.setAutoGeneratedKeys(autoGeneratedKeys);
        return stmt;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        ObPreparedStatement stmt = prepareStatement(sql);
        stmt.setColumnIndexes(columnIndexes);
        return stmt;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        ObPreparedStatement stmt = prepareStatement(sql);
        stmt.setColumnNames(columnNames);
        return stmt;
    }

    /**
     * Registered in openedStatements like other statements, but no slow-query flag is set here,
     * even for inner connections.
     */
    @Override
    public ObCallableStatement prepareCall(String sql) throws SQLException {
        checkClosed();
        ObCallableStatement callableStatement = new ObCallableStatement(this, sql);
        openedStatements.add(callableStatement);
        return callableStatement;
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException
    {
        ObCallableStatement callableStatement = prepareCall(sql);
        callableStatement.setResultSetType(resultSetType);
        callableStatement.setResultSetConcurrency(resultSetConcurrency);
        return callableStatement;
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException
    {
        ObCallableStatement callableStatement = prepareCall(sql);
        callableStatement.setResultSetType(resultSetType);
        callableStatement.setResultSetConcurrency(resultSetConcurrency);
        callableStatement.setResultSetHoldability(resultSetHoldability);
        return callableStatement;
    }

    @Override
    public String getCatalog() throws SQLException {
        // Answered from varManager without contacting the server; the value is what setCatalog or
        // the constructor last stored.
        checkClosed();
        String catalog = varManager.getLastDbName();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("getCatalog --> %s", catalog));
        }
        return catalog;
    }

    /**
     * Stores the requested name in catalogInput and runs a SET_CATALOG typed ping. Only after the
     * ping succeeds is the name recorded in varManager; on failure varManager keeps the old name,
     * and later syncs use that one. hasLastUsedConn is read before the ping because the ping
     * itself leaves a held connection behind.
     */
    @Override
    public void setCatalog(String catalog) throws SQLException {
        checkClosed();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("setCatalog %s --> %s", varManager.getLastDbName(), catalog));
        }

        long beginUS = TimeUtils.getNanoTimeUs();
        boolean executeSucc = true;
        boolean isStatmentExecute = true;
        try {
            boolean hasLastUsedConn = hasLastUsedConn();
            setCatalogInput(catalog);
            executeApiByType(ObStatementExecuteTypeEnum.SET_CATALOG_EXECUTE_TYPE);
            varManager.setLastDbName(catalog);

            // if hasLastUsedConn = false, we create connection for sync db each time,
            // so we should close connection,
            // otherwise, connection leak will occur, the lastUsedConnection only point to one of all conections.
            if (!hasLastUsedConn) {
                closeLastUsedConnection();
            }
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("setCatalog error, errMsg=%s, errCode=%d", e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            updateApiTransStats(beginUS, executeSucc, "setCatalog()", isStatmentExecute);
        }
    }

    /**
     * When varManager holds a valid value, it is returned with no server call, and the stats count
     * it as a non-statement call. Otherwise an IS_READ_ONLY typed ping runs, and its answer, read
     * from isReadOnlyResult, is cached in varManager so later calls skip the server.
     */
    @Override
    public boolean isReadOnly() throws SQLException {
        checkClosed();
        boolean isReadOnly = false;
        long beginUS = TimeUtils.getNanoTimeUs();
        boolean executeSucc = true;
        boolean isStatmentExecute = true;
        try {
            if (varManager.isTxReadOnlyValid()) {
                isReadOnly = varManager.getTxReadOnly();
                isStatmentExecute = false;
            } else {
                boolean hasLastUsedConn = hasLastUsedConn();
                executeApiByType(ObStatementExecuteTypeEnum.IS_READ_ONLY_EXECUTE_TYPE);
                isReadOnly = isReadOnlyResult();
                varManager.setTxReadOnly(isReadOnly);

                // if hasLastUsedConn = false, we create connection for sync db each time,
                // so we should close connection,
                // otherwise, connection leak will occur, the lastUsedConnection only point to one of all conections.
                if (!hasLastUsedConn) {
                    closeLastUsedConnection();
                }
            }
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("isReadOnly() error, errMsg=%s, errCode=%d",
                    e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("isReadOnly --> %b", isReadOnly));
            }
            updateApiTransStats(beginUS, executeSucc, "isReadOnly()", isStatmentExecute);
        }
        return isReadOnly;
    }

    /**
     * With a held connection, the value is sent at once by a SET_READONLY typed ping and cached
     * only after that succeeds. Without one it is just cached, and checkSyncReadOnly applies it on
     * the next connection getAvailConnection hands out.
     */
    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        checkClosed();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("setReadOnly %b --> %b", varManager.getTxReadOnly(), readOnly));
        }
        long beginUS = TimeUtils.getNanoTimeUs();
        boolean executeSucc = true;
        boolean isStatmentExecute = true;
        try {
            if (hasLastUsedConn()) {
                setReadOnlyInput(readOnly);
                executeApiByType(ObStatementExecuteTypeEnum.SET_READONLY_EXECUTE_TYPE);
                varManager.setTxReadOnly(readOnly);
            } else {
                // we can not send any sql to server, so we will preserve the value,
                // sync it later when we need use it
                varManager.setTxReadOnly(readOnly);
                isStatmentExecute = false;
            }
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("setReadOnly(%b) error, errMsg=%s, errCode=%d",
                    readOnly, e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            updateApiTransStats(beginUS, executeSucc, "setReadOnly()", isStatmentExecute);
        }
    }

    /**
     * Runs a GET_OB_SERVER_VERSION typed ping on every call, with no caching, and returns
     * obServerVersion. This class changes that field only through setObServerVersion.
     */
    public ObServerVersion getServerVersion() throws SQLException {
        checkClosed();
        long beginUS = TimeUtils.getNanoTimeUs();
        boolean executeSucc = true;
        try {
            // if hasLastUsedConn = false, we create connection for sync db each time,
            // so we should close connection,
            // otherwise, connection leak will occur, the lastUsedConnection only point to one of all conections.
            boolean hasLastUsedConn = hasLastUsedConn();
            executeApiByType(ObStatementExecuteTypeEnum.GET_OB_SERVER_VERSION);

            // if hasLastUsedConn = false, we create connection for sync db each time,
            // so we should close connection,
            // otherwise, connection leak will occur, the lastUsedConnection only point to one of all conections.
            if (!hasLastUsedConn) {
                closeLastUsedConnection();
            }
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("getServerVersion() error, errMsg=%s, errCode=%d",
                    e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("getServerVersion(), result = %s", obServerVersion));
            }
            updateApiTransStats(beginUS, executeSucc, "getServerVersion()", true);
        }
        return obServerVersion;
    }

    /**
     * A non-blank cached value is returned before checkClosed, so it is answered even after close.
     * Otherwise a GET_SESSION_TIMEZONE typed ping runs, and sessionTimezone is returned as it
     * stands afterwards, which can still be null if setSessionTimezone was never called.
     */
    public String getObSessionTimezone() throws SQLException {
        if (StringUtils.isNotBlank(sessionTimezone)) {
            return sessionTimezone;
        }
        checkClosed();
        long beginUS = TimeUtils.getNanoTimeUs();
        boolean executeSucc = true;
        try {
            // if hasLastUsedConn = false, we create connection for sync db each time,
            // so we should close connection,
            // otherwise, connection leak will occur, the lastUsedConnection only point to one of all conections.
            boolean hasLastUsedConn = hasLastUsedConn();
            executeApiByType(ObStatementExecuteTypeEnum.GET_SESSION_TIMEZONE);

            // if hasLastUsedConn = false, we create connection for sync db each time,
            // so we should close connection,
            // otherwise, connection leak will occur, the lastUsedConnection only point to one of all conections.
            if (!hasLastUsedConn) {
                closeLastUsedConnection();
            }
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("getSessionTimezone() error, errMsg=%s, errCode=%d",
                    e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            updateApiTransStats(beginUS, executeSucc, "getSessionTimezone()", true);
        }
        return sessionTimezone;
    }

    /**
     * Mirrors isReadOnly: a valid cached value in varManager is returned with no server call.
     * Otherwise the answer is read from isAutoCommitResult after a GET_AUTO_COMMIT typed ping and
     * then cached.
     */
    @Override
    public boolean getAutoCommit() throws SQLException {
        checkClosed();
        boolean isAutoCommit = false;
        long beginUS = TimeUtils.getNanoTimeUs();
        boolean executeSucc = true;
        boolean isStatmentExecute = true;
        try {
            if (varManager.isAutocommitValid()) {
                isStatmentExecute = false;
                isAutoCommit = varManager.getAutocommit();
            } else {
                boolean hasLastUsedConn = hasLastUsedConn();
                executeApiByType(ObStatementExecuteTypeEnum.GET_AUTO_COMMIT_EXECUTE_TYPE);
                isAutoCommit = isAutoCommitResult();
                varManager.setAutocommit(isAutoCommit);

                // if hasLastUsedConn = false, we create connection for sync db each time,
                // so we should close connection,
                // otherwise, connection leak will occur, the lastUsedConnection only point to one of all conections.
                if (!hasLastUsedConn) {
                    closeLastUsedConnection();
                }
            }
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("getAutoCommit() error, errMsg=%s, errCode=%d",
                    e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("getAutoCommit --> %b", isAutoCommit));
            }
            updateApiTransStats(beginUS, executeSucc, "getAutoCommit()", isStatmentExecute);
        }
        return isAutoCommit;
    }

    /**
     * Mirrors setReadOnly: the value is sent through a SET_AUTO_COMMIT typed ping only when a
     * connection is held. Otherwise it is cached in varManager for checkSyncAutoCommit to apply on
     * the next borrowed connection.
     */
    @Override
    public void setAutoCommit(boolean autoCommit0) throws SQLException {
        checkClosed();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("setAutoCommit %b --> %b",
                varManager.getAutocommit(), autoCommit0));
        }
        long beginUS = TimeUtils.getNanoTimeUs();
        boolean executeSucc = true;
        boolean isStatmentExecute = true;
        try {
            if (hasLastUsedConn()) {
                setAutoCommitInput(autoCommit0);
                executeApiByType(ObStatementExecuteTypeEnum.SET_AUTO_COMMIT_EXECUTE_TYPE);
                varManager.setAutocommit(autoCommit0);
            } else {
                // we can not send any sql to server, so we will preserve the value,
                // sync it later when we need use it
                varManager.setAutocommit(autoCommit0);
                isStatmentExecute = false;
            }
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("setAutoCommit(%b) error, errMsg=%s, errCode=%d",
                    autoCommit0, e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            updateApiTransStats(beginUS, executeSucc, "setAutoCommit()", isStatmentExecute);
        }
    }

    @Override
    public void commit() throws SQLException {
        checkClosed();
        // Without a held connection the call returns at once, and no ping, timing or stats are
        // recorded.
        if (!hasLastUsedConn()) {
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("commit");
        }

        long beginUS = TimeUtils.getNanoTimeUs();
        boolean executeSucc = true;
        boolean isStatmentExecute = true;
        try {
            // Runs over the held connection; the ping's COMMIT execute type is what marks this
            // call as a commit.
            executeApiByType(ObStatementExecuteTypeEnum.COMMIT_EXECUTE_TYPE);
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("commit error, errMsg=%s, errCode=%d",
                    e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            updateApiTransStats(beginUS, executeSucc, "commit()", isStatmentExecute);
        }
    }

    @Override
    public void rollback() throws SQLException {
        checkClosed();
        // Same early return as commit when no connection is held.
        if (!hasLastUsedConn()) {
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("rollback");
        }

        long beginUS = TimeUtils.getNanoTimeUs();
        boolean executeSucc = true;
        boolean isStatmentExecute = true;
        try {
            executeApiByType(ObStatementExecuteTypeEnum.ROLLBACK_EXECUTE_TYPE);
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("rollback error, errMsg=%s, errCode=%d",
                    e.getMessage(), e.getErrorCode()), e);
            throw e;
        } finally {
            updateApiTransStats(beginUS, executeSucc, "rollback()", isStatmentExecute);
        }
    }

    /**
     * Savepoints and transaction isolation, both reading and setting, always throw "not support
     * exception".
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public void setTransactionIsolation(int transactionIsolation) throws SQLException {
        throw new SQLException("not support exception");
    }

    public boolean isFirstReqInTrans() {
        return isFirstReqInTrans;
    }

    public void setFirstReqInTrans(boolean isFirstReqInTrans) {
        this.isFirstReqInTrans = isFirstReqInTrans;
    }

    /**
     * Null when there is no inventory; the stat calls in this class receive that value as is.
     */
    protected ObPerfStateKey getPerfStateKey() {
        ObPerfStateKey tmpKey = null;
        if (null != inventory) {
            tmpKey = inventory.getPerfStateKey();
        }
        return tmpKey;
    }

    /**
     * Records one JDBC API call, and a beginUS of 0 or less means timing never started, so nothing
     * is recorded. Calls answered without a statement are added to transStat as one statement,
     * with idle time measured since the previous statement ended when a connection is held. Every
     * call then sets lastSql to the method name, bumps API_REQUEST or FAILED_REQUESTS, and logs a
     * warning above the slow-query threshold. A threshold of 0 or less turns that warning off.
     */
    void updateApiTransStats(long beginUS, boolean executeSucc,
            String callMethodName, boolean isStatementExecute) {
        if (beginUS > 0) {
            long endUS = TimeUtils.getNanoTimeUs();
            long queryTime = endUS - beginUS;
            long idleTimeUS = 0;

            if (!isStatementExecute) {
                transStat.addTotalApiExecuteTimeUS(queryTime);
                transStat.addTotalQueryTimeUS(queryTime);
                transStat.addTotalStmtCount(1);

                if (hasLastUsedConn()) {
                    long lastStmtEndTimeUS = transStat.getLastStmtEndTimeUS();
                    // The zero check skips idle time after closeLastUsedConnection reset the end
                    // stamp. For example, a last end of 1000 and a begin of 1500 add 500
                    // microseconds of idle time.
                    if ((0 != lastStmtEndTimeUS) && (beginUS > lastStmtEndTimeUS)) {
                        idleTimeUS = beginUS - lastStmtEndTimeUS;
                    }
                    transStat.setLastStmtEndTimeUS(endUS);
                    transStat.setLastStmtAbsoluteEndTimeUS(TimeUtils.getCurrentTimeUs());
                }
                transStat.addTotalIdleTimeUS(idleTimeUS);
            }

            setLastSql(callMethodName);
            ObStatProcessor statProcessor = ObStatProcessor.getInstance();
            if (executeSucc) {
                statProcessor.increment(getPerfStateKey(), PerfStateName.API_REQUEST, queryTime);
            } else {
                statProcessor.increment(getPerfStateKey(), PerfStateName.FAILED_REQUESTS, queryTime);
            }

            long slowQueryThreshold = ObGlobalConfig.getInstance().getSlowQueryThreshold(TimeUnit.MICROSECONDS);
            if ((0 < slowQueryThreshold) && (queryTime > slowQueryThreshold)) {
                StringBuffer sb = new StringBuffer();
                sb.append("Slow API Query").append(", slowQueryThreshold(us)=")
                        .append(slowQueryThreshold).append(", server=").append(getLastUsedAddrString()).append(", lastRouteCmd=")
                        .append(getLastRouteCmd()).append(", serverConnectionId=")
                        .append(getLastUsedConnectionId()).append(", localConnectionId=")
                        .append(getLastUsedLocalConnectionIdString())
                        .append(", groupConnectionId=")
                        .append(groupConnectionId).append(", names=")
                        .append(getNames())
                        .append(", serverTraceId").append(serverTraceId)
                        .append(", sql=").append(CommonUtils.getPrintedSql(lastSql))
                        .append(", idleTime(us)=").append(idleTimeUS)
                        .append(", queryTime(us)=").append(queryTime);
                logger.warn(sb.toString());
            }
        }
    }
    
    // metrics for transaction 
    public void updateTransStats() {
        // Transaction time is the last statement end minus the transaction begin. Total alive time
        // runs from the birth stamp set in the constructor to now. The transaction time feeds
        // TOTAL_TRANSACTION_COUNTS and the slow-connection log, then transStat.reset() starts a
        // fresh record.
        long beginUs = transStat.getTransBeginTimeUS();
        long endUs = transStat.getLastStmtEndTimeUS();
        transStat.setTransTimeUS(endUs - beginUs);
        
        long totalAliveTimeUs = TimeUtils.getCurrentTimeUs() - transStat.getTransAbsoluteBornTimeUs();
        transStat.setTotalAliveTimeUS(totalAliveTimeUs);
        
        ObStatProcessor.getInstance().increment(getPerfStateKey(), 
                PerfStateName.TOTAL_TRANSACTION_COUNTS, transStat.getTransTimeUS());
        
        long slowQueryThreshold = ObGlobalConfig.getInstance().getSlowQueryThreshold(TimeUnit.MICROSECONDS);
        if ((0 < slowQueryThreshold) && (transStat.getTransTimeUS() > slowQueryThreshold)) {
            StringBuffer sb = new StringBuffer();
            sb.append("Slow Connection").append(", stats=").append(transStat)
                    .append(", slowQueryThreshold(us)=").append(slowQueryThreshold)
                    .append(", server=").append(getLastUsedAddrString())
                    .append(", lastRouteCmd=").append(getLastRouteCmd())
                    .append(", serverConnectionId=").append(getLastUsedConnectionId())
                    .append(", localConnectionId=").append(getLastUsedLocalConnectionIdString())
                    .append(", groupConnectionId=").append(groupConnectionId)
                    .append(", names=").append(getNames())
                    .append(", lastSql=").append(CommonUtils.getPrintedSql(lastSql));
            logger.info(sb.toString());
        }
        
        transStat.reset();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkClosed();
        SQLWarning warning = null;
        // beginUS stays 0 until just before the ping, so a failure before that point records
        // nothing in updateApiTransStats.
        long beginUS = 0;
        boolean executeSucc = true;
        boolean isStatmentExecute = true;
        try {
            boolean hasLastUsedConn = hasLastUsedConn();
            beginUS = TimeUtils.getNanoTimeUs();
            // The warning returned is whatever warningResult holds after the GET_WARNINGS typed
            // ping; this class never writes that field itself.
            executeApiByType(ObStatementExecuteTypeEnum.GET_WARNINGS_EXECUTE_TYPE);
            warning = getWarningResult();

            // if hasLastUsedConn = false, we create connection for sync db each time,
            // so we should close connection,
            // otherwise, connection leak will occur, the lastUsedConnection only point to one of all conections.
            if (!hasLastUsedConn) {
                closeLastUsedConnection();
            }
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("getWarnings error, errMsg=%s, errCode=%d",
                        e.getMessage(), e.getErrorCode()) ,e);
            throw e;
        } finally {
            updateApiTransStats(beginUS, executeSucc, "getWarnings()", isStatmentExecute);
        }
        return warning;    
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkClosed();
        boolean isStatmentExecute = true;
        // Does nothing without a held connection, so no connection is borrowed only to clear
        // warnings.
        if (hasLastUsedConn()) {
            long beginUS = 0;
            boolean executeSucc = true;
            try {
                beginUS = TimeUtils.getNanoTimeUs();
                executeApiByType(ObStatementExecuteTypeEnum.CLEAR_WARNINGS_EXECUTE_TYPE);
            } catch (SQLException e) {
                executeSucc = false;
                logger.warn(String.format("clearWarnings error, errMsg=%s, errCode=%d",
                            e.getMessage(), e.getErrorCode()) ,e);
                throw e;
            } finally {
                updateApiTransStats(beginUS, executeSucc, "clearWarnings()", isStatmentExecute);
            }
        }
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkClosed();

        DatabaseMetaData meta = null;
        long beginUS = 0;
        boolean executeSucc = true;
        boolean isStatmentExecute = true;
        try {
            boolean hasLastUsedConn = hasLastUsedConn();
            beginUS = TimeUtils.getNanoTimeUs();
            // The result is read from dbMetaDataResult, which changes only through
            // setDbMetaDataResult.
            executeApiByType(ObStatementExecuteTypeEnum.GET_DB_META_DATA_EXECUTE_TYPE);
            meta = getDbMetaDataResult(); // getMetaData has no parameter
            // if hasLastUsedConn = false, we create connection each time and close connection,
            // otherwise, connection leak will occur, the lastUsedConnection only point to one of all conections.
            if (!hasLastUsedConn) {
                closeLastUsedConnection();
            }
        } catch (SQLException e) {
            executeSucc = false;
            logger.warn(String.format("getMetaData error, errMsg=%s, errCode=%d",
                        e.getMessage(), e.getErrorCode()) ,e);
            throw e;
        } finally {
            updateApiTransStats(beginUS, executeSucc, "getMetaData()", isStatmentExecute);
        }
        return meta;
    }

    private void selectPing() throws SQLException {
        executePing(ObStatementExecuteTypeEnum.NORMAL_EXECUTE_TYPE);
    }

    /**
     * Shared path for API calls that need the server. It runs the typed ping, then requires
     * lastUsedConnection to be set and fails with "fail to generate last used connection" if it is
     * not. The elapsed time counts under GENERATE_CONN_BY_MOCK_PING_COUNTS whether the call
     * succeeds or throws.
     */
    private void executeApiByType(ObStatementExecuteTypeEnum executeTypeEnum) throws SQLException {
        long startTimeUS = TimeUtils.getNanoTimeUs();
        try {
            executePing(executeTypeEnum);
            if (!hasLastUsedConn()) {
                throw new SQLException("fail to generate last used connection");
            }
        } finally {
            ObStatProcessor.getInstance().increment(PerfStateName.GENERATE_CONN_BY_MOCK_PING_COUNTS, TimeUtils.getNanoTimeUs() - startTimeUS);
        }
    }

    /**
     * Runs SELECT 1 with a weak read-consistency hint through a statement of the given execute
     * type and reads through every row. It closes the result set, then the statement, in finally
     * even when the query throws.
     */
    private void executePing(ObStatementExecuteTypeEnum executeTypeEnum) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = this.createStatement(executeTypeEnum);
            rs = stmt.executeQuery("SELECT /*+READ_CONSISTENCY(WEAK)*/ 1");
            while (null != rs && rs.next()) {
                // do nothing
            }
        } finally {
            if (null != rs) {
                rs.close();
                rs = null;
            }
            if (null != stmt) {
                stmt.close();
                stmt = null;
            }
        }
    }

    public String getFullUserName() {
        // Produces user@tenant#cluster; for example, user "app", tenant "t1" and cluster "c1" give
        // "app@t1#c1". The inventory must be non-null.
        String fullName = String.format("%s@%s#%s", inventory.getUserName(),
            inventory.getTenantName(), inventory.getClusterName());
        return fullName;
    }

    @Override
    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        throw new SQLException("not support exception");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // True when iface is this class or one of its supertypes or interfaces, for example
        // Connection.class.
        return iface.isAssignableFrom(getClass());
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return (T) this;
    }

    @Override
    public Clob createClob() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new UnsupportedOperationException("not support exception");
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new UnsupportedOperationException("not support exception");
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        throw new SQLException("not support exception");
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        // The descriptor for typeName is created with this connection and the ARRAY is bound to it
        // as well; createStruct below follows the same pattern for STRUCT.
        ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor(typeName, this);
        return new ARRAY(arrayDescriptor, this, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        StructDescriptor structDescriptor = StructDescriptor.createDescriptor(typeName, this);
        return new STRUCT(structDescriptor, this, attributes);
    }

    /**
     * Same answer as hasLastUsedConn: true exactly while a server connection is held.
     */
    public boolean needBoundServerConnection() {
        return hasLastUsedConn();
    }
    
    /**
     * True from setRouteAddr until close clears the bound address.
     */
    public boolean needBindServer(){
        return (null != boundRouteAddr);
    }

    /**
     * Calls close, not physicalClose, on the held connection, then clears it and lastRouteCmd. It
     * also zeroes the last-statement end stamps so updateApiTransStats does not measure idle time
     * across a released connection. If close throws, these fields keep their values.
     */
    public void closeLastUsedConnection() throws SQLException {
        if (null != lastUsedConnection) {
            lastUsedConnection.close();
            lastUsedConnection = null;
            lastRouteCmd = null;
            transStat.setLastStmtEndTimeUS(0L);
            transStat.setLastStmtAbsoluteEndTimeUS(0L);
        }
    }

    public ObServerConnection getLastUsedConnection() {
        return lastUsedConnection;
    }

    public ObServerAddr getLastUsedAddr() {
        ObServerAddr addr = null;
        if (null != lastUsedConnection) {
            addr = lastUsedConnection.getAddr();
        }
        return addr;
    }

    public String getLastUsedAddrString() {
        String addr = null;
        if (null != lastUsedConnection) {
            addr = lastUsedConnection.getAddrString();
        }
        return addr;
    }

    /**
     * 0 when no connection is held; getLastUsedAddr and getLastUsedAddrString return null in that
     * case.
     */
    public long getLastUsedConnectionId() {
        long connId = 0;
        if (null != lastUsedConnection) {
            connId = lastUsedConnection.getConnectionId();
        }
        return connId;
    }
    
    public String getJDBCConnStatsString() {
        String statsString = "";
        if (null != lastUsedConnection) {
            statsString = lastUsedConnection.getJDBCConnStatsString();
        }
        
        return statsString;
    }
    
    public void resetJDBCStats() {
        if (null != lastUsedConnection) {
            lastUsedConnection.resetJDBCStats();        
        }
    }

    /**
     * Returns an empty string when no connection is held or the lookup throws. The failure is only
     * logged, so the slow-call logs that use this cannot fail because of it.
     */
    public String getLastUsedLocalConnectionIdString() {
        String id = "";
        if (null != lastUsedConnection) {
            try {
                id = lastUsedConnection.getLocalConnectionIdString();
            } catch (SQLException e) {
                logger.warn("fail to get local connection id String", e);
                id = "";
            }
        }
        return id;
    }

    public ObServerDataSourceInventory getInventory() {
        return inventory;
    }

    /**
     * Both timeouts come straight from the inventory, which must be non-null.
     */
    public long getMaxWaitMs() {
        return inventory.getMaxWaitMs();
    }
    
    public long getConnectionTimeoutMs(){
        return inventory.getConnectionTimeoutMs();
    }
    
    public int getServerStatus() {
        return serverStatus;
    }

    public long getGroupConnectionId() {
        return groupConnectionId;
    }

    public VariableManager getVarManager() {
        return varManager;
    }

    public boolean getLowerCaseTableNames() {
        return varManager.getLowerCaseTableNames();
    }
    
    /**
     * abort, the network timeout pair and the schema pair always throw "not support".
     */
    @Override
    public void abort(Executor arg0) throws SQLException {
        throw new SQLException("not support");
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw new SQLException("not support");
    }

    @Override
    public String getSchema() throws SQLException {
        throw new SQLException("not support");
    }

    @Override
    public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException {
        throw new SQLException("not support");
    }

    @Override
    public void setSchema(String arg0) throws SQLException {
        throw new SQLException("not support");
    }

    public ObReadConsistencyEnum getReadConsistency() {
        return readConsistency;
    }

    /**
     * Resolves read consistency first, which on first use may query the server, then compares the
     * result with WEAK.
     */
    public boolean isWeakReadConsistency() {
        initReadConsistencyAndRoutePolicy();

        return (readConsistency == ObReadConsistencyEnum.WEAK);
    }

    /**
     * Runs only while readConsistency is INVALID. When the shared inventory already knows both
     * read consistency and route policy, its read consistency is copied. If either is INVALID,
     * both are fetched from the server. After a fetch readConsistency is never INVALID, because
     * the fetch falls back to STRONG, so later calls do nothing.
     */
    private void initReadConsistencyAndRoutePolicy() {
        if (ObReadConsistencyEnum.INVALID == readConsistency) {
            if((ObReadConsistencyEnum.INVALID != inventory.getReadConsistencyEnum())
                    && (ObRouteStrategyEnum.INVALID != inventory.getRoutePolicyEnum())){
                readConsistency = inventory.getReadConsistencyEnum();
            } else{
                fetchReadConsistencyAndRoutePolicy();
            }
        }
    }

    /**
     * Asks the server for global ob_read_consistency and ob_route_policy, reading column 2 of each
     * row. Each value goes into the inventory only where the inventory still has INVALID, so
     * values already present win. Errors are logged, not thrown. The finally block restores the
     * route mode and applies defaults STRONG and READONLY_ZONE_FIRST_STRATEGY to anything still
     * INVALID. It then copies read consistency into this connection.
     */
    private void fetchReadConsistencyAndRoutePolicy() {
        ObStatement statement = null;
        ResultSet rs = null;
        ObRouteMode oldRouteMode = this.getRouteMode();
        try {
            statement = this.createStatement();
            // send this query in weak read route mode
            this.setRouteMode(ObRouteMode.WEAK_READ_ROUTE_MODE);
            statement.setNeedReportStats(false);
            // first row is ob_read_consistency, second row (if any) is ob_route_policy
            rs = statement.executeQuery("SHOW GLOBAL VARIABLES WHERE Variable_name = 'ob_read_consistency' OR Variable_name = 'ob_route_policy'");
            if (null != rs && rs.next()) {
                ObReadConsistencyEnum tmpReadConsistencyEnum = ObReadConsistencyEnum.getObReadConsistencyEnum(rs.getString(2));
                logger.info(String.format(
                    "success to get ob_read_consistency, value is %s, inventory read_consistency is %s",
                    tmpReadConsistencyEnum, inventory.getReadConsistencyEnum()));

                if(ObReadConsistencyEnum.INVALID == inventory.getReadConsistencyEnum()){
                    inventory.setReadConsistencyEnum(tmpReadConsistencyEnum);
                }

                fetchReadConsistencyFromRemote = true;
                // A missing second row leaves the route policy to the default applied in the
                // finally block.
                if(rs.next()){
                    String routePolicy = rs.getString(2);
                    logger.info(String.format(
                            "success to get ob_route_policy, value is %s, inventory route_policy is %s",
                            routePolicy, inventory.getRoutePolicyEnum()));
                    if(ObRouteStrategyEnum.INVALID == inventory.getRoutePolicyEnum()){
                        inventory.setRoutePolicyEnum(ObRouteStrategyEnum.getStrategyByName(routePolicy));
                    }
                    fetchRoutePolicyFromRemote = true;
                } else{
                    logger.info("ob_route_policy not existed, maybe old server(< 1.4.4), use default value");
                }
            }
        } catch (SQLException e) {
            logger.warn(String.format("fail to get read consistency, cause = %s", e.getCause()), e);
        } finally {
            // The route mode switched to WEAK_READ_ROUTE_MODE for this query is put back first,
            // before any cleanup that could throw.
            this.setRouteMode(oldRouteMode);

            if(ObReadConsistencyEnum.INVALID == inventory.getReadConsistencyEnum()){
                logger.warn("fail to set read consistency, will use defualt value(STRONG)");
                inventory.setReadConsistencyEnum(ObReadConsistencyEnum.STRONG);
            }
            readConsistency = inventory.getReadConsistencyEnum();

            if(ObRouteStrategyEnum.INVALID == inventory.getRoutePolicyEnum()){
                logger.warn("fail to set route policy, will use defualt value(READONLY_ZONE_FIRST_STRATEGY)");
                inventory.setRoutePolicyEnum(ObRouteStrategyEnum.READONLY_ZONE_FIRST_STRATEGY);
            }

            try {
                if (null != rs) {
                    rs.close();
                }
            } catch (SQLException e1) {
                logger.warn(String.format("fail to close rs, cause=%s", e1.getCause()), e1);
            }

            try {
                if (null != statement) {
                    statement.close();
                }
            } catch (SQLException e1) {
                logger.warn(String.format("fail to close stmt, cause=%s", e1.getCause()), e1);
            }

            try {
                // Releases whatever lastUsedConnection holds at this point, which includes the
                // connection this query borrowed.
                closeLastUsedConnection();
            } catch (SQLException e1) {
                logger.warn(String.format("fail to close lastUsedConnection, cause=%s", e1.getCause()), e1);
            }
        }
    }

    public ObRouteMode getRouteMode() {
        return routeMode;
    }

    public void setRouteMode(ObRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public boolean isEnableLDC() {
        return enableLDC;
    }

    public void setEnableLDC(boolean enableLDC) {
        this.enableLDC = enableLDC;
    }

    /**
     * setTraceID also pushes the id into the shared logger, so log lines after it carry this id
     * until close clears the logger's copy.
     */
    private String traceID = "";
    public String getTraceID() {
        return traceID;
    }

    public void setTraceID(String traceID) {
        this.traceID = traceID;
        logger.setTraceId(this.traceID);
    }

    public String getNames() {
        // Empty string when inventory is null. The database shown is varManager's current one,
        // which setCatalog may have changed from the inventory's.
        StringBuilder sb = new StringBuilder();
        if (null != inventory) {
            sb.append("[clusterName=").append(inventory.getClusterName())
                    .append(", tenantName=").append(inventory.getTenantName())
                    .append(", userName=").append(inventory.getUserName())
                    .append(", databaseName=").append(varManager.getLastDbName()).append("]");
        }
        return sb.toString();
    }
    
    public ObIDCType getLastIDCType() {        
        // MAX_TYPE when no route command is recorded or LDC is disabled.
        ObIDCType type = ObIDCType.MAX_TYPE;
        if (null != lastRouteCmd && isEnableLDC()) {
            type = lastRouteCmd.getIDCType();
        }
        
        return type;
    }

    /**
     * These result and input accessors are public, so code outside this class can read the inputs
     * and supply the results. Within this class, the inputs are written before a typed ping and
     * the results read after it, but the result fields are never written here.
     */
    public DatabaseMetaData getDbMetaDataResult() {
        return dbMetaDataResult;
    }

    public void setDbMetaDataResult(DatabaseMetaData dbMetaDataResult) {
        this.dbMetaDataResult = dbMetaDataResult;
    }

    public boolean isReadOnlyResult() {
        return isReadOnlyResult;
    }

    public void setReadOnlyResult(boolean readOnlyResult) {
        isReadOnlyResult = readOnlyResult;
    }

    public boolean isAutoCommitResult() {
        return isAutoCommitResult;
    }

    public void setAutoCommitResult(boolean autoCommitResult) {
        isAutoCommitResult = autoCommitResult;
    }

    public SQLWarning getWarningResult() {
        return warningResult;
    }

    public void setWarningResult(SQLWarning warningResult) {
        this.warningResult = warningResult;
    }

    public String getCatalogInput() {
        return catalogInput;
    }

    public void setCatalogInput(String catalogInput) {
        this.catalogInput = catalogInput;
    }

    public boolean isReadOnlyInput() {
        return readOnlyInput;
    }

    public void setReadOnlyInput(boolean readOnlyInput) {
        this.readOnlyInput = readOnlyInput;
    }

    public boolean isAutoCommitInput() {
        return isAutoCommitInput;
    }

    public void setAutoCommitInput(boolean autoCommitInput) {
        isAutoCommitInput = autoCommitInput;
    }

    public ObServerVersion getObServerVersion() {
        return obServerVersion;
    }

    public void setObServerVersion(ObServerVersion obServerVersion) {
        this.obServerVersion = obServerVersion;
    }

    public boolean isFetchReadConsistencyFromRemote() {
        return fetchReadConsistencyFromRemote;
    }

    public boolean isFetchRoutePolicyFromRemote() {
        return fetchRoutePolicyFromRemote;
    }

    /**
     * Fills the cache read by getObSessionTimezone; a null or blank value makes its next call
     * query the server again.
     */
    public void setSessionTimezone(String sessionTimezone) {
        this.sessionTimezone = sessionTimezone;
    }
}
