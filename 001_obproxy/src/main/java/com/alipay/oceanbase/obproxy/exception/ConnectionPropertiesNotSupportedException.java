package com.alipay.oceanbase.obproxy.exception;

/**
 * A JDBC connection property that this datasource does not support was given.
 */
public class ConnectionPropertiesNotSupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectionPropertiesNotSupportedException(String message) {
        super(message);
    }
}
