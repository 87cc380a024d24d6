package com.alipay.oceanbase.obproxy.druid.support.logging;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the vendor-modified druid's LogFactory: it hands out 001's CommonLoggerComponent for
 * a logger name, found by class name because stubs/ is built before 001 (the same way a driver is
 * handed a logger class by name). Druid's own classes, relocated in deps/, ask here too. Without
 * 001 on the class path the logs go to java.util.logging.
 */
public class LogFactory {

    /** 001's logger; its (String) constructor sends names it does not know to the common log. */
    static final String                 LOGGER_CLASS      = "com.alipay.oceanbase.obproxy.util.log.CommonLoggerComponent";

    private static final Constructor<?> LOGGER_CONSTRUCTOR = findLoggerConstructor();

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String loggerName) {
        if (null == LOGGER_CONSTRUCTOR) {
            return new JdkLog(loggerName);
        }
        try {
            return (Log) LOGGER_CONSTRUCTOR.newInstance(loggerName);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("can not create logger " + loggerName, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can not create logger " + loggerName, e);
        }
    }

    private static Constructor<?> findLoggerConstructor() {
        try {
            return Class.forName(LOGGER_CLASS, false, LogFactory.class.getClassLoader())
                .getConstructor(String.class);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The fallback: java.util.logging under the same name, the trace id in front of each line. */
    private static class JdkLog implements Log {
        private final Logger log;
        private String       traceId = "";

        JdkLog(String loggerName) {
            log = Logger.getLogger(loggerName);
        }

        private void log(Level level, String msg, Throwable e) {
            log.log(level, traceId.isEmpty() ? msg : traceId + " " + msg, e);
        }

        public boolean isDebugEnabled() {
            return log.isLoggable(Level.FINE);
        }

        public boolean isInfoEnabled() {
            return log.isLoggable(Level.INFO);
        }

        public boolean isWarnEnabled() {
            return log.isLoggable(Level.WARNING);
        }

        public void error(String msg, Throwable e) {
            log(Level.SEVERE, msg, e);
        }

        public void error(String msg) {
            log(Level.SEVERE, msg, null);
        }

        public void info(String msg) {
            log(Level.INFO, msg, null);
        }

        public void debug(String msg) {
            log(Level.FINE, msg, null);
        }

        public void debug(String msg, Throwable e) {
            log(Level.FINE, msg, e);
        }

        public void warn(String msg) {
            log(Level.WARNING, msg, null);
        }

        public void warn(String msg, Throwable e) {
            log(Level.WARNING, msg, e);
        }

        // Not counted, as 001's logger reports for all but errors: -1.
        public int getErrorCount() {
            return -1;
        }

        public int getWarnCount() {
            return -1;
        }

        public int getInfoCount() {
            return -1;
        }

        public int getDebugCount() {
            return -1;
        }

        public void resetStat() {
        }

        public void setTraceId(String traceId) {
            this.traceId = null == traceId ? "" : traceId;
        }
    }
}
