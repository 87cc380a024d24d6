/*
 * SQLException subtype with no state of its own; it only forwards a reason and an optional
 * underlying cause to the SQLException constructors.
 */
package com.alipay.oceanbase.obproxy.exception.sql;

import java.sql.SQLException;

public class NoAvailableServerException extends SQLException {

    /**
     * Pinned serialization version identifier; changing it breaks deserialization of previously
     * serialized instances.
     */
    private static final long serialVersionUID = -6019331853169790993L;

    public NoAvailableServerException(String reason) {
        super(reason);
    }

    public NoAvailableServerException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
