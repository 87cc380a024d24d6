/*
 * Holds the integer error codes shared across the package as constants. The query and session
 * interruption codes each come with a message and a SQL state, so callers can build a complete
 * SQLException from one place.
 */
package com.alipay.oceanbase.obproxy.util;

public class ObErrorCode {

    public static final int OB_SERVER_IS_INIT = 8001;
    public static final int OB_SERVER_IS_STOPPING = 8002;
    public static final int OB_PACKET_CHECKSUM_ERROR = 8003;

    public static final int OB_ALLOCATE_MEMORY_FAILED = 4013;

    public static final int OB_NOT_MASTER = 4038;

    public static final int OB_TENANT_NOT_IN_SERVER = 5150;

    public static final int OB_CLUSTER_NO_MATCH = 4666;

    public static final int OB_CONNECT_ERROR = 4124;

    public static final int OB_NOT_ALLOW_VISIT_READ_ONLY_ZONE = 5081;

    /**
     * The code, message and state below belong together as one interruption error.
     */
    public static final int OB_QUERY_INTERRUPTED = 5065;
    public static final String OB_QUERY_INTERRUPTED_MSG = "Query execution was interrupted";
    public static final String OB_QUERY_INTERRUPTED_STATE = "70100";

    public static final int OB_SESSION_INTERRUPTED = 5066;
    public static final String OB_SESSION_INTERRUPTED_MSG = "Session interrupted";
    public static final String OB_SESSION_INTERRUPTED_STATE = "HY000";

}
