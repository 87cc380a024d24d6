/*
 * Holds the proxy's process-wide tuning values in one eagerly created instance reached through
 * getInstance, with each value kept in a plain field that starts at a fixed default. Time values
 * are stored mostly in milliseconds and a few in microseconds. Getters that take a TimeUnit
 * convert from that stored unit and drop any fraction. Many settings have a typed setter that
 * validates and stores, plus a String overload that parses only when a CommonUtils check accepts
 * the text. Some interval and switch setters, after storing, push the new value into
 * ObClusterResourcePool, ObStatProcessor or ObLogFileProcessor, and the log-level setters act
 * directly on static log4j loggers; reset() writes the field defaults back.
 */
package com.alipay.oceanbase.obproxy.config;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.ObClusterResourcePool;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.util.CommonUtils;
import com.alipay.oceanbase.obproxy.util.log.ObLogFileProcessor;
import com.alipay.oceanbase.obproxy.util.log.ObLoggerTypeEnum;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Time unit reference
 * Common time type with time unit: millisecond
 */
public class ObGlobalConfig {

    /**
     * Only setLoggerLevel writes to this log, to warn when it gets a level name it cannot match.
     */
    private static final Log logger = LogFactory.getLog("taskLogger");

    /**
     * 20 * 1000 = 20000 ms, so getServerStateRefreshInterval(TimeUnit.SECONDS) returns 20; a value
     * set through the setter is also handed to ObClusterResourcePool.
     */
    private long serverStateRefreshIntervalMs = 20 * 1000;
    // timeout when get data via http
    private long httpGetTimeoutMs = 5 * 1000;

    /**
     * Stored in milliseconds; setDumpStatInterval forwards each accepted value to
     * ObStatProcessor.updateDumpStatInterval.
     */
    private long dumpStatIntervalMs = 20 * 1000;

    /**
     * setCheckJvmInfoInterval forwards each accepted value to
     * ObStatProcessor.updateCheckJvmMonitorInterval.
     */
    private long checkJvmInfoIntervalMs = 5 * 1000;

    /**
     * Unlike the other dump intervals, its setter only stores the value and notifies no other
     * component.
     */
    private long dumpDSStatusIntervalMs = 60 * 1000;

    // whether congestion control is enabled
    private boolean enableCongestion = true;

    //Congestion before enabled once a continuous fixed time
    private long minKeepCongestionIntervalMs = 20 * 1000;

    //How many congestions within a fixed time of failure statistics factors
    private long congestionFailureThreshold = 5;

    //Fixed time window of congestion failure statistics
    private long congestionFailWindowMs = 2 * 60 * 1000;

    //Congestion Final survival time
    private long congestionRetryIntervalMs = 20 * 1000;

    private boolean enableLDC = true;

    /**
     * setAppIDCInfo lowercases what it stores and ignores null, so this holds either the empty
     * default or a lowercase string.
     */
    private String appIDCInfo = "";

    // mock serverAddr
    private String mockServerAddr = "";

    private boolean enableLogRemoteExecute = true;

    private boolean enableCheckNoTableCalculatedSql = false;

    /**
     * 24 * 60 * 60 is 86400 as an int, then * 1000L widens to long, giving 86,400,000 ms; the
     * single-argument setter stores without a sign check.
     */
    private long tenantLocationExpiredMs = 24 * 60 * 60 * 1000L; // 1 day

    // The default value of separator character between the SQLs in init_sql
    private char initSqlsSeparatorChar = ';';

    // The default value of separator characters in username
    private String usernameSeparators = ":;-;.";

    // slow query, record action log if timeout.
    private long slowQueryThresholdUs = 50 * 1000;

    // slow prepare stmt and text, record prepare action log if timeout.
    private long slowPrepareThresholdUs = 10 * 1000;

    // delay to punish conn after exception throw.
    private long dealyPunishTimeMs = 5     * 1000;

    // proxyro cluster.
    private long proxyroMaxActive = 4;
    /**
     * Read in milliseconds through getProxyroMaxWaitMs; setProxyroMaxWait rejects values that are
     * zero or negative in the given unit.
     */
    private long proxyroMaxWaitMs = 4000;
    private long proxyroGetConnectionTimeoutMs = 500;
    /**
     * 60 * 10 * 1000 = 600,000 ms (10 minutes); the setters silently ignore values that are not
     * positive, so this never drops to zero or below through them.
     */
    private long proxyroMinEvictableIdleTimeMillis = 60 * 10 * 1000;

    // max retry count.
    private long maxRetryCount = 10;
    // max hold num of set session stmt.
    private long maxHoldSetSessionStmtCount = 5;

    // create connection in 2 threads per group
    private int createThreadCountPerServerGroup = 2;
    /**
     * Must stay positive; setDestroyThreadCountPerServerGroup throws IllegalArgumentException for
     * zero or less.
     */
    private int destroyThreadCountPerServerGroup = 1;

    // each group, handle 1 server
    private int serverCountPerGroup = 1;

    // whether to use the same thread pool
    private boolean useTheSameThreadPool = false;

    /**
     * The String setter changes this switch only for text that CommonUtils.checkBoolParam accepts.
     */
    private boolean logAsync = true;

    /**
     * Must be at least 1; the String setter parses with Integer.parseInt, so it is bound by the
     * int range.
     */
    private int asyncLogBufferSize = 128;

    /**
     * Replaced only by setLoggerType, and only when the name maps to a constant other than
     * ObLoggerTypeEnum.INVALID.
     */
    private ObLoggerTypeEnum loggerTypeEnum = ObLoggerTypeEnum.TOOLKIT_LOG4J;

    // Whether to ignore idc region url.
    private boolean ignoreIdcRegionUrl = false;

    // global pre create connection thread pool
    private int globalPreCreateThreadCount = 8;

    //  logger
    private static Logger COMMON_LOGGER = Logger.getLogger("commonLogger");

    /**
     * These log4j loggers are static and looked up by name, so level changes made through this
     * class apply to the whole process; reset() leaves their levels as they are.
     */
    private static Logger TASK_LOGGER = Logger.getLogger("taskLogger");

    private static Logger STAT_LOGGER = Logger.getLogger("statisticsLogger");

    private static Logger DS_STATUS_LOGGER = Logger.getLogger("dsStatusLogger");

    private static Logger JVM_LOGGER = Logger.getLogger("jvmInfoLogger");

    // clean log file config
    private boolean enableCleanLogFile = false;

    // clean log file interval 10 min
    private long cleanLogFileIntervalMs = 600000L;

    // log threshold 64 GB
    private long logFileSizeThreshold = 64 * 1024 * 1024 * 1024L;

    // log percentage 80 % > current room
    private long logFilePercentageThreshold = 80L;

    //////////////
    // cluster resource config
    //////////////
    private long cleanClusterResourceIntervalMs = 120L  * 1000;

    /**
     * 24 * 60 * 60 * 1000L = 86,400,000 ms; the setter accepts only positive values.
     */
    private long clusterResourceExpiredIntervalMs = 24 * 60 * 60 * 1000L; // 1 day

    /**
     * 3 * 60 * 60 * 1000L = 10,800,000 ms; its String setter stores any text that passes
     * CommonUtils.checkLongParam, without a sign check.
     */
    private long refreshIdcRegionMappingMs = 3 * 60 * 60 * 1000L; // 3 hour

    //////////////
    // log speed limit
    //////////////
    private boolean enableLogSpeedLimit = true;

    /**
     * Zero is accepted by setInfoLogLimitCountPerSecond; only negative counts throw.
     */
    private long infoLogLimitCountPerSecond = 200L;

    /**
     * Defaults to twice the info limit; zero is accepted and only negatives throw.
     */
    private long warnLogLimitCountPerSecond = 400L;

    //////////////
    // check config
    //////////////
    private boolean enableCheckClusterName = true;

    private boolean enableCheckRslistClusterName = true;

    //////////////
    // connection config
    //////////////
    private boolean enablePreCreateConnection = true;

    /**
     * Kept positive by setServerCountPerThread, which throws for zero or less.
     */
    private long serverCountPerThread = 3;

    //////////////
    // exception message config
    //////////////
    private boolean enableRichMessageOnException = true;

    //////////////
    // add extra info to sql header
    //////////////
    private String addExtraInfoToSqlHeader = "";

    //////////////
    // merge status config
    //////////////
    private boolean enableIgnoreMergeStatus = false;

    //////////////
    // prepare config
    //////////////
    private long obServerPrepStmtCacheSizeByte = 50 * 1024 * 1024L; // default is 50M
    /**
     * Starts at 0, yet setObServerPrepStmtCacheExpireTimeMs accepts only values above zero, so
     * once changed it can return to 0 only through reset().
     */
    private int obServerPrepStmtCacheExpireTimeMs = 0;  // default is 0

    //////////////
    // create cluster resource config
    //////////////
    private boolean enableSyncCreateClusterResource = true;
    /**
     * 5000 ms; the setters store any value, including zero or negative, without checking.
     */
    private long maxWaitOfCreateClusterResourceMs = 5000;

    //////////////
    // refresh config
    //////////////
    private long refreshTableEntryDelayUs = 600000000L; //  default 10min

    private boolean enableCheckTotalMaxActive = true;

    //////////////
    // connection pool config
    //////////////
    private boolean enableKeepConnectionAlive = false;

    //////////////
    // Singleton instance
    //////////////
    private static ObGlobalConfig instance = new ObGlobalConfig();

    //////////////
    // Private constructor
    //////////////
    private ObGlobalConfig() {
    }

    //////////////
    // Fetch the instance of config
    //////////////
    public static ObGlobalConfig getInstance() {
        // The instance is built during class initialisation, so every caller gets the same object
        // with no lazy creation or locking involved.
        return instance;
    }

    ////////////////
    // reset config values
    ///////////////
    public void reset() {
        // Writes the defaults back into the fields, repeating the field initialisers, so a changed
        // default must be changed in both places. It only assigns fields: ObClusterResourcePool,
        // ObStatProcessor and ObLogFileProcessor are not called, the clean-log task is neither
        // started nor stopped, and logger levels keep their current values.
        this.serverStateRefreshIntervalMs   = 20 * 1000;
        this.httpGetTimeoutMs               = 5 * 1000;
        this.dumpStatIntervalMs             = 20 * 1000;
        this.checkJvmInfoIntervalMs         = 5 * 1000;
        this.dumpDSStatusIntervalMs         = 60 * 1000;
        this.enableCongestion               = true;
        this.minKeepCongestionIntervalMs    = 20 * 1000;
        this.congestionFailureThreshold     = 5;
        this.congestionFailWindowMs         = 2 * 60 * 1000;
        this.congestionRetryIntervalMs      = 20 * 1000;
        this.enableLDC                      = true;
        this.appIDCInfo                     = "";
        this.mockServerAddr                 = "";
        this.enableLogRemoteExecute         = true;
        this.enableCheckNoTableCalculatedSql = false;
        this.tenantLocationExpiredMs        = 24 * 60 * 60 * 1000L; // 1 day
        this.initSqlsSeparatorChar          = ';';
        this.usernameSeparators             = ":;-;.";
        this.slowQueryThresholdUs           = 50 * 1000;
        this.slowPrepareThresholdUs         = 10 * 1000;
        this.dealyPunishTimeMs              = 5     * 1000;
        this.proxyroMaxActive               = 4;
        this.proxyroMaxWaitMs               = 4000;
        this.proxyroGetConnectionTimeoutMs  = 500;
        this.proxyroMinEvictableIdleTimeMillis = 60 * 10 * 1000;
        this.maxRetryCount                  = 10;
        this.maxHoldSetSessionStmtCount     = 5;
        this.createThreadCountPerServerGroup = 2;
        this.destroyThreadCountPerServerGroup = 1;
        this.serverCountPerGroup            = 1;
        this.useTheSameThreadPool           = false;
        this.logAsync                       = true;
        this.asyncLogBufferSize             = 128;
        this.loggerTypeEnum                 = ObLoggerTypeEnum.TOOLKIT_LOG4J;
        this.globalPreCreateThreadCount     = 8;
        this.enableCleanLogFile             = false;
        this.cleanLogFileIntervalMs         = 600000L;
        // 64 * 1024 * 1024 is 67,108,864 as an int, and multiplying by 1024L makes the product
        // long: 68,719,476,736 bytes, which would not fit in an int.
        this.logFileSizeThreshold           = 64 * 1024 * 1024 * 1024L;
        this.logFilePercentageThreshold     = 80L;
        this.cleanClusterResourceIntervalMs = 120L  * 1000;
        this.clusterResourceExpiredIntervalMs = 24 * 60 * 60 * 1000L; // 1 day
        this.refreshIdcRegionMappingMs      = 3 * 60 * 60 * 1000L; // 3 hour
        this.warnLogLimitCountPerSecond     = 400L;
        this.infoLogLimitCountPerSecond     = 200L;
        this.enableLogSpeedLimit            = true;
        this.enableCheckClusterName         = true;
        this.enablePreCreateConnection      = true;
        this.serverCountPerThread           = 3;
        this.enableRichMessageOnException   = true;
        this.enableCheckRslistClusterName   = true;
        this.addExtraInfoToSqlHeader        = "";
        this.enableIgnoreMergeStatus        = false;
        this.obServerPrepStmtCacheSizeByte  = 50 * 1024 * 1024L; // default is 50M
        this.obServerPrepStmtCacheExpireTimeMs = 0;  // default is 0
        this.enableSyncCreateClusterResource = true;
        this.maxWaitOfCreateClusterResourceMs = 5000;
        this.refreshTableEntryDelayUs       = 600000000L; //  default 10min
        this.enableCheckTotalMaxActive      = true;
        this.enableKeepConnectionAlive      = false;
    }

    /**
     * The stored milliseconds are converted to the requested unit with truncation, e.g. 20000 ms
     * gives 20 in SECONDS and 0 in MINUTES.
     */
    public long getServerStateRefreshInterval(TimeUnit unit) {
        return unit.convert(serverStateRefreshIntervalMs, TimeUnit.MILLISECONDS);
    }

    public long getHttpGetTimeout(TimeUnit unit) {
        return unit.convert(httpGetTimeoutMs, TimeUnit.MILLISECONDS);
    }

    public long getDumpStatInterval(TimeUnit unit) {
        return unit.convert(dumpStatIntervalMs, TimeUnit.MILLISECONDS);
    }
    public long getDumpDSStatusInterval(TimeUnit unit) {
        return unit.convert(dumpDSStatusIntervalMs, TimeUnit.MILLISECONDS);
    }
    public long getCheckJvmInfoInterval(TimeUnit unit) {
        return unit.convert(checkJvmInfoIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Validates, stores in milliseconds, then tells ObClusterResourcePool; the field is written
     * first, and the pool is passed that freshly stored field value.
     */
    public void setServerStateRefreshInterval(long interval, TimeUnit unit)
            throws IllegalArgumentException {
        // The check runs on the value in the caller's unit, before conversion; zero or negative
        // throws IllegalArgumentException and nothing is stored.
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid interval %d", interval));
        }
        // For example, 30 with TimeUnit.SECONDS becomes 30000.
        this.serverStateRefreshIntervalMs = unit.toMillis(interval);
        ObClusterResourcePool.getInstance().updateServerRefreshInterval(this.serverStateRefreshIntervalMs);
    }

    /**
     * Text is parsed only when CommonUtils.checkLongParam accepts it, and it is read as
     * milliseconds; rejected text leaves the setting unchanged without an exception, while a
     * parsed non-positive value still throws from the typed setter.
     */
    public void setServerStateRefreshIntervalMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setServerStateRefreshInterval(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Same validate-convert-store steps as the refresh interval, but no other component is
     * notified.
     */
    public void setHttpGetTimeout(long timeout, TimeUnit unit)
            throws IllegalArgumentException {
        if (timeout <= 0) {
            throw new IllegalArgumentException(String.format("invalid timeout %d", timeout));
        }
        this.httpGetTimeoutMs = unit.toMillis(timeout);
    }

    public void setHttpGetTimeoutMs(String timeout) {
        if (CommonUtils.checkLongParam(timeout)) {
            this.setHttpGetTimeout(Long.parseLong(timeout), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stores the interval, then forwards the stored milliseconds to
     * ObStatProcessor.updateDumpStatInterval.
     */
    public void setDumpStatInterval(long interval, TimeUnit unit)
            throws IllegalArgumentException {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid interval %d", interval));
        }
        this.dumpStatIntervalMs = unit.toMillis(interval);
        ObStatProcessor.getInstance().updateDumpStatInterval(this.dumpStatIntervalMs);
    }

    public void setDumpStatIntervalMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setDumpStatInterval(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Only this field changes; no processor is told about the new interval.
     */
    public void setDumpDSStatusInterval(long interval, TimeUnit unit)
            throws IllegalArgumentException {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid interval %d", interval));
        }
        this.dumpDSStatusIntervalMs = unit.toMillis(interval);
    }

    public void setDumpDSStatusIntervalMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setDumpDSStatusInterval(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * After storing, forwards the interval in milliseconds to
     * ObStatProcessor.updateCheckJvmMonitorInterval.
     */
    public void setCheckJvmInfoInterval(long interval, TimeUnit unit)
            throws IllegalArgumentException {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid interval %d", interval));
        }
        this.checkJvmInfoIntervalMs = unit.toMillis(interval);
        ObStatProcessor.getInstance().updateCheckJvmMonitorInterval(this.checkJvmInfoIntervalMs);
    }

    public void setCheckJvmInfoIntervalMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setCheckJvmInfoInterval(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Converted from the stored milliseconds; the 20000 ms default reads as 20 in SECONDS.
     */
    public long getMinKeepCongestionInterval(TimeUnit unit) {
        return unit.convert(minKeepCongestionIntervalMs, TimeUnit.MILLISECONDS);
    }

    public long getCongestionFailureThreshold() {
        return congestionFailureThreshold;
    }

    /**
     * The default window is 2 * 60 * 1000 = 120,000 ms, which reads as 2 in MINUTES.
     */
    public long getCongestionFailWindow(TimeUnit unit) {
        return unit.convert(congestionFailWindowMs, TimeUnit.MILLISECONDS);
    }

    public long getCongestionRetryInterval(TimeUnit unit) {
        return unit.convert(congestionRetryIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Unlike the interval setters, zero is accepted here; only negative thresholds throw.
     */
    public void setCongestionFailureThreshold(long threshold) {
        if (threshold < 0) {
            throw new IllegalArgumentException(String.format("invalid congestionFailureThreshold %d", threshold));
        }
        congestionFailureThreshold = threshold;
    }

    /**
     * The text is parsed as a plain count and passed on with no unit conversion.
     */
    public void setCongestionFailureThresholdMs(String threshold) {
        if (CommonUtils.checkLongParam(threshold)) {
            this.setCongestionFailureThreshold(Long.parseLong(threshold));
        }
    }

    /**
     * Rejects non-positive values in the given unit, then stores milliseconds.
     */
    public void setMinKeepCongestionInterval(long interval, TimeUnit unit)
            throws IllegalArgumentException {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid interval %d", interval));
        }
        minKeepCongestionIntervalMs = unit.toMillis(interval);
    }

    public void setMinKeepCongestionIntervalMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setMinKeepCongestionInterval(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Same checks as setMinKeepCongestionInterval, storing the window in milliseconds.
     */
    public void setCongestionFailWindow(long interval, TimeUnit unit)
            throws IllegalArgumentException {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid interval %d", interval));
        }
        congestionFailWindowMs = unit.toMillis(interval);
    }

    public void setCongestionFailWindowMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setCongestionFailWindow(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Positive values are further bounded: a result of 600,000 ms or more is dropped without an
     * exception, the same limit getMaxCongestionRetryInterval reports.
     */
    public void setCongestionRetryInterval(long interval, TimeUnit unit)
            throws IllegalArgumentException {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid interval %d", interval));
        }
        final long intervalMs = unit.toMillis(interval);
        // For example, 30 SECONDS gives 30000 and is stored, while 10 MINUTES gives 600000, which
        // is not below the limit, so the old value stays.
        if (intervalMs < 10 * 60 * 1000L) {
            congestionRetryIntervalMs = unit.toMillis(interval);
        }
    }

    public void setCongestionRetryIntervalMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setCongestionRetryInterval(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stored in microseconds, so the 50 * 1000 default reads as 50 in MILLISECONDS and 0 in
     * SECONDS.
     */
    public long getSlowQueryThreshold(TimeUnit unit) {
        return unit.convert(slowQueryThresholdUs, TimeUnit.MICROSECONDS);
    }

    /**
     * Converts with toMicros, e.g. 100 MILLISECONDS stores 100000.
     */
    public void setSlowQueryThreshold(long interval, TimeUnit unit)
            throws IllegalArgumentException {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid interval %d", interval));
        }
        slowQueryThresholdUs = unit.toMicros(interval);
    }

    /**
     * The text is taken as microseconds, not milliseconds like most String setters here.
     */
    public void setSlowQueryThresholdUs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setSlowQueryThreshold(Long.parseLong(interval), TimeUnit.MICROSECONDS);
        }
    }

    /**
     * The 10 * 1000 microsecond default reads as 10 in MILLISECONDS.
     */
    public long getSlowPrepareThreshold(TimeUnit unit) {
        return unit.convert(slowPrepareThresholdUs, TimeUnit.MICROSECONDS);
    }

    /**
     * Same rules as setSlowQueryThreshold: positive values only, stored in microseconds.
     */
    public void setSlowPrepareThreshold(long interval, TimeUnit unit)
            throws IllegalArgumentException {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid interval %d", interval));
        }
        slowPrepareThresholdUs = unit.toMicros(interval);
    }

    public void setSlowPrepareThresholdUs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setSlowPrepareThreshold(Long.parseLong(interval), TimeUnit.MICROSECONDS);
        }
    }

    public boolean isCongestionEnabled() {
        return enableCongestion;
    }

    public void setCongestionEnabled(boolean enable) {
        enableCongestion = enable;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, and the change happens
     * only when CommonUtils.checkBoolParam accepts the text.
     */
    public void setCongestionEnabled(String enable) {
        if (CommonUtils.checkBoolParam(enable)) {
            this.setCongestionEnabled(Boolean.parseBoolean(enable));
        }
    }

    public boolean isEnableLDC() {
        return enableLDC;
    }

    public void setEnableLDC(boolean enable) {
        enableLDC = enable;
    }

    public void setEnableLDC(String enable) {
        if (CommonUtils.checkBoolParam(enable)) {
            this.setEnableLDC(Boolean.parseBoolean(enable));
        }
    }

    public String getAppIDCInfo() {
        return appIDCInfo;
    }

    /**
     * Null is ignored and other input is lowercased with the default locale before storing, so
     * "ABC" is kept as "abc".
     */
    public void setAppIDCInfo(String idc) {
        if (null != idc) {
            appIDCInfo = idc.toLowerCase();
        }
    }

    public int getCreateThreadCountPerServerGroup() {
        return createThreadCountPerServerGroup;
    }

    /**
     * Zero or negative throws IllegalArgumentException, keeping at least one creating thread per
     * group.
     */
    public void setCreateThreadCountPerServerGroup(int createThreadCountPerServerGroup) {
        if (createThreadCountPerServerGroup <= 0) {
            throw new IllegalArgumentException(String.format("createThreadCountPerServerGroup[%d] must > 0",
                createThreadCountPerServerGroup));
        }
        this.createThreadCountPerServerGroup = createThreadCountPerServerGroup;
    }

    public int getDestroyThreadCountPerServerGroup() {
        return destroyThreadCountPerServerGroup;
    }

    /**
     * Zero or negative throws, keeping at least one destroying thread per group.
     */
    public void setDestroyThreadCountPerServerGroup(int destroyThreadCountPerServerGroup) {
        if (destroyThreadCountPerServerGroup <= 0) {
            throw new IllegalArgumentException(String.format("destroyThreadCountPerServerGroup[%d] must > 0",
                destroyThreadCountPerServerGroup));
        }
        this.destroyThreadCountPerServerGroup = destroyThreadCountPerServerGroup;
    }

    public boolean isUseTheSameThreadPool() {
        return useTheSameThreadPool;
    }

    public void setUseTheSameThreadPool(boolean useTheSameThreadPool) {
        this.useTheSameThreadPool = useTheSameThreadPool;
    }

    public int getServerCountPerGroup() {
        return serverCountPerGroup;
    }

    /**
     * Zero or negative throws, so each group covers at least one server.
     */
    public void setServerCountPerGroup(int serverCountPerGroup) {
        if (serverCountPerGroup <= 0) {
            throw new IllegalArgumentException(String.format("serverCountPerGroup[%d] must > 0",
                serverCountPerGroup));
        }
        this.serverCountPerGroup = serverCountPerGroup;
    }

    /**
     * Fixed at 10 * 60 * 1000 = 600,000 ms rather than read from a field; it equals the bound
     * setCongestionRetryInterval enforces, and MINUTES gives 10.
     */
    public long getMaxCongestionRetryInterval(TimeUnit unit) {
        return unit.convert(10 * 60 * 1000L, TimeUnit.MILLISECONDS);
    }

    public String getMockServerAddr() {
        return mockServerAddr;
    }

    /**
     * Stored as given, with no null or format check.
     */
    public void setMockServerAddr(String mockServerAddr) {
        this.mockServerAddr = mockServerAddr;
    }

    public char getInitSqlsSeparatorChar() {
        return initSqlsSeparatorChar;
    }

    /**
     * Any char is accepted, including whitespace.
     */
    public void setInitSqlsSeparatorChar(char initSqlsSeparatorChar) {
        this.initSqlsSeparatorChar = initSqlsSeparatorChar;
    }

    /**
     * Returns the raw separator string, still joined by ';', not a split list.
     */
    public String getUserameSeparators() {
        return usernameSeparators;
    }

    /**
     * The value is a ';'-joined list of single characters. Blank input (null, empty or whitespace
     * only) throws first; then each piece between semicolons must be exactly one character. The
     * default ":;-;." splits into ":", "-" and "." and passes, "::;-" yields "::" and throws, and
     * a leading ';' gives an empty first piece that throws. Nothing is stored unless every piece
     * passes.
     */
    public void setUsernameSeparators(String usernameSeparators) {
        if (StringUtils.isBlank(usernameSeparators)) {
            throw new IllegalArgumentException(String.format("userameSeparators is empty"));
        }
        String[] separators = usernameSeparators.split(";");
        for (String separator : separators) {
            if (separator.length() != 1) {
                throw new IllegalArgumentException(String.format("invalid userameSeparators, userameSeparators=%s",usernameSeparators));
            }
        }
        this.usernameSeparators = usernameSeparators;
    }

    /**
     * log4j returns null here when the logger has no level of its own and inherits one.
     */
    public Level getCommonLoggerLevel() {
        return COMMON_LOGGER.getLevel();
    }
    public void setCommonLoggerLevel(Level level) {
        COMMON_LOGGER.setLevel(level);
    }

    /**
     * Name matching is left to setLoggerLevel; an unknown name only logs a warning.
     */
    public void setCommonLoggerLevel(String level) {
        setLoggerLevel(COMMON_LOGGER, level);
    }

    /**
     * Trims the name and compares it without regard to case against eight log4j level names, so "
     * Warn " sets WARN. An unmatched name leaves the level as it is and only logs a warning; a
     * null name throws NullPointerException at the first trim call.
     */
    private void setLoggerLevel(Logger tmpLogger, String level) {
        if ("info".equalsIgnoreCase(level.trim())) {
            tmpLogger.setLevel(Level.INFO);
        } else if ("debug".equalsIgnoreCase(level.trim())) {
            tmpLogger.setLevel(Level.DEBUG);
        } else if ("warn".equalsIgnoreCase(level.trim())) {
            tmpLogger.setLevel(Level.WARN);
        } else if ("error".equalsIgnoreCase(level.trim())) {
            tmpLogger.setLevel(Level.ERROR);
        } else if ("off".equalsIgnoreCase(level.trim())) {
            tmpLogger.setLevel(Level.OFF);
        } else if ("trace".equalsIgnoreCase(level.trim())) {
            tmpLogger.setLevel(Level.TRACE);
        } else if ("all".equalsIgnoreCase(level.trim())) {
            tmpLogger.setLevel(Level.ALL);
        } else if ("fatal".equalsIgnoreCase(level.trim())) {
            tmpLogger.setLevel(Level.FATAL);
        } else {
            logger.warn(String.format("unable to identify the level of logger: %s", level));
        }
    }

    /**
     * Returns the task logger's own level, which log4j reports as null when the level is
     * inherited.
     */
    public Level getTaskLoggerLevel(Level level) {
        return TASK_LOGGER.getLevel();
    }
    public void setTaskLoggerLevel(Level level) {
        TASK_LOGGER.setLevel(level);
    }

    public void setTaskLoggerLevel(String level) {
        setLoggerLevel(TASK_LOGGER, level);
    }

    public Level getStatLoggerLevel() {
        return STAT_LOGGER.getLevel();
    }
    public void setStatLoggerLevel(Level level) {
        STAT_LOGGER.setLevel(level);
    }

    public void setStatLoggerLevel(String level) {
        setLoggerLevel(STAT_LOGGER, level);
    }

    public Level getDsStatusLoggerLevel() {
        return DS_STATUS_LOGGER.getLevel();
    }
    public void setDsStatusLoggerLevel(Level level) {
        DS_STATUS_LOGGER.setLevel(level);
    }

    public void setDsStatusLoggerLevel(String level) {
        setLoggerLevel(DS_STATUS_LOGGER, level);
    }

    public Level getJvmLoggerLevel() {
        return JVM_LOGGER.getLevel();
    }
    public void setJvmLoggerLevel(Level level) {
        JVM_LOGGER.setLevel(level);
    }

    public void setJvmLoggerLevel(String level) {
        setLoggerLevel(JVM_LOGGER, level);
    }

    public long getCleanClusterResourceInterval(TimeUnit unit) {
        return unit.convert(cleanClusterResourceIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Stores the positive interval in milliseconds and passes it to
     * ObClusterResourcePool.updateCleanClusterResourceTaskInterval.
     */
    public void setCleanClusterResourceInterval(long interval, TimeUnit unit) {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid clean cluster resource task interval, interval=%d", interval));
        }
        cleanClusterResourceIntervalMs = unit.toMillis(interval);
        ObClusterResourcePool.getInstance().updateCleanClusterResourceTaskInterval(cleanClusterResourceIntervalMs);
    }

    public void setCleanClusterResourceIntervalMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setCleanClusterResourceInterval(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The 86,400,000 ms default reads as 1 in DAYS.
     */
    public long getClusterResourceExpiredInterval(TimeUnit unit) {
        return unit.convert(clusterResourceExpiredIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Only stores the value; no component is notified of the new expiry.
     */
    public void setClusterResourceExpiredInterval(long interval, TimeUnit unit) {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid cluster resource expire interval, interval=%d", interval));
        }
        clusterResourceExpiredIntervalMs = unit.toMillis(interval);
    }

    public void setClusterResourceExpiredIntervalMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setClusterResourceExpiredInterval(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    public boolean isPreCreateConnectionEnabled() {
        return enablePreCreateConnection;
    }

    public void setPreCreateConnectionEnabled(boolean enable) {
        enablePreCreateConnection = enable;
    }

    public void setPreCreateConnectionEnabled(String enable) {
        if (CommonUtils.checkBoolParam(enable)) {
            this.setPreCreateConnectionEnabled(Boolean.parseBoolean(enable));
        }
    }

    public long getServerCountPerThread() {
        return serverCountPerThread;
    }

    /**
     * Zero or negative throws, so this count stays positive.
     */
    public void setServerCountPerThread(long count) {
        if (count <= 0) {
            throw new IllegalArgumentException(String.format("invalid server count for preCreateConnectionTask, count=%d", count));
        }
        serverCountPerThread = count;
    }

    public void setServerCountPerThread(String count) {
        if (CommonUtils.checkLongParam(count)) {
            this.setServerCountPerThread(Long.parseLong(count));
        }
    }

    public boolean isCleanLogFileEnabled() {
        return this.enableCleanLogFile;
    }

    /**
     * Acts only on a real change: the flag is written first, then ObLogFileProcessor starts the
     * clean task when turned on or stops it when turned off. Setting the current value again does
     * nothing, so repeated calls with true do not start the task again from here.
     */
    public void setCleanLogFileEnabled(boolean enable) {
        if (this.enableCleanLogFile != enable) {
            this.enableCleanLogFile = enable;
            if (enable) {
                ObLogFileProcessor.getInstance().startCleanLogFileTask();
            } else {
                ObLogFileProcessor.getInstance().stopCleanLogFileTask();
            }
        }
    }

    public void setCleanLogFileEnabled(String enable) {
        if (CommonUtils.checkBoolParam(enable)) {
            this.setCleanLogFileEnabled(Boolean.parseBoolean(enable));
        }
    }

    public long getCleanLogFileInterval(TimeUnit unit) {
        return unit.convert(this.cleanLogFileIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Stores the positive interval in milliseconds, then forwards it to
     * ObLogFileProcessor.updateCleanTaskInterval.
     */
    public void setCleanLogFileInterval(long interval, TimeUnit unit) {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid clean log file task interval, interval=%d", interval));
        }
        this.cleanLogFileIntervalMs = unit.toMillis(interval);
        ObLogFileProcessor.getInstance().updateCleanTaskInterval(this.cleanLogFileIntervalMs);
    }

    public void setCleanLogFileIntervalMs(String interval) {
        if (CommonUtils.checkLongParam(interval)) {
            this.setCleanLogFileInterval(Long.parseLong(interval), TimeUnit.MILLISECONDS);
        }
    }

    public long getLogFileSizeThreshold() {
        return this.logFileSizeThreshold;
    }

    /**
     * Zero or negative throws; a positive value below 256 * 1024 * 1024 = 268,435,456 bytes is
     * dropped without an exception. For example 104,857,600 keeps the old value, while
     * 1,073,741,824 is stored.
     */
    public void setLogFileSizeThreshold(long threashold) {
        if (threashold <= 0) {
            throw new IllegalArgumentException(String.format("invalid log file size threashold %d", threashold));
        }
        if (threashold >= (256 * 1024 * 1024L)) {
            this.logFileSizeThreshold = threashold;
        }
    }

    /**
     * Long.valueOf returns a boxed Long that is unboxed for the long setter.
     */
    public void setLogFileSizeThreshold(String threashold) {
        if (CommonUtils.checkLongParam(threashold)) {
            this.setLogFileSizeThreshold(Long.valueOf(threashold));
        }
    }

    public long getLogFilePercentageThreshold() {
        return this.logFilePercentageThreshold;
    }

    /**
     * Only 1 through 99 are accepted; 0 and 100 both throw.
     */
    public void setLogFilePercentageThreshold(long threashold) {
        if (threashold <= 0 || threashold >= 100) {
            throw new IllegalArgumentException(String.format("invalid log file percentage threashold %d", threashold));
        }
        this.logFilePercentageThreshold = threashold;
    }

    public void setLogFilePercentageThreshold(String threashold) {
        if (CommonUtils.checkLongParam(threashold)) {
            this.setLogFilePercentageThreshold(Long.valueOf(threashold));
        }
    }

    public boolean isEnableLogRemoteExecute() {
        return enableLogRemoteExecute;
    }

    public void setEnableLogRemoteExecute(boolean enableLogRemoteExecute) {
        this.enableLogRemoteExecute = enableLogRemoteExecute;
    }

    public void setEnableLogRemoteExecute(String enable) {
        if (CommonUtils.checkBoolParam(enable)) {
            this.setEnableLogRemoteExecute(Boolean.parseBoolean(enable));
        }
    }

    public boolean isEnableCheckNoTableCalculatedSql() {
        return this.enableCheckNoTableCalculatedSql;
    }

    public void setEnableCheckNoTableCalculatedSql(boolean enableCheckNoTableCalculatedSql) {
        this.enableCheckNoTableCalculatedSql = enableCheckNoTableCalculatedSql;
    }

    public void setEnableCheckNoTableCalculatedSql(String enable) {
        if (CommonUtils.checkBoolParam(enable)) {
            this.setEnableCheckNoTableCalculatedSql(Boolean.parseBoolean(enable));
        }
    }

    /**
     * Returned as the stored milliseconds, with no unit conversion.
     */
    public long getTenantLocationExpired() {
        return tenantLocationExpiredMs;
    }

    /**
     * Stores the value as milliseconds without any sign check, unlike the TimeUnit overload below.
     */
    public void setTenantLocationExpired(long tenantLocationExpiredMs) {
        this.tenantLocationExpiredMs = tenantLocationExpiredMs;
    }

    /**
     * Goes through the unchecked single-argument setter, so any text CommonUtils.checkLongParam
     * accepts is stored.
     */
    public void setTenantLocationExpiredMs(String timeMs) {
        if (CommonUtils.checkLongParam(timeMs)) {
            this.setTenantLocationExpired(Long.parseLong(timeMs));
        }
    }

    /**
     * Rejects zero or negative in the given unit and stores milliseconds, e.g. 2 DAYS becomes
     * 172,800,000.
     */
    public void setTenantLocationExpired(long interval, TimeUnit unit) {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("invalid tenant location expired ms, interval=%d", interval));
        }
        tenantLocationExpiredMs = unit.toMillis(interval);
    }

    public boolean isEnableCheckClusterName() {
        return this.enableCheckClusterName;
    }

    public void setEnableCheckClusterName(boolean enableCheckClusterName) {
        this.enableCheckClusterName = enableCheckClusterName;
    }

    public void setEnableCheckClusterName(String enable) {
        if (CommonUtils.checkBoolParam(enable)) {
            this.setEnableCheckClusterName(Boolean.parseBoolean(enable));
        }
    }

    /**
     * In milliseconds; the default is 5 * 1000 = 5000.
     */
    public long getDealyPunishTimeMs() {
        return dealyPunishTimeMs;
    }

    /**
     * The first argument is in the given unit; it must be positive and is converted with toMillis.
     */
    public void setDealyPunishTime(long dealyPunishTimeMs, TimeUnit unit) {
        if (dealyPunishTimeMs <= 0) {
            throw new IllegalArgumentException(String.format("invalid delay punish time, dealyPunishTimeMs=%d", dealyPunishTimeMs));
        }
        this.dealyPunishTimeMs = unit.toMillis(dealyPunishTimeMs);
    }

    public void setDealyPunishTimeMs(String timeMs) {
        if (CommonUtils.checkLongParam(timeMs)) {
            this.setDealyPunishTime(Long.valueOf(timeMs), TimeUnit.MILLISECONDS);
        }
    }

    public long getProxyroMaxWaitMs() {
        return proxyroMaxWaitMs;
    }

    /**
     * Positive values only, stored in milliseconds.
     */
    public void setProxyroMaxWait(long proxyroMaxWait, TimeUnit unit) {
        if (proxyroMaxWait <= 0) {
            throw new IllegalArgumentException(String.format("invalid proxyroMaxWait, proxyroMaxWait=%d", proxyroMaxWait));
        }
        this.proxyroMaxWaitMs = unit.toMillis(proxyroMaxWait);
    }

    public void setProxyroMaxWaitMs(String timeMs) {
        if (CommonUtils.checkLongParam(timeMs)) {
            this.setProxyroMaxWait(Long.valueOf(timeMs), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Parsed text goes to the long setter, which drops non-positive values without an exception.
     */
    public void setProxyroMinEvictableIdleTimeMillis(String timeMs) {
        if (CommonUtils.checkLongParam(timeMs)) {
            this.setProxyroMinEvictableIdleTimeMillis(Long.valueOf(timeMs));
        }
    }

    public long getProxyroMinEvictableIdleTimeMillis() {
        return proxyroMinEvictableIdleTimeMillis;
    }

    /**
     * Values of zero or less are ignored rather than rejected, so the previous value stays.
     */
    public void setProxyroMinEvictableIdleTimeMillis(long proxyroMinEvictableIdleTimeMillis) {
        if (proxyroMinEvictableIdleTimeMillis > 0) {
            this.proxyroMinEvictableIdleTimeMillis = proxyroMinEvictableIdleTimeMillis;
        }
    }

    public long getProxyroGetConnectionTimeoutMs() {
        return proxyroGetConnectionTimeoutMs;
    }

    /**
     * Positive values only, converted to milliseconds.
     */
    public void setProxyroGetConnectionTimeout(long proxyroGetConnectionTimeout, TimeUnit unit) {
        if (proxyroGetConnectionTimeout <= 0) {
            throw new IllegalArgumentException(String.format("invalid proxyroGetConnectionTimeout, proxyroGetConnectionTimeout=%d", proxyroGetConnectionTimeout));
        }
        this.proxyroGetConnectionTimeoutMs = unit.toMillis(proxyroGetConnectionTimeout);
    }

    public void setProxyroGetConnectionTimeoutMs(String timeMs) {
        if (CommonUtils.checkLongParam(timeMs)) {
            this.setProxyroGetConnectionTimeout(Long.valueOf(timeMs), TimeUnit.MILLISECONDS);
        }
    }

    public long getProxyroMaxActive() {
        return proxyroMaxActive;
    }

    /**
     * Must be at least 1; zero or negative throws.
     */
    public void setProxyroMaxActive(long proxyroMaxActive) {
        if (proxyroMaxActive <= 0) {
            throw new IllegalArgumentException(String.format("proxyroMaxActive must > 0, current is %d", proxyroMaxActive));
        }
        this.proxyroMaxActive = proxyroMaxActive;
    }

    public void setProxyroMaxActive(String proxyroMaxActive) {
        if (CommonUtils.checkLongParam(proxyroMaxActive)) {
            this.setProxyroMaxActive(Long.valueOf(proxyroMaxActive));
        }
    }

    public long getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * Must be at least 1; zero or negative throws.
     */
    public void setMaxRetryCount(long maxRetryCount) {
        if (maxRetryCount <= 0) {
            throw new IllegalArgumentException(String.format("MaxRetryCount must > 0, current is %d", maxRetryCount));
        }
        this.maxRetryCount = maxRetryCount;
    }

    public void setMaxRetryCount(String maxRetryCount) {
        if (CommonUtils.checkLongParam(maxRetryCount)) {
            this.setMaxRetryCount(Long.valueOf(maxRetryCount));
        }
    }

    public long getMaxHoldSetSessionStmtCount() {
        return maxHoldSetSessionStmtCount;
    }

    /**
     * Zero is allowed; only negative counts throw.
     */
    public void setMaxHoldSetSessionStmtCount(long maxHoldSetSessionStmtCount) {
        if (maxHoldSetSessionStmtCount < 0) {
            throw new IllegalArgumentException(String.format("maxHoldSetSessionStmtCount must >= 0, current is %d", maxHoldSetSessionStmtCount));
        }
        this.maxHoldSetSessionStmtCount = maxHoldSetSessionStmtCount;
    }

    public void setMaxHoldSetSessionStmtCount(String maxHoldSetSessionStmtCount) {
        if (CommonUtils.checkLongParam(maxHoldSetSessionStmtCount)) {
            this.setMaxHoldSetSessionStmtCount(Long.valueOf(maxHoldSetSessionStmtCount));
        }
    }

    public long getRefreshIdcRegionMappingMs() {
        return refreshIdcRegionMappingMs;
    }

    /**
     * Parsed and stored directly, with no sign check and no notification.
     */
    public void setRefreshIdcRegionMappingMs(String refreshIdcRegionMappingMs) {
        if (CommonUtils.checkLongParam(refreshIdcRegionMappingMs)) {
            this.refreshIdcRegionMappingMs = Long.parseLong(refreshIdcRegionMappingMs);
        }
    }

    public int getGlobalPreCreateThreadCount() {
        return this.globalPreCreateThreadCount;
    }

    /**
     * Must be positive; zero or negative throws.
     */
    public void setGlobalPreCreateThreadCount(int globalPreCreateThreadCount) {
        if (globalPreCreateThreadCount <= 0) {
            throw new IllegalArgumentException(String.format("globalPreCreateThreadCount must > 0, current is %d",
                globalPreCreateThreadCount));
        }
        this.globalPreCreateThreadCount = globalPreCreateThreadCount;
    }

    /**
     * Unlike the other String setters, there is no CommonUtils gate: Integer.parseInt throws
     * NumberFormatException for null or non-numeric text.
     */
    public void setGlobalPreCreateThreadCount(String globalPreCreateThreadCount) {
        this.setGlobalPreCreateThreadCount(Integer.parseInt(globalPreCreateThreadCount));
    }

    public boolean isLogAsync() {
        return logAsync;
    }

    public void setLogAsync(boolean logAsync) {
        this.logAsync = logAsync;
    }

    public void setLogAsync(String async) {
        if (CommonUtils.checkBoolParam(async)) {
            this.setLogAsync(Boolean.parseBoolean(async));
        }
    }

    public int getAsyncLogBufferSize() {
        return asyncLogBufferSize;
    }

    /**
     * A value that passes the long check but lies outside the int range throws
     * NumberFormatException from Integer.parseInt.
     */
    public void setAsyncLogBufferSize(String asyncLogBufferSize) {
        if (CommonUtils.checkLongParam(asyncLogBufferSize)) {
            this.setAsyncLogBufferSize(Integer.parseInt(asyncLogBufferSize));
        }
    }

    /**
     * Values below 1 throw IllegalArgumentException.
     */
    public void setAsyncLogBufferSize(int asyncLogBufferSize) {
        if (asyncLogBufferSize < 1) {
            throw new IllegalArgumentException(String.format("log buffer size is illegal, size=%s", asyncLogBufferSize));
        }
        this.asyncLogBufferSize = asyncLogBufferSize;
    }

    public ObLoggerTypeEnum getLoggerType() {
        return loggerTypeEnum;
    }

    /**
     * The name is mapped by ObLoggerTypeEnum.getLogComponentType; a result of INVALID throws and
     * the current type stays.
     */
    public void setLoggerType(String name) {
        ObLoggerTypeEnum loggerTypeEnum = ObLoggerTypeEnum.getLogComponentType(name);
        if (ObLoggerTypeEnum.INVALID == loggerTypeEnum) {
            throw new IllegalArgumentException(String.format("logger type is illegal, name=%s", name));
        }

        this.loggerTypeEnum = loggerTypeEnum;
    }

    public boolean isIgnoreIdcRegionUrl() {
        return ignoreIdcRegionUrl;
    }

    public void setIgnoreIdcRegionUrl(boolean ignoreIdcRegionUrl) {
        this.ignoreIdcRegionUrl = ignoreIdcRegionUrl;
    }

    public void setIgnoreIdcRegionUrl(String ignoreIdcRegionUrl) {
        if (CommonUtils.checkBoolParam(ignoreIdcRegionUrl)) {
            this.setIgnoreIdcRegionUrl(Boolean.parseBoolean(ignoreIdcRegionUrl));
        }
    }

    public boolean isEnableLogSpeedLimit() {
        return enableLogSpeedLimit;
    }

    public void setEnableLogSpeedLimit(boolean enableLogSpeedLimit) {
        this.enableLogSpeedLimit = enableLogSpeedLimit;
    }

    public void setEnableLogSpeedLimit(String enableLogSpeedLimit) {
        if (CommonUtils.checkBoolParam(enableLogSpeedLimit)) {
            setEnableLogSpeedLimit(Boolean.parseBoolean(enableLogSpeedLimit));
        }
    }

    public long getInfoLogLimitCountPerSecond() {
        return infoLogLimitCountPerSecond;
    }

    /**
     * Zero is accepted; only negative counts throw.
     */
    public void setInfoLogLimitCountPerSecond(long infoLogLimitCountPerSecond) {
        if (infoLogLimitCountPerSecond < 0) {
            throw new IllegalArgumentException(String.format("infoLogLimitCountPerSecond must >= 0, current is %d", infoLogLimitCountPerSecond));
        }
        this.infoLogLimitCountPerSecond = infoLogLimitCountPerSecond;
    }

    public void setInfoLogLimitCountPerSecond(String infoLogLimitCountPerSecond) {
        if (CommonUtils.checkLongParam(infoLogLimitCountPerSecond)) {
            setInfoLogLimitCountPerSecond(Long.parseLong(infoLogLimitCountPerSecond));
        }
    }

    public long getWarnLogLimitCountPerSecond() {
        return warnLogLimitCountPerSecond;
    }

    /**
     * Zero is accepted; only negative counts throw.
     */
    public void setWarnLogLimitCountPerSecond(long warnLogLimitCountPerSecond) {
        if (warnLogLimitCountPerSecond < 0) {
            throw new IllegalArgumentException(String.format("warnLogLimitCountPerSecond must >= 0, current is %d", warnLogLimitCountPerSecond));
        }
        this.warnLogLimitCountPerSecond = warnLogLimitCountPerSecond;
    }

    public void setWarnLogLimitCountPerSecond(String warnLogLimitCountPerSecond) {
        if (CommonUtils.checkLongParam(warnLogLimitCountPerSecond)) {
            setWarnLogLimitCountPerSecond(Long.parseLong(warnLogLimitCountPerSecond));
        }
    }

    public boolean isEnableRichMessageOnException() {
        return enableRichMessageOnException;
    }

    public void setEnableRichMessageOnException(boolean enableRichMessageOnException) {
        this.enableRichMessageOnException = enableRichMessageOnException;
    }

    public void setEnableRichMessageOnException(String enableRichMessageOnException) {
        if (CommonUtils.checkBoolParam(enableRichMessageOnException)) {
            this.setEnableRichMessageOnException(Boolean.parseBoolean(enableRichMessageOnException));
        }
    }

    public boolean isEnableCheckRslistClusterName() {
        return enableCheckRslistClusterName;
    }

    public void setEnableCheckRslistClusterName(boolean enableCheckRslistClusterName) {
        this.enableCheckRslistClusterName = enableCheckRslistClusterName;
    }

    public void setEnableCheckRslistClusterName(String enableCheckRslistClusterName) {
        if (CommonUtils.checkBoolParam(enableCheckRslistClusterName)) {
            this.setEnableCheckRslistClusterName(Boolean.parseBoolean(enableCheckRslistClusterName));
        }
    }

    public String getAddExtraInfoToSqlHeader() {
        return addExtraInfoToSqlHeader;
    }

    public void setAddExtraInfoToSqlHeader(String addExtraInfoToSqlHeader) {
        this.addExtraInfoToSqlHeader = addExtraInfoToSqlHeader;
    }

    public boolean isEnableIgnoreMergeStatus() {
        return enableIgnoreMergeStatus;
    }

    public void setEnableIgnoreMergeStatus(boolean enableIgnoreMergeStatus) {
        this.enableIgnoreMergeStatus = enableIgnoreMergeStatus;
    }

    public void setEnableIgnoreMergeStatus(String enableIgnoreMergeStatus) {
        if (CommonUtils.checkBoolParam(enableIgnoreMergeStatus)) {
            this.setEnableIgnoreMergeStatus(Boolean.parseBoolean(enableIgnoreMergeStatus));
        }
    }

    public long getObServerPrepStmtCacheSizeByte() {
        return obServerPrepStmtCacheSizeByte;
    }

    /**
     * Zero is allowed and only negative sizes throw; the default 50 * 1024 * 1024L is 52,428,800
     * bytes.
     */
    public void setObServerPrepStmtCacheSizeByte(long obServerPrepStmtCacheSizeByte) {
        if (obServerPrepStmtCacheSizeByte < 0) {
            throw new IllegalArgumentException(String.format("obServerPrepStmtCacheSizeByte[%s] must >= 0",
                    obServerPrepStmtCacheSizeByte));
        }
        this.obServerPrepStmtCacheSizeByte = obServerPrepStmtCacheSizeByte;
    }

    public int getObServerPrepStmtCacheExpireTimeMs() {
        return obServerPrepStmtCacheExpireTimeMs;
    }

    /**
     * Only positive values pass, although the field starts at 0.
     */
    public void setObServerPrepStmtCacheExpireTimeMs(int obServerPrepStmtCacheExpireTimeMs) {
        if (obServerPrepStmtCacheExpireTimeMs <= 0) {
            throw new IllegalArgumentException(String.format("obServerPrepStmtCacheExpireTimeMs[%s] must > 0",
                    obServerPrepStmtCacheExpireTimeMs));
        }
        this.obServerPrepStmtCacheExpireTimeMs = obServerPrepStmtCacheExpireTimeMs;
    }

    public boolean isEnableSyncCreateClusterResource() {
        return enableSyncCreateClusterResource;
    }

    public void setEnableSyncCreateClusterResource(boolean enableSyncCreateClusterResource) {
        this.enableSyncCreateClusterResource = enableSyncCreateClusterResource;
    }

    public void setEnableSyncCreateClusterResource(String enableSyncCreateClusterResource) {
        if (CommonUtils.checkBoolParam(enableSyncCreateClusterResource)) {
            this.setEnableSyncCreateClusterResource(Boolean.parseBoolean(enableSyncCreateClusterResource));
        }
    }

    public long getMaxWaitOfCreateClusterResourceMs() {
        return maxWaitOfCreateClusterResourceMs;
    }

    /**
     * No range check; any long is stored.
     */
    public void setMaxWaitOfCreateClusterResourceMs(long maxWaitOfCreateClusterResourceMs) {
        this.maxWaitOfCreateClusterResourceMs = maxWaitOfCreateClusterResourceMs;
    }

    public void setMaxWaitOfCreateClusterResourceMs(String maxWaitOfCreateClusterResourceMs) {
        if (CommonUtils.checkLongParam(maxWaitOfCreateClusterResourceMs)) {
            this.setMaxWaitOfCreateClusterResourceMs(Long.parseLong(maxWaitOfCreateClusterResourceMs));
        }
    }

    public long getRefreshTableEntryDelayUs() {
        return refreshTableEntryDelayUs;
    }

    /**
     * Stored in microseconds without a range check; the 600,000,000 default is 600 seconds.
     */
    public void setRefreshTableEntryDelayUs(long refreshTableEntryDelayUs) {
        this.refreshTableEntryDelayUs = refreshTableEntryDelayUs;
    }

    public void setRefreshTableEntryDelayUs(String refreshTableEntryDelayUs) {
        if (CommonUtils.checkLongParam(refreshTableEntryDelayUs)) {
            this.setRefreshTableEntryDelayUs(Long.parseLong(refreshTableEntryDelayUs));
        }
    }

    public boolean isEnableCheckTotalMaxActive() {
        return enableCheckTotalMaxActive;
    }

    public void setEnableCheckTotalMaxActive(boolean enableCheckTotalMaxActive) {
        this.enableCheckTotalMaxActive = enableCheckTotalMaxActive;
    }

    /**
     * Boolean.valueOf yields a boxed Boolean that is unboxed for the boolean setter.
     */
    public void setEnableCheckTotalMaxActive(String enableCheckTotalMaxActive) {
        if (CommonUtils.checkBoolParam(enableCheckTotalMaxActive)) {
            this.setEnableCheckTotalMaxActive(Boolean.valueOf(enableCheckTotalMaxActive));
        }
    }

    public void setEnableKeepConnectionAlive(boolean enableKeepConnectionAlive) {
        this.enableKeepConnectionAlive = enableKeepConnectionAlive;
    }

    public boolean isEnableKeepConnectionAlive() {
        return this.enableKeepConnectionAlive;
    }
}
