/*
 * Queues SQLExceptions and throws them one per call, in the order they were added. It also offers
 * static factories for a few ready-made tenant, connection-timeout and server-timeout errors.
 */
package com.alipay.oceanbase.obproxy.util;

import com.alipay.oceanbase.obproxy.druid.pool.GetConnectionTimeoutException;
import com.alipay.oceanbase.obproxy.mysql.jdbc.CommunicationsException;

import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ObExceptionMaker {
    private List<SQLException> expList = new ArrayList<SQLException>();
    private int curPos = 0;

    /**
     * Throws the exception at the cursor and moves the cursor first, so the next call gets the
     * next entry. Once every queued exception has been thrown, calls return normally.
     */
    public void throwNextSQLException() throws SQLException {
        if (curPos < expList.size() && curPos >= 0) {
            int tmp = curPos;
            curPos++;
            throw expList.get(tmp);
        }
    }

    /**
     * Adds the same instance repeat times; a repeat of zero or less adds nothing.
     */
    public void addSQLException(SQLException ex, int repeat) {
        for (int i = 0; i < repeat; ++i) {
            addSQLException(ex);
        }
    }

    public void addSQLException(SQLException ex) {
        if (null != ex) {
            expList.add(ex);
        }
    }

    public static SQLException allocTenantNotInServerException() {
        // The SQL state is left empty.
        return new SQLException("tenant not in server", "", ObErrorCode.OB_TENANT_NOT_IN_SERVER, null);
    }

    public static SQLException allocGetConnectionTimeoutException() {
        return new GetConnectionTimeoutException("get connection timeout");
    }

    public static SQLException allocServerTimeoutException() {
        return new CommunicationsException(null, 10000L, 15006L,
            new SocketTimeoutException("Communications link failure"));
    }
}
