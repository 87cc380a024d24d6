package com.alipay.oceanbase.obproxy.druid.pool;

import java.sql.SQLException;

/**
 * Stand-in for the vendor-modified druid's GetConnectionTimeoutException: no connection within
 * the pool's wait. DruidDataSource raises it for stock druid's, keeping its cause (set when
 * creating a connection failed, absent when the pool was only busy); 001 raises it too.
 */
public class GetConnectionTimeoutException extends SQLException {

    private static final long serialVersionUID = 1L;

    public GetConnectionTimeoutException(String reason) {
        super(reason);
    }

    public GetConnectionTimeoutException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
