/*
 * Names of the five log4j loggers; CommonLoggerComponent compares these to choose a logger, and
 * any other name uses the common one.
 */
package com.alipay.oceanbase.obproxy.util.log;

/**
 * Logger name static constants
 */
public class LoggerName {
    public static final String COMMON_LOGGER_NAME = "commonLogger";
    public static final String TASK_LOGGER_NAME = "taskLogger";
    public static final String STATISTICS_LOGGER_NAME = "statisticsLogger";
    public static final String DS_STATUS_LOGGER_NAME = "dsStatusLogger";
    public static final String JVM_INFO_LOGGER_NAME = "jvmInfoLogger";
}
