package com.alipay.oceanbase.obproxy.druid.pool;

import java.sql.SQLException;

/**
 * Stand-in for the vendor-modified druid's DataSourceDisableException: the pool lends nothing
 * because it was disabled or closed. DruidDataSource raises it for stock druid's disabled and
 * closed pool errors.
 */
public class DataSourceDisableException extends SQLException {

    private static final long serialVersionUID = 1L;

    public DataSourceDisableException(String reason) {
        super(reason);
    }
}
