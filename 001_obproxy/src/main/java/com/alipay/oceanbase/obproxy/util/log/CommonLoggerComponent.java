/*
 * Sends log messages to one of five log4j loggers chosen by name, each writing to its own rolling
 * file. The static initLog attaches those files once per logger, using an AtomicBoolean flag per
 * logger; resetLog clears the flags so the next initLog rebuilds every appender. File locations
 * come from getLogPath, which combines appLogDir with a home directory taken from system
 * properties. Each instance prefixes messages with the thread id, the caller's class and line, and
 * a trace id. It counts error calls in ObStatProcessor and limits info and warn output on the
 * common logger to a per-second budget from ObGlobalConfig, enforced through ObLogTokenAuth.
 */
package com.alipay.oceanbase.obproxy.util.log;

import com.alibaba.common.logging.spi.log4j.DailyRollingFileAppender;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class CommonLoggerComponent implements Log {

    private static final Logger        logger                  = Logger
                                                                   .getLogger(CommonLoggerComponent.class);
    private static final Logger        COMMON_LOGGER           = Logger
                                                                   .getLogger(LoggerName.COMMON_LOGGER_NAME);
    /**
     * initLog's compareAndSet flips this flag so the common logger is configured at most once
     * until resetLog clears it; the four flags below do the same for their own loggers.
     */
    private static AtomicBoolean       isCommonLoggerInit      = new AtomicBoolean(false);

    private static final Logger        TASK_LOGGER             = Logger
                                                                   .getLogger(LoggerName.TASK_LOGGER_NAME);
    private static AtomicBoolean       isTaskLoggerInit        = new AtomicBoolean(false);

    private static final Logger        STATISTICS_LOGGER       = Logger
                                                                   .getLogger(LoggerName.STATISTICS_LOGGER_NAME);
    private static AtomicBoolean       isStaticsLoggerInit     = new AtomicBoolean(false);

    private static final Logger        DS_STATUS_LOGGER        = Logger
                                                                   .getLogger(LoggerName.DS_STATUS_LOGGER_NAME);
    private static AtomicBoolean       isDsStatusLoggerInit    = new AtomicBoolean(false);

    private static final Logger        JVM_INFO_LOGGER         = Logger
                                                                   .getLogger(LoggerName.JVM_INFO_LOGGER_NAME);
    private static AtomicBoolean       isJvmInfoInit           = new AtomicBoolean(false);

    /**
     * Caller's simple class name and line number, e.g. "Foo(42):"; filled by getLogEntry here and
     * in the JDBC subclass.
     */
    protected static final String      LOG_ENTRY_FORMAT        = "%s(%d):";
    private static final String        LOG_FORMAT              = "[%d] %s %s %s";

    /**
     * Per-instance value that is set by setTraceId and written into every later message from this
     * instance.
     */
    private String                     traceId                 = "";

    /**
     * Static, so one directory setting is shared by every instance; getLogPath reads it each time
     * an appender is built.
     */
    private static String              appLogDir               = "";
    private Logger                     log                     = null;

    /**
     * Any name other than the four special ones, including the common name itself, selects
     * COMMON_LOGGER; a null name throws NullPointerException from equals.
     */
    public CommonLoggerComponent(String loggerName) {
        log = COMMON_LOGGER;
        if (loggerName.equals(LoggerName.TASK_LOGGER_NAME)) {
            log = TASK_LOGGER;
        } else if (loggerName.equals(LoggerName.STATISTICS_LOGGER_NAME)) {
            log = STATISTICS_LOGGER;
        } else if (loggerName.equals(LoggerName.DS_STATUS_LOGGER_NAME)) {
            log = DS_STATUS_LOGGER;
        } else if (loggerName.equals(LoggerName.JVM_INFO_LOGGER_NAME)) {
            log = JVM_INFO_LOGGER;
        }
    }

    /**
     * The base directory is the obproxy.log.home property, or user.home if that is blank. With
     * home /h: a blank appLogDir gives "/h/logs/obproxy/", a relative "app" gives
     * "/h/logs/app/obproxy/", an absolute "/data/" gives "/data/obproxy/", and "/data" also gives
     * "/data/obproxy/". Relative versus absolute is decided only by a leading File.separator.
     */
    public static String getLogPath() {
        String userSetPath = getAppLogDir();
        String defaultUserHome = System.getProperty("obproxy.log.home");
        if (StringUtils.isBlank(defaultUserHome)) {
            defaultUserHome = System.getProperty("user.home");
        }

        String logDirPath = null;
        if (StringUtils.isBlank(userSetPath)) {
            logDirPath = String.format("%s/logs/obproxy/", defaultUserHome);
        } else if (!userSetPath.startsWith(File.separator)) {
            logDirPath = String.format("%s/logs/%s/obproxy/", defaultUserHome, userSetPath);
        } else if (userSetPath.endsWith(File.separator)) {
            logDirPath = String.format("%sobproxy/", userSetPath);
        } else {
            logDirPath = String.format("%s/obproxy/", userSetPath);
        }

        // Creates the whole directory chain so the appender can open its file there; an existing
        // directory is left as is.
        File file = new File(logDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return logDirPath;
    }

    /**
     * 构建 日志 Appender
     *
     * @param name        appender name
     * @param fileName    日志文件名
     * @param pattern     日志打印格式
     * @param dataPattern 日志rolling 方式
     * @return
     */
    private static Appender buildAppender(String name, String fileName, String pattern,
                                          String dataPattern, boolean logAsync,
                                          ObLoggerTypeEnum logComponentType, int asyncLogBufferSize) {
        // Any other logger type, including null, leaves the result null.
        Appender appender = null;
        if (ObLoggerTypeEnum.TOOLKIT_LOG4J == logComponentType) {
            appender = buildToolkitLog4jAppender(name, fileName, pattern, dataPattern, logAsync,
                asyncLogBufferSize);
        } else if (ObLoggerTypeEnum.LOG4J == logComponentType) {
            appender = buildLog4jAppender(name, fileName, pattern, dataPattern, logAsync,
                asyncLogBufferSize);
        }
        return appender;
    }

    /**
     * 构建 日志 Appender
     *
     * @param name        appender name
     * @param fileName    日志文件名
     * @param pattern     日志打印格式
     * @param dataPattern 日志rolling 方式
     * @return
     */
    private static Appender buildToolkitLog4jAppender(String name, String fileName,
                                                      String pattern, String dataPattern,
                                                      boolean logAsync, int asyncLogBufferSize) {
        // On IOException the error is printed to stdout and null is returned.
        DailyRollingFileAppender appender = null;
        try {
            DailyRollingFileAppender dailyAppender = new DailyRollingFileAppender(
                new PatternLayout(pattern), new File(getLogPath(), fileName).getAbsolutePath(),
                dataPattern);
            dailyAppender.setName(name);
            dailyAppender.setAppend(true);
            dailyAppender.setEncoding("UTF-8");
            dailyAppender.setShouldAsync(logAsync);
            dailyAppender.activateOptions();
            dailyAppender.setBufferSize(asyncLogBufferSize);
            appender = dailyAppender;
            System.out.println(String.format("success to build toolkit appender, name = %s", name));
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(String.format(
                "fail to build toolkit appender, name = %s, exception = %s", name, e));
        }
        // The cast through Object compiles whatever the toolkit appender's declared type is; a
        // null appender passes, and a non-Appender object would throw ClassCastException here.
        return (Appender) (Object) appender;
    }

    private static Appender buildLog4jAppender(String name, String fileName, String pattern,
                                               String dataPattern, boolean logAsync,
                                               int asyncLogBufferSize) {
        Appender appender = null;
        try {
            // File, date pattern and layout are all set before activateOptions, which opens the
            // file using those settings.
            org.apache.log4j.DailyRollingFileAppender dailyRollingFileAppender = new org.apache.log4j.DailyRollingFileAppender();
            dailyRollingFileAppender.setFile(new File(getLogPath(), fileName).getAbsolutePath());
            dailyRollingFileAppender.setDatePattern(dataPattern);
            dailyRollingFileAppender.setLayout(new PatternLayout(pattern));
            dailyRollingFileAppender.setName(name);
            dailyRollingFileAppender.setAppend(true);
            dailyRollingFileAppender.setEncoding("UTF-8");
            dailyRollingFileAppender.activateOptions();

            // In async mode the caller receives an AsyncAppender with the same name, which queues
            // up to asyncLogBufferSize events and hands them to the file appender.
            if (logAsync) {
                AsyncAppender asyncAppender = new AsyncAppender();
                asyncAppender.setName(name);
                asyncAppender.addAppender(dailyRollingFileAppender);
                asyncAppender.setBufferSize(asyncLogBufferSize);
                appender = asyncAppender;
            } else {
                appender = dailyRollingFileAppender;
            }
            System.out
                .println(String.format("success to build log4j appender, name = %s", name));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(String
                .format("fail to build log4j appender, name = %s, exception = %s", name, e));
        }
        return appender;
    }

    /**
     * Only the flags are cleared; loggers keep their current appenders until the next initLog
     * replaces them.
     */
    public static void resetLog() {
        isCommonLoggerInit.set(false);
        isTaskLoggerInit.set(false);
        isStaticsLoggerInit.set(false);
        isDsStatusLoggerInit.set(false);
        isJvmInfoInit.set(false);
    }

    // 初始化日志 appender
    public static void initLog(boolean logAsync, ObLoggerTypeEnum logComponentType,
                               int asyncLogBufferSize) {
        // Each block below builds one appender and attaches it to one logger. Common and
        // data-source-status files roll over hourly ('.'yyyy-MM-dd-HH); task, statistics and
        // JVM-info files roll over daily ('.'yyyy-MM-dd). Every logger starts at INFO.
        Level defaultLevel = Level.INFO;

        // compareAndSet lets only the first caller configure the logger, even when several threads
        // call at once.
        if (isCommonLoggerInit.compareAndSet(false, true)) {
            Appender commonAppender = buildAppender("commonAppender", "obproxy.log",
                "%d{yyyy-MM-dd HH:mm:ss.SS} [%t] %-5p %m%n", "'.'yyyy-MM-dd-HH", logAsync,
                logComponentType, asyncLogBufferSize);
            // With additivity off, messages are not also passed to parent loggers, so they appear
            // only in this file.
            COMMON_LOGGER.setAdditivity(false);
            // Removing earlier appenders keeps a re-run after resetLog from writing each message
            // twice.
            COMMON_LOGGER.removeAllAppenders();
            COMMON_LOGGER.addAppender(commonAppender);
            COMMON_LOGGER.setLevel(defaultLevel);
        }

        if (isTaskLoggerInit.compareAndSet(false, true)) {
            Appender taskAppender = buildAppender("taskAppender", "obproxy_task.log",
                "%d{yyyy-MM-dd HH:mm:ss.SS} [%t] %-5p %m%n", "'.'yyyy-MM-dd", logAsync,
                logComponentType, asyncLogBufferSize);
            TASK_LOGGER.setAdditivity(false);
            TASK_LOGGER.removeAllAppenders();
            TASK_LOGGER.addAppender(taskAppender);
            TASK_LOGGER.setLevel(defaultLevel);
        }

        if (isStaticsLoggerInit.compareAndSet(false, true)) {
            Appender statisticsAppender = buildAppender("statisticsAppender",
                "obproxy_statistics.log", "%d{yyyy-MM-dd HH:mm:ss.SS} [%t] %-5p %m%n",
                "'.'yyyy-MM-dd", logAsync, logComponentType, asyncLogBufferSize);
            STATISTICS_LOGGER.setAdditivity(false);
            STATISTICS_LOGGER.removeAllAppenders();
            STATISTICS_LOGGER.addAppender(statisticsAppender);
            STATISTICS_LOGGER.setLevel(defaultLevel);
        }

        if (isDsStatusLoggerInit.compareAndSet(false, true)) {
            Appender dsStatusAppender = buildAppender("dsStatusAppender", "obproxy_ds_status.log",
                "%d{yyyy-MM-dd HH:mm:ss.SS} [%t] %-5p %m%n", "'.'yyyy-MM-dd-HH", logAsync,
                logComponentType, asyncLogBufferSize);
            DS_STATUS_LOGGER.setAdditivity(false);
            DS_STATUS_LOGGER.removeAllAppenders();
            DS_STATUS_LOGGER.addAppender(dsStatusAppender);
            DS_STATUS_LOGGER.setLevel(defaultLevel);
        }

        if (isJvmInfoInit.compareAndSet(false, true)) {
            Appender jvmInfoAppender = buildAppender("jvmInfoAppender", "obproxy_jvm_info.log",
                "%d{yyyy-MM-dd HH:mm:ss.SS} [%t] %-5p %m%n", "'.'yyyy-MM-dd", logAsync,
                logComponentType, asyncLogBufferSize);
            JVM_INFO_LOGGER.setAdditivity(false);
            JVM_INFO_LOGGER.removeAllAppenders();
            JVM_INFO_LOGGER.addAppender(jvmInfoAppender);
            JVM_INFO_LOGGER.setLevel(defaultLevel);
        }
    }

    protected String getLogEntry() {
        String ret = "";
        Throwable t = new Throwable();
        StackTraceElement[] stack = t.getStackTrace();
        if (stack.length >= 3) {
            int stackLayer = 2;
            String fullClassName = stack[stackLayer].getClassName();
            String[] s = fullClassName.split("\\.");
            if (null != s) {
                int len = s.length;
                ret = String.format(LOG_ENTRY_FORMAT, s[len - 1], stack[stackLayer].getLineNumber());
            }
        }

        return ret;
    }

    @Override
    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    @Override
    public void error(String msg, Throwable e) {
        // The counter is incremented on every error call, whether or not log4j writes the message;
        // getErrorCount reads this counter.
        ObStatProcessor.getInstance().incrementCount(PerfStateName.ERROR_LOG_COUNT);
        log.error(String.format(LOG_FORMAT, Thread.currentThread().getId(), getLogEntry(), traceId,
            msg), e);
    }

    @Override
    public void error(String msg) {
        ObStatProcessor.getInstance().incrementCount(PerfStateName.ERROR_LOG_COUNT);
        log.error(String.format(LOG_FORMAT, Thread.currentThread().getId(), getLogEntry(), traceId,
            msg));
    }

    @Override
    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    @Override
    public void info(String msg) {
        // INFO must be enabled, and on the common logger a rate-limit token must also be
        // available; otherwise the message is dropped silently.
        if (canPrintInfoLog()) {
            log.info(String.format(LOG_FORMAT, Thread.currentThread().getId(), getLogEntry(),
                traceId, msg));
        }
    }

    public void info(String msg, Throwable t) {
        if (canPrintInfoLog()) {
            log.info(String.format(LOG_FORMAT, Thread.currentThread().getId(), getLogEntry(),
                traceId, msg), t);
        }
    }

    @Override
    public void debug(String msg) {
        // No level check is made here, so the message and stack walk are built every time; log4j's
        // level decides whether anything is written.
        log.debug(String.format(LOG_FORMAT, Thread.currentThread().getId(), getLogEntry(), traceId,
            msg));
    }

    @Override
    public void debug(String msg, Throwable e) {
        log.debug(String.format(LOG_FORMAT, Thread.currentThread().getId(), getLogEntry(), traceId,
            msg), e);
    }

    @Override
    public boolean isWarnEnabled() {
        // Always true, so warn output depends only on the rate limit in canPrintWarnLog and
        // log4j's own level check.
        return true;
    }

    @Override
    public void warn(String msg) {
        if (canPrintWarnLog()) {
            log.warn(String.format(LOG_FORMAT, Thread.currentThread().getId(), getLogEntry(),
                traceId, msg));
        }
    }

    @Override
    public void warn(String msg, Throwable e) {
        if (canPrintWarnLog()) {
            log.warn(String.format(LOG_FORMAT, Thread.currentThread().getId(), getLogEntry(),
                traceId, msg), e);
        }
    }

    @Override
    public int getErrorCount() {
        // The count is process-wide, taken from ObStatProcessor and shared by all instances, then
        // narrowed to int.
        return (int) ObStatProcessor.getInstance().getCurrentCount(
            PerfStateName.ERROR_LOG_COUNT.getName());
    }

    @Override
    public int getWarnCount() {
        // Warn, info and debug counts are not tracked; each of these getters returns -1.
        return -1;
    }

    @Override
    public int getInfoCount() {
        return -1;
    }

    @Override
    public int getDebugCount() {
        return -1;
    }

    /**
     * Does nothing, so the error counter in ObStatProcessor is not reset here.
     */
    @Override
    public void resetStat() {
    }

    /**
     * 设置traceid
     *
     * @param traceId 通过该参数来记录一次访问的链路
     */
    @Override
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Exposes the selected log4j logger to code in this package.
     */
    Logger getLogger() {
        return log;
    }

    public static String getAppLogDir() {
        return appLogDir;
    }

    /**
     * Only appenders built afterwards use the new directory. A change after initLog needs resetLog
     * followed by initLog to take effect.
     */
    public static void setAppLogDir(String appLogDir) {
        CommonLoggerComponent.appLogDir = appLogDir;
        System.out.println(String.format("oceanbase-connector-java will set appLogDir = %s",
            CommonLoggerComponent.appLogDir));
    }

    /**
     * When INFO is enabled, loggers other than the common one always pass. The common logger must
     * get a token from ObLogTokenAuth under the key "commonLogger:INFO", limited by the per-second
     * count from ObGlobalConfig.
     */
    private boolean canPrintInfoLog() {
        boolean canPrint = false;
        if (isInfoEnabled()) {
            if (log.getName().equals(LoggerName.COMMON_LOGGER_NAME)) {
                long infoLogLimitCount = ObGlobalConfig
                    .getInstance().getInfoLogLimitCountPerSecond();
                String key = String.format("%s:%s", log.getName(), Level.INFO.toString());
                if (ObLogTokenAuth.acquireLogTokenSucc(log, key, infoLogLimitCount)) {
                    canPrint = true;
                }
            } else {
                canPrint = true;
            }
        }
        return canPrint;
    }

    /**
     * Works the same way as canPrintInfoLog but uses the key "commonLogger:WARN" and a separate
     * warn limit, so info and warn budgets are used up independently.
     */
    private boolean canPrintWarnLog() {
        boolean canPrint = false;
        if (isWarnEnabled()) {
            if (log.getName().equals(LoggerName.COMMON_LOGGER_NAME)) {
                long warnLogLimitCount = ObGlobalConfig
                    .getInstance().getWarnLogLimitCountPerSecond();
                String key = String.format("%s:%s", log.getName(), Level.WARN.toString());

                if (ObLogTokenAuth.acquireLogTokenSucc(log, key, warnLogLimitCount)) {
                    canPrint = true;
                }
            } else {
                canPrint = true;
            }
        }
        return canPrint;
    }
}
