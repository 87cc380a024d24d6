/*
 * Wraps each statement and result set that the served connection hands out in another proxy, so
 * nested calls are counted and translated too. equals and hashCode go by proxy identity, and
 * toString goes to the target.
 */
package com.alipay.oceanbase.obproxy.mysql.jdbc;

import com.alipay.oceanbase.obproxy.mysql.jdbc.exceptions.MySQLTimeoutException;
import com.alipay.oceanbase.obproxy.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;

/**
 * Part of the driver stand-in (own code): calls into MariaDB Connector/J's connection and the
 * statements and result sets it hands out. Each command (execute..., commit, rollback) is counted
 * on the MysqlIO; the served driver's timeout comes out as MySQLTimeoutException and its broken
 * link (a connection error caused by an IOException) as CommunicationsException.
 */
final class ServedCalls implements InvocationHandler {

    private final Object  target;
    private final MysqlIO io;

    private ServedCalls(Object target, MysqlIO io) {
        this.target = target;
        this.io = io;
    }

    static <T> T wrap(Class<T> type, Object target, MysqlIO io) {
        return type.cast(Proxy.newProxyInstance(ServedCalls.class.getClassLoader(),
            new Class<?>[] { type }, new ServedCalls(target, io)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (Object.class == method.getDeclaringClass()) {
            if ("equals".equals(name)) {
                return proxy == args[0];
            }
            return "hashCode".equals(name) ? System.identityHashCode(proxy) : target.toString();
        }
        // Only methods named execute..., commit or rollback are timed, so fetching rows from a
        // result set adds nothing to the stats.
        boolean command = name.startsWith("execute") || "commit".equals(name) || "rollback".equals(name);
        long startNanos = command ? io.commandSent() : 0;
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable error = e.getCause();
            throw error instanceof SQLException ? translate((SQLException) error, io) : error;
        } finally {
            if (command) {
                io.replyReceived(startNanos);
            }
        }
        Class<?> type = method.getReturnType();
        if (null != result && (Statement.class.isAssignableFrom(type) || ResultSet.class == type)) {
            return wrap(type, result, io);
        }
        // A statement's connection is the ConnectionImpl.
        return Connection.class == type && null != result ? io.getConnection() : result;
    }

    /** io is null while connecting. */
    static SQLException translate(SQLException e, MysqlIO io) {
        if (e instanceof SQLTimeoutException) {
            return new MySQLTimeoutException(e);
        }
        Throwable cause = e.getCause();
        while (null != cause && !(cause instanceof IOException)) {
            cause = cause.getCause();
        }
        if (null != cause && null != e.getSQLState() && e.getSQLState().startsWith("08")) {
            CommunicationsException broken = null == io ? new CommunicationsException(null, 0, 0,
                (IOException) cause) : new CommunicationsException(io.getConnection(),
                io.getLastPacketSentTimeMs(), io.getLastPacketReceivedTimeMs(), (IOException) cause);
            broken.addSuppressed(e);
            return broken;
        }
        return e;
    }
}
