/*
 * Declares a check for each level, plus one logging call with and one without a throwable.
 */
package com.alipay.oceanbase.obproxy.mysql.jdbc.log;

/**
 * Stand-in for the vendor-modified MySQL driver's logger interface, as 001's
 * CommonLoggerComponent4JDBC implements it.
 */
public interface Log {

    boolean isDebugEnabled();

    boolean isErrorEnabled();

    boolean isFatalEnabled();

    boolean isInfoEnabled();

    boolean isTraceEnabled();

    boolean isWarnEnabled();

    void logDebug(Object msg);

    void logDebug(Object msg, Throwable thrown);

    void logError(Object msg);

    void logError(Object msg, Throwable thrown);

    void logFatal(Object msg);

    void logFatal(Object msg, Throwable thrown);

    void logInfo(Object msg);

    void logInfo(Object msg, Throwable thrown);

    void logTrace(Object msg);

    void logTrace(Object msg, Throwable thrown);

    void logWarn(Object msg);

    void logWarn(Object msg, Throwable thrown);
}
