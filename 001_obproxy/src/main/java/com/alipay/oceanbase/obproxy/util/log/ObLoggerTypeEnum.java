/*
 * Names the supported logger kinds and maps a configured name to one of them.
 */
package com.alipay.oceanbase.obproxy.util.log;

public enum ObLoggerTypeEnum {
                        /**
                         * 采用log4j日志工具
                         */
                        LOG4J("log4j", 0),
                        TOOLKIT_LOG4J("toolkit_log4j", 1),
                        /**
                         * 非法的日志类型
                         */
                        INVALID("invalid", -1);

    private String name;
    private int    id;

    private ObLoggerTypeEnum(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Matching ignores case, so "LOG4J" gives LOG4J; null, unknown names and "invalid" itself all
     * fall through to INVALID, since equalsIgnoreCase(null) is false.
     */
    public static ObLoggerTypeEnum getLogComponentType(String name) {
        ObLoggerTypeEnum loggerTypeEnum = INVALID;

        if (TOOLKIT_LOG4J.name.equalsIgnoreCase(name)) {
            loggerTypeEnum = TOOLKIT_LOG4J;
        } else if (LOG4J.name.equalsIgnoreCase(name)) {
            loggerTypeEnum = LOG4J;
        }

        return loggerTypeEnum;
    }

}
