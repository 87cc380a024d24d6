package com.alipay.oceanbase.obproxy.druid.support.logging;

/**
 * Stand-in for the vendor-modified druid's logging interface: the members druid's own classes call
 * (relocated in deps/, stock logging left out) and 001's CommonLoggerComponent implements, plus
 * setTraceId, which 001 calls to stamp a request's trace id on its log lines.
 */
public interface Log {

    boolean isDebugEnabled();

    void error(String msg, Throwable e);

    void error(String msg);

    boolean isInfoEnabled();

    void info(String msg);

    void debug(String msg);

    void debug(String msg, Throwable e);

    boolean isWarnEnabled();

    void warn(String msg);

    void warn(String msg, Throwable e);

    int getErrorCount();

    int getWarnCount();

    int getInfoCount();

    int getDebugCount();

    void resetStat();

    void setTraceId(String traceId);
}
