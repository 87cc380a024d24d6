package com.alipay.oceanbase.obproxy.mysql.jdbc;

import java.sql.SQLRecoverableException;

/**
 * Stand-in for the vendor-modified MySQL driver's CommunicationsException: the link to the server
 * broke. The message and the cause are the underlying I/O error's; 001 also builds one for a
 * server timeout. The driver stand-in raises the JDBC 4 subclass.
 */
public class CommunicationsException extends SQLRecoverableException {

    private static final long    serialVersionUID = 1L;

    private final ConnectionImpl connection;
    private final long           lastPacketSentTimeMs;
    private final long           lastPacketReceivedTimeMs;

    /** The times are those of the last command sent and its reply; conn may be null. */
    public CommunicationsException(ConnectionImpl conn, long lastPacketSentTimeMs,
                                   long lastPacketReceivedTimeMs, Exception underlyingException) {
        super(underlyingException.getMessage(), "08S01", underlyingException);
        this.connection = conn;
        this.lastPacketSentTimeMs = lastPacketSentTimeMs;
        this.lastPacketReceivedTimeMs = lastPacketReceivedTimeMs;
    }

    @Override
    public String toString() {
        return String.format("%s (connection id %s, last packet sent at %d ms, received at %d ms)",
            super.toString(), null == connection ? "-" : connection.getId(), lastPacketSentTimeMs,
            lastPacketReceivedTimeMs);
    }
}
