/*
 * Holds eleven fixed message phrases as public string constants, with no state or behaviour; as
 * compile-time constants their text is inlined into any code that refers to them.
 */
package com.alipay.oceanbase.obproxy.util.log;

/**
 * Has only static members, so callers use the constants without creating an instance.
 */
public class ObLogKeyWord {

    public final static String SLOW_QUERY = "Slow Query";
    public final static String SLOW_AIP_QUERY = "Slow API Query";
    public final static String SLOW_CONNECTION = "Slow Connection";
    public final static String EXECUTE_SQL_FAILED = "execute sql failed";
    public final static String PREPARED_EXECUTE_SQL_FAILED = "prepared statement execute failed";
    public final static String REMOTE_EXECUTED = "remote executed";
    public final static String GET_CONNECTION_TIMEOUT = "get connection timeout";
    public final static String NO_AVAILABLE_SERVER_TO_CHOOSE = "no available server to choose";
    public final static String FAIL_TO_GET_AVAIL_CONNECTION = "fail to get avail connection";
    public final static String CREATE_CONNECTION_ERROR = "create connection error";
    public final static String CREATE_PHYSICAL_CONNECTION_COMPLETE = "createPhysicalConnection complete";

}
