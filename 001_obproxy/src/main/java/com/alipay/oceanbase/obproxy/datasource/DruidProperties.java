/*
 * Maps each supported pool setting name to the code that applies one string value to a
 * DruidDataSource, falling back to a fixed default when the value is blank. The factory walks
 * every constant in declaration order while building a pool, and the holder looks one up by name
 * to change a single setting on a live pool. Blank checks use StringUtils, so null, empty and
 * whitespace-only text all count as unset. Numeric values go through Integer.valueOf, which throws
 * NumberFormatException, a subclass of IllegalArgumentException, on non-numeric text.
 */
package com.alipay.oceanbase.obproxy.datasource;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.druid.pool.DruidDataSource;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public enum DruidProperties {

    name {
        public void setValue(DruidDataSource druid, String value) {
            druid.setName(value);
        }
    },

    /**
     * Rejects a blank URL with IllegalArgumentException before it reaches the pool; the factory
     * builds this value from the server address and database.
     */
    url {
        public void setValue(DruidDataSource druid, String value) {
            if (StringUtils.isBlank(value)) throw new IllegalArgumentException("url can't be blank");
            druid.setUrl(value);
        }
    },

    /**
     * Blank usernames are refused the same way; by this point the factory may already have
     * appended the tenant suffix.
     */
    username {
        public void setValue(DruidDataSource druid, String value) {
            if (StringUtils.isBlank(value)) throw new IllegalArgumentException("username can't be blank!");
            druid.setUsername(value);
        }
    },

    password {
        public void setValue(DruidDataSource druid, String value) {
            if (StringUtils.isBlank(value)) {
                // do nothing
            }
            druid.setPassword(value);
        }
    },

    connectionProperties {
        // A non-blank value is appended after the fixed driver options, so caller options follow
        // defaults such as the 5000 ms socket timeout and disabled server-side prepared
        // statements.
        public void setValue(DruidDataSource druid, String value) {
            if (StringUtils.isNotBlank(value)) {
                // connectionProperties是driver底层的, 不是druidDS的
                druid.setConnectionProperties("emulateUnsupportedPstmts=true;characterEncoding=UTF-8;useServerPrepStmts=" + false
                            + ";socketTimeout=5000;enableQueryTimeouts=false;" + ";" + value);
            } else {
                druid.setConnectionProperties("emulateUnsupportedPstmts=true;characterEncoding=UTF-8;useServerPrepStmts="
                            + false + ";socketTimeout=5000;enableQueryTimeouts=false;");
            }
        }
    },

    initialSize {
        public void setValue(DruidDataSource druid, String value) {
            // Blank leaves the pool's own initial size untouched; a non-numeric value is rewrapped
            // as IllegalStateException, so unlike the other numeric settings it does not match the
            // IllegalArgumentException catch in reloadDataSourceProperty.
            try {
                if (StringUtils.isNotBlank(value)) {
                    druid.setInitialSize(Integer.valueOf(value));
                }
            } catch (Exception e) {
                throw new IllegalStateException("initialSize must to be numeric", e);
            }
        }
    },

    minIdle {
        // Default is kept as a string so getDefaultValue can expose it and setValue can parse it
        // back; blank input gives 1.
        private final String defaultValue = String.valueOf(1);
        public void setValue(DruidDataSource druid, String value) {
            druid.setMinIdle((StringUtils.isBlank(value)) ? Integer.valueOf(defaultValue) : Integer.valueOf(value));
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    },

    maxActive {
        // Blank input gives 20 active connections, the same figure the factory would not see when
        // deriving initialSize, because that derivation reads only the raw maxActive entry.
        private final String defaultValue = String.valueOf(20);
        public void setValue(DruidDataSource druid, String value) {
            druid.setMaxActive((StringUtils.isBlank(value)) ? Integer.valueOf(defaultValue) : Integer.valueOf(value));
        }
        public String getDefaultValue() {
            return defaultValue;
        }
    },

    getConnectionTimeout {
        private final String defaultValue = String.valueOf(50);
        public void setValue(DruidDataSource druid, String value) {
            // This constant writes the pool's maxWait, using 50 when the value is blank.
            druid.setMaxWait(StringUtils.isBlank(value) ? Integer.valueOf(defaultValue) : Integer.valueOf(value));
        }
        public String getDefaultValue() {
            return defaultValue;
        }
    },

    testWhileIdle {
        public void setValue(DruidDataSource druid, String value) {
            // Blank enables the idle check; otherwise Boolean.valueOf yields true only for "true"
            // in any case, so "yes" or "1" turn it off.
            druid.setTestWhileIdle((StringUtils.isBlank(value)) ? true : Boolean.valueOf(value));
        }
    },

    testOnBorrow {
        public void setValue(DruidDataSource druid, String value) {
            druid.setTestOnBorrow((StringUtils.isBlank(value)) ? false :Boolean.valueOf(value));
        }
    },

    testOnReturn {
        public void setValue(DruidDataSource druid, String value) {
            druid.setTestOnReturn((StringUtils.isBlank(value)) ? false : Boolean.valueOf(value));
        }
    },

    timeBetweenEvictionRunsMillis {
        public void setValue(DruidDataSource druid, String value) {
            // Blank gives 60000 ms, one eviction run per minute.
            druid.setTimeBetweenEvictionRunsMillis((StringUtils.isBlank(value)) ? 60000 : Integer.valueOf(value));
        }
    },

    minEvictableIdleTimeMillis {
        public void setValue(DruidDataSource druid, String value) {
            // Blank gives 30 * 60 * 1000 = 1,800,000 ms, so idle connections become evictable
            // after 30 minutes.
            druid.setMinEvictableIdleTimeMillis((StringUtils.isBlank(value)) ? 30 * 60 * 1000 : Integer.valueOf(value));
        }
    },

    maxEvictableIdleTimeMillis {
        public void setValue(DruidDataSource druid, String value) {
            // Blank gives 7 * 60 * 60 * 1000 = 25,200,000 ms (7 hours), which still fits in an
            // int.
            druid.setMaxEvictableIdleTimeMillis((StringUtils.isBlank(value)) ? 7 * 60 * 60 * 1000 : Integer
                .valueOf(value));
        }
    },

    queryTimeout {
        public void setValue(DruidDataSource druid, String value) {
            // Blank gives 0 for the query timeout.
            druid.setQueryTimeout((StringUtils.isBlank(value)) ? 0 : Integer.valueOf(value));
        }
    },

    validationQueryTimeout {
        public void setValue(DruidDataSource druid, String value) {
            // Blank gives -1 for the validation query timeout.
            druid.setValidationQueryTimeout((StringUtils.isBlank(value)) ? -1 : Integer.valueOf(value));
        }
    },

    validationQuery {
        public void setValue(DruidDataSource druid, String value) {
            druid.setValidationQuery("select 0");
        }
    },

    sharePreparedStatements {
        public void setValue(DruidDataSource druid, String value) {
            // Blank turns prepared statement sharing on.
            druid.setSharePreparedStatements((StringUtils.isBlank(value)) ? true : Boolean.valueOf(value));
        }
    },

    maxPoolPreparedStatementPerConnectionSize {
        public void setValue(DruidDataSource druid, String value) {
            // This constant writes maxOpenPreparedStatements, 0 when blank.
            druid.setMaxOpenPreparedStatements((StringUtils.isBlank(value)) ? 0 : Integer.valueOf(value));
        }
    },

    connectionInitSqls {
        public void setValue(DruidDataSource druid, String value) {
            // Null leaves the pool's init SQL list untouched; otherwise the text is split on the
            // globally configured separator character and every piece becomes one statement run on
            // each new connection.
            if (null != value) {
                String[] t = value.split(String.valueOf(ObGlobalConfig.getInstance().getInitSqlsSeparatorChar()));
                ArrayList<String> sqls = new ArrayList<String>();
                for (String i : t) {
                    sqls.add(i);
                }
                druid.setConnectionInitSqls(sqls);
            }
        }
    },

    breakAfterAcquireFailure {
        // Default is returned through getDefaultValue so setValue and callers agree on true.
        public String getDefaultValue() {
            return String.valueOf(true);
        }
        public void setValue(DruidDataSource druid, String value) {
            druid.setBreakAfterAcquireFailure((StringUtils.isBlank(value))
                    ? Boolean.valueOf(getDefaultValue())
                    : Boolean.valueOf(value));
        }
    },

    connectionErrorRetryAttempts {
        // Blank gives 2 retry attempts after a connection error.
        public String getDefaultValue() {
            return String.valueOf(2);
        }
        public void setValue(DruidDataSource druid, String value) {
            druid.setConnectionErrorRetryAttempts((StringUtils.isBlank(value))
                    ? Integer.valueOf(getDefaultValue()) : Integer.valueOf(value));
        }
    },

    logAbandoned {
        public String getDefaultValue() {
            return String.valueOf(true);
        }
        public void setValue(DruidDataSource druid, String value) {
            // Blank turns abandoned-connection logging on.
            druid.setLogAbandoned((StringUtils.isBlank(value)) ? Boolean.valueOf(getDefaultValue())
                    : Boolean.valueOf(value));
        }
    },

    removeAbandoned {
        public String getDefaultValue() {
            return String.valueOf(false);
        }
        public void setValue(DruidDataSource druid, String value) {
            // Blank leaves removal of abandoned connections off.
            druid.setRemoveAbandoned((StringUtils.isBlank(value)) ? Boolean.valueOf(getDefaultValue())
                    : Boolean.valueOf(value));
        }
    };

    /**
     * Each constant applies its own parsing and default; callers pass null or blank to request the
     * default.
     */
    public abstract void setValue(DruidDataSource druid, String value);

    /**
     * Constants that do not override this report an empty default even when setValue substitutes a
     * fixed value.
     */
    public String getDefaultValue() {
        return "";
    }
}
