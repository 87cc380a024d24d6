package com.alipay.oceanbase.obproxy.mysql.jdbc;

import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBElement;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFeedbackType;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor-modified MySQL driver's protocol layer, as 001 reads it through
 * ConnectionImpl.getIO(): the server status of the last reply and the protocol flags come from
 * MariaDB Connector/J's connection; commands are counted as they are sent through ConnectionImpl.
 * A MariaDB server sends no partition-hit, feedback or trace-id data: every statement counts as
 * a partition hit, and there is no feedback and an empty trace id.
 */
public class MysqlIO {

    private final org.mariadb.jdbc.Connection served;
    private final AtomicInteger               commandCount = new AtomicInteger();
    private final ConnectionStats             stats        = new ConnectionStats();
    private volatile long                     lastPacketSentTimeMs;
    private volatile long                     lastPacketReceivedTimeMs;
    private ConnectionImpl                    connection;

    MysqlIO(org.mariadb.jdbc.Connection served) {
        this.served = served;
    }

    /** Status flags of the server's last reply (1 in transaction, 2 autocommit, ...). */
    public int getServerStatus() {
        return served.getContext().getServerStatus();
    }

    /** Commands sent on this connection so far. */
    public int getCommandCount() {
        return commandCount.get();
    }

    public boolean isPartitionHit() {
        return true;
    }

    public boolean isEnableExtraOKPacket() {
        return false;
    }

    public boolean isEnableAbundantFeedback() {
        return false;
    }

    public String getServerTraceId() {
        return "";
    }

    public ObFBElement getFBElement(ObFeedbackType type) {
        return null;
    }

    /** The server's id of this connection, as text for logs. */
    public String getLocalConnectionIdString() {
        return String.valueOf(served.getThreadId());
    }

    public boolean isUseObProto20() {
        return false;
    }

    public boolean isUseCompression() {
        return served.getContext().getConf().useCompression();
    }

    long commandSent() {
        commandCount.incrementAndGet();
        lastPacketSentTimeMs = System.currentTimeMillis();
        return System.nanoTime();
    }

    void replyReceived(long sentNanos) {
        lastPacketReceivedTimeMs = System.currentTimeMillis();
        stats.add(System.nanoTime() - sentNanos);
    }

    long getLastPacketSentTimeMs() {
        return lastPacketSentTimeMs;
    }

    long getLastPacketReceivedTimeMs() {
        return lastPacketReceivedTimeMs;
    }

    ConnectionStats getStats() {
        return stats;
    }

    ConnectionImpl getConnection() {
        return connection;
    }

    void setConnection(ConnectionImpl connection) {
        this.connection = connection;
    }
}
