/*
 * Holder that reports invalid, returns null for its data source and ignores destroy.
 */
package com.alipay.oceanbase.obproxy.datasource;

import javax.sql.DataSource;

public class ObFakeServerDataSourceHolder extends ObServerDataSourceHolder
{

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public DataSource getDataSource() {
        return null;
    }

    @Override
    public void destroy() {
        // do nothing
    }

}
