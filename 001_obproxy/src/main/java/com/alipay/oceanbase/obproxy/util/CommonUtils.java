package com.alipay.oceanbase.obproxy.util;

import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang.StringUtils;

/**
 * Small helpers shared by the datasource: parameter checks, random numbers, log texts.
 */
public class CommonUtils {
    /** Longer SQL is cut to this many characters in logs. */
    private static final int    MAX_PRINTED_SQL_LENGTH = 1024;
    /** Key of the client attribute every server connection carries. */
    private static final String CLIENT_ATTR            = "__client_name:obproxy_datasource";
    /** Key under which the cluster name is passed, so that the server can check it. */
    private static final String CLUSTER_ATTR           = "__cluster_name:";

    /**
     * True for "true" or "false" in any case.
     */
    public static boolean checkBoolParam(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    /**
     * True when the trimmed text parses as a long.
     */
    public static boolean checkLongParam(String value) {
        if (null == value) {
            return false;
        }
        try {
            Long.parseLong(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The connectionAttributes property of every server connection, in the "k:v,k:v" form the
     * driver takes: the client's name, and the cluster name when one is given.
     */
    public static String getObSpecifiedAttr(String clusterName) {
        StringBuilder attr = new StringBuilder("connectionAttributes=").append(CLIENT_ATTR);
        if (StringUtils.isNotBlank(clusterName)) {
            attr.append(",").append(CLUSTER_ATTR).append(clusterName);
        }
        return attr.toString();
    }

    /**
     * The SQL for a log line: "null" for null, and cut with "..." beyond 1024 characters.
     */
    public static String getPrintedSql(String sql) {
        if (null == sql) {
            return "null";
        }
        if (sql.length() > MAX_PRINTED_SQL_LENGTH) {
            return sql.substring(0, MAX_PRINTED_SQL_LENGTH) + "...";
        }
        return sql;
    }

    /**
     * A random number from value / 2 to value, both included; value itself when below 2.
     */
    public static int getRandomHalfToFull(int value) {
        if (value < 2) {
            return value;
        }
        return value / 2 + ThreadLocalRandom.current().nextInt(value - value / 2 + 1);
    }

    /**
     * A random number from min (included) to max (excluded); min when max is not above min.
     */
    public static int getRandomNum(int min, int max) {
        if (max <= min) {
            return min;
        }
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    /**
     * Names the server status flags the datasource reads: 0x1 in transaction, 0x2 autocommit,
     * 0x8 more results, 0x800 remote execution. For example 0x3 gives "IN_TRANS|AUTOCOMMIT".
     */
    public static String getServerStatusStr(int serverStatus) {
        StringBuilder sb = new StringBuilder();
        appendFlag(sb, serverStatus, 0x1, "IN_TRANS");
        appendFlag(sb, serverStatus, 0x2, "AUTOCOMMIT");
        appendFlag(sb, serverStatus, 0x8, "MORE_RESULTS");
        appendFlag(sb, serverStatus, 0x800, "REMOTE_EXECUTE");
        return sb.toString();
    }

    private static void appendFlag(StringBuilder sb, int status, int flag, String name) {
        if (0 != (status & flag)) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(name);
        }
    }

    /**
     * The calling thread's stack, one frame a line.
     */
    public static String getStack() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            sb.append("\tat ").append(element).append("\n");
        }
        return sb.toString();
    }

    /**
     * True for a dotted IPv4 address with four parts from 0 to 255, such as 127.0.0.1.
     */
    public static boolean isIPAddressValid(String ip) {
        if (StringUtils.isBlank(ip)) {
            return false;
        }
        String[] parts = ip.trim().split("\\.", -1);
        if (4 != parts.length) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !StringUtils.isNumeric(part)
                || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the last character when it is c.
     */
    public static void trimLastChar(char c, StringBuffer buffer) {
        if (buffer.length() > 0 && c == buffer.charAt(buffer.length() - 1)) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
    }

    public static void trimLastChar(char c, StringBuilder builder) {
        if (builder.length() > 0 && c == builder.charAt(builder.length() - 1)) {
            builder.deleteCharAt(builder.length() - 1);
        }
    }
}
