/*
 * Adapts the common logger to the JDBC driver's Log interface. Object messages are turned into
 * strings, with null becoming the text "null". Fatal calls go to error and trace calls go to
 * debug. All output passes through the parent's formatting, error counting and info/warn rate
 * limits.
 */
package com.alipay.oceanbase.obproxy.util.log;

import com.alipay.oceanbase.obproxy.mysql.jdbc.log.Log;

public class CommonLoggerComponent4JDBC extends CommonLoggerComponent implements Log {
    public CommonLoggerComponent4JDBC(String loggerName) {
        super(loggerName);
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    public boolean isFatalEnabled() {
        return isErrorEnabled();
    }

    /**
     * Trace output is written at debug level, so it follows the debug setting.
     */
    public boolean isTraceEnabled() {
        return super.isDebugEnabled();
    }

    public void logDebug(Object msg) {
        if (null == msg) {
            super.debug("null");
        } else {
            super.debug(msg.toString());
        }
    }

    public void logDebug(Object msg, Throwable thrown) {
        if (null == msg) {
            super.debug("null", thrown);
        } else {
            super.debug(msg.toString(), thrown);
        }
    }

    public void logError(Object msg) {
        if (null == msg) {
            super.error("null");
        } else {
            super.error(msg.toString());
        }
    }

    public void logError(Object msg, Throwable thrown) {
        if (null == msg) {
            super.error("null", thrown);
        } else {
            super.error(msg.toString(), thrown);
        }
    }

    public void logFatal(Object msg) {
        logError(msg);
    }

    public void logFatal(Object msg, Throwable thrown) {
        logError(msg, thrown);
    }

    public void logInfo(Object msg) {
        if (null == msg) {
            super.info("null");
        } else {
            super.info(msg.toString());
        }
    }

    public void logInfo(Object msg, Throwable thrown) {
        if (null == msg) {
            super.info("null", thrown);
        } else {
            super.info(msg.toString(), thrown);
        }
    }

    public void logTrace(Object msg) {
        logDebug(msg);
    }

    public void logTrace(Object msg, Throwable thrown) {
        logDebug(msg, thrown);
    }

    public void logWarn(Object msg) {
        if (null == msg) {
            super.warn("null");
        } else {
            super.warn(msg.toString());
        }
    }

    public void logWarn(Object msg, Throwable thrown) {
        if (null == msg) {
            super.warn("null", thrown);
        } else {
            super.warn(msg.toString(), thrown);
        }
    }

    /**
     * One frame deeper than the parent: 0 is this method, 1 is the parent method such as debug, 2
     * is the logX method here, and 3 is the driver code that called it. For logTrace and logFatal,
     * which forward through one more method of this class, frame 3 is that forwarding method.
     */
    @Override
    protected String getLogEntry() {
        String ret = "";
        Throwable t = new Throwable();
        StackTraceElement[] stack = t.getStackTrace();
        if (stack.length >= 4) {
            int stackLayer = 3;
            String fullClassName = stack[stackLayer].getClassName();
            String[] s = fullClassName.split("\\.");
            if (null != s) {
                int len = s.length;
                ret = String.format(LOG_ENTRY_FORMAT, s[len - 1], stack[stackLayer].getLineNumber());
            }
        }

        return ret;
    }
}
