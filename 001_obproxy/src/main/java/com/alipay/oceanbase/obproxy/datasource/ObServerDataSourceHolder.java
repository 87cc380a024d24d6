/*
 * Base wrapper pairing one server address and its property map with a pool that subclasses supply
 * through getDataSource and release through destroy. Both constructors stamp the creation time;
 * isValid reports true unless overridden. reloadDataSourceProps only swaps the stored map, while
 * reloadDataSourceProperty pushes one named value into the live pool.
 */
package com.alipay.oceanbase.obproxy.datasource;

import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.druid.pool.DruidDataSource;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.util.Map;

import javax.sql.DataSource;

public abstract class ObServerDataSourceHolder {

    private static final Log logger  = LogFactory.getLog("commonLogger");

    private long             createTime;
    protected ObServerAddr   server;
    protected Map<String, String> props;

    public ObServerDataSourceHolder(ObServerAddr server, Map<String, String> props) {
        this.createTime = TimeUtils.getCurrentTimeMs();
        this.server = server;
        this.props = props;
    }

    public ObServerDataSourceHolder() {
        this.createTime = TimeUtils.getCurrentTimeMs();
    }

    public boolean isValid() {
        return true;
    }

    // do nothing
    public void audit(double avgTime) {
    }

    public ObServerAddr getServer() {
        return server;
    }

    public Map<String, String> getProps() {
        return props;
    }

    public void reloadDataSourceProps(Map<String, String> props) {
        this.props = props;
    }

    /**
     * An unknown name matches no constant and returns silently; the cast needs getDataSource to
     * return a DruidDataSource, as factory-built holders do. A non-numeric number throws
     * NumberFormatException, caught here as IllegalArgumentException, logged and rethrown.
     */
    public void reloadDataSourceProperty(String name, String value) throws UnsupportedOperationException,
                                                                   IllegalArgumentException {
        for (DruidProperties prop : DruidProperties.values()) {
            if (prop.name().equals(name)) {
                try {
                    prop.setValue((DruidDataSource) getDataSource(), value);
                } catch (UnsupportedOperationException e) {
                    logger.warn("property dose not support changed if it has already been set, name=" + prop.name(), e);
                    throw e;
                } catch (IllegalArgumentException e) {
                    logger.warn("invalid value for property, property=" + prop.name() + ", value=" + value, e);
                    throw e;
                }
                break;
            }
        }
    }

    abstract public DataSource getDataSource();

    abstract public void destroy();

    public long getCreateTime() {
        return createTime;
    }

}
