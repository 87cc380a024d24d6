/*
 * Group data source whose connections come from the parent class but are marked as inner
 * connections and counted under GET_PROXYRO_GROUP_CONNECTION each time one is handed out.
 * createClusterResource is overridden to do nothing, and rsUrl is only stored for callers to read
 * back.
 */
package com.alipay.oceanbase.obproxy.datasource;

import com.alipay.oceanbase.obproxy.connection.ObGroupConnection;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;

import java.sql.Connection;
import java.sql.SQLException;

public class ObProxyroDataSource extends ObGroupDataSource {

    private String rsUrl = "";

    @Override
    public void init() throws SQLException {
        super.init();
    }

    protected void createClusterResource() {
    }

    public String getRsUrl() {
        return rsUrl;
    }

    public void setRsUrl(String rsUrl) {
        this.rsUrl = rsUrl;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // The cast requires the parent to return an ObGroupConnection.
        ObGroupConnection conn = (ObGroupConnection)super.getConnection();
        conn.setInnerConnection(true);
        ObStatProcessor.getInstance().incrementCount(PerfStateName.GET_PROXYRO_GROUP_CONNECTION);
        return conn;
    }
}
