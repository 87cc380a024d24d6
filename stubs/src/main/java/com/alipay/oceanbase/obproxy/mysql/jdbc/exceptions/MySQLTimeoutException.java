package com.alipay.oceanbase.obproxy.mysql.jdbc.exceptions;

import java.sql.SQLException;
import java.sql.SQLTimeoutException;

/**
 * Stand-in for the vendor-modified MySQL driver's MySQLTimeoutException: a statement ran past its
 * timeout. The driver stand-in raises it for MariaDB Connector/J's timeout, with its message,
 * state and error code.
 */
public class MySQLTimeoutException extends SQLTimeoutException {

    private static final long serialVersionUID = 1L;

    public MySQLTimeoutException(SQLException timeout) {
        super(timeout.getMessage(), timeout.getSQLState(), timeout.getErrorCode(), timeout);
    }
}
