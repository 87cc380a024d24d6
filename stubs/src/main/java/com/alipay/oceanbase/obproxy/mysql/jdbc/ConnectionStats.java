package com.alipay.oceanbase.obproxy.mysql.jdbc;

/**
 * Part of the driver stand-in (own code): the commands a connection sent since the last reset and
 * the time they took, as 001 logs and resets them through ConnectionImpl.getConnectionStats().
 */
public class ConnectionStats {

    private long commands;
    private long nanos;

    synchronized void add(long commandNanos) {
        commands++;
        nanos += commandNanos;
    }

    public synchronized void reset() {
        commands = 0;
        nanos = 0;
    }

    @Override
    public synchronized String toString() {
        return String.format("commands=%d, timeUs=%d", commands, nanos / 1000);
    }
}
