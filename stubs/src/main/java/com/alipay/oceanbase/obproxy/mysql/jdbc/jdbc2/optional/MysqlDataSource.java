package com.alipay.oceanbase.obproxy.mysql.jdbc.jdbc2.optional;

/**
 * Stand-in for the vendor-modified MySQL driver's MysqlDataSource. 001 names it only as the type
 * of an unused factory method that returns null, so it has no members.
 */
public class MysqlDataSource {
}
