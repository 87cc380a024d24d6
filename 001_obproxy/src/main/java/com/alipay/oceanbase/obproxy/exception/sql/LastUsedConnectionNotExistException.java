/*
 * Exception type carrying only a reason message and, optionally, a cause; both are passed straight
 * to SQLException with no extra state.
 */
package com.alipay.oceanbase.obproxy.exception.sql;

import java.sql.SQLException;

public class LastUsedConnectionNotExistException extends SQLException {

    /**
     * Fixed serialization version, so serialized instances stay readable while this value is
     * unchanged.
     */
    private static final long serialVersionUID = -647240170516927022L;

    public LastUsedConnectionNotExistException(String reason) {
        super(reason);
    }

    public LastUsedConnectionNotExistException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
