package com.alipay.oceanbase.obproxy.mysql.jdbc.exceptions.jdbc4;

import com.alipay.oceanbase.obproxy.mysql.jdbc.ConnectionImpl;

/**
 * Stand-in for the vendor-modified MySQL driver's JDBC 4 CommunicationsException, the one the
 * driver stand-in raises where MariaDB Connector/J reports a broken link (see ServedCalls).
 */
public class CommunicationsException extends com.alipay.oceanbase.obproxy.mysql.jdbc.CommunicationsException {

    private static final long serialVersionUID = 1L;

    public CommunicationsException(ConnectionImpl conn, long lastPacketSentTimeMs,
                                   long lastPacketReceivedTimeMs, Exception underlyingException) {
        super(conn, lastPacketSentTimeMs, lastPacketReceivedTimeMs, underlyingException);
    }
}
