package com.alipay.oceanbase.obproxy.druid.pool;

/**
 * Stand-in for the vendor-modified druid's DruidConnectionHolder as 001 reads it through
 * DruidPooledConnection.getConnectionHolder(): stock druid's holder (relocated in deps/) seen
 * from the DruidDataSource stand-in that lent the connection.
 */
public class DruidConnectionHolder {

    private final DruidDataSource                                                     dataSource;
    private final com.alipay.oceanbase.obproxy.druid.stock.pool.DruidConnectionHolder holder;

    DruidConnectionHolder(DruidDataSource dataSource,
                          com.alipay.oceanbase.obproxy.druid.stock.pool.DruidConnectionHolder holder) {
        this.dataSource = dataSource;
        this.holder = holder;
    }

    public DruidDataSource getDataSource() {
        return dataSource;
    }

    /** How often the pool has lent this physical connection: 1 for a new one. */
    public long getUseCount() {
        return holder.getUseCount();
    }

    public boolean isUnderlyingReadOnly() {
        return holder.isUnderlyingReadOnly();
    }

    public boolean isUnderlyingAutoCommit() {
        return holder.isUnderlyingAutoCommit();
    }

    @Override
    public String toString() {
        return holder.toString();
    }
}
