package com.alipay.oceanbase.obproxy.datasource;

import com.alipay.oceanbase.obproxy.config.ObConfigProcessor;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.connection.ObGroupConnection;
import com.alipay.oceanbase.obproxy.data.ObReadConsistencyEnum;
import com.alipay.oceanbase.obproxy.druid.pool.GetConnectionTimeoutException;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.exception.ConnectionPropertiesNotSupportedException;
import com.alipay.oceanbase.obproxy.exception.UninitializedException;
import com.alipay.oceanbase.obproxy.resource.ObClusterResourcePool;
import com.alipay.oceanbase.obproxy.route.ObRouteMode;
import com.alipay.oceanbase.obproxy.route.ObRouteStrategyEnum;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.CommonUtils;
import com.alipay.oceanbase.obproxy.util.GitRepositoryState;
import com.alipay.oceanbase.obproxy.util.ObAppPropertyInfo;
import com.alipay.oceanbase.obproxy.util.SecureIdentityLoginModule;
import com.alipay.oceanbase.obproxy.util.StringParser;
import com.alipay.oceanbase.obproxy.util.TimeUtils;
import com.alipay.oceanbase.obproxy.util.log.CommonLoggerComponent;
import com.alipay.oceanbase.obproxy.util.log.ObLoggerTypeEnum;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

public class ObGroupDataSource implements DataSource {

    /**
     * Static logger named commonLogger, shared by every instance; the static setters further down
     * also log through it before changing global state.
     */
    private static final Log                logger                                 = LogFactory
                                                                                       .getLog("commonLogger");
    /**
     * Stored and returned only by the DataSource log-writer accessors.
     */
    private PrintWriter                     out                                    = null;
    private int                             seconds                                = 0;
    /**
     * Set to true by the compareAndSet in init before the inventory is built, and set back to
     * false by destroy. Setters read it to decide whether a value must also be pushed into the
     * live inventory, and the compareAndSet lets only one of several concurrent init calls run the
     * setup block.
     */
    private AtomicBoolean                   inited                                 = new AtomicBoolean(
                                                                                       false);
    /**
     * Set only after the whole init setup block has returned. checkInitialized requires both
     * flags, so a datasource whose setup is still running or has thrown is refused by
     * getConnection even though inited may already be true.
     */
    private AtomicBoolean                   initSuccess                            = new AtomicBoolean(
                                                                                       false);
    /**
     * String settings collected by the setters and checked at init. setDataSourceProperties and
     * reloadDataSourceProperties replace this reference with the caller's map, so later setters,
     * init and destroy then read and change that map object.
     */
    private Map<String, String>             groupDatasourceProps                   = new HashMap<String, String>();

    /**
     * Holds read consistency, route policy, route mode and the LDC flag set directly by the
     * setters, receives the property map at init, and owns the group connection counter that
     * getConnection and getActiveConnectionCount use.
     */
    private ObServerDataSourceInventory     inventory                              = new ObServerDataSourceInventory();
    /**
     * Last value given to setUrl; setParamURL stores its whole parameter URL here, and init writes
     * it into its success log.
     */
    private String                          url                                    = "";
    /**
     * Tells checkAndHandleProperties to decode the stored password before use. It is cleared after
     * a successful decode and by destroy, so a decoded value is not decoded a second time.
     */
    private boolean                         isPasswdEncrypted                      = false;
    /**
     * Maps a property name to the value that is refused for it. A property counts as refused only
     * when its value equals this entry ignoring case, so the same key set to any other value
     * passes through unchanged.
     */
    private static Map<String, String>      illegalConnProps                       = new HashMap<String, String>();

    /**
     * When true, checkAndHandleProperties calls checkAndResetTimeoutConifg to align socketTimeout
     * with ob_query_timeout; false leaves both exactly as configured.
     */
    private boolean                         enableCheckTimeoutConfig               = true;

    private static Pattern                  obSessionQueryTimeoutPattern           = Pattern
                                                                                       .compile(
                                                                                           "set\\s*(@@|@@session.|session\\s*|\\s*)ob_query_timeout\\s*=\\s*\\d*",
                                                                                           Pattern.CASE_INSENSITIVE);

    /**
     * Matches a whole init statement that sets the query timeout globally, such as set global
     * ob_query_timeout = 10000000; one match anywhere makes the rewritten timeout statement use
     * the global form.
     */
    private static Pattern                  obGlobalQueryTimeoutPattern            = Pattern
                                                                                       .compile(
                                                                                           "set\\s*(global\\s*|@@global.)ob_query_timeout\\s*=\\s*\\d*",
                                                                                           Pattern.CASE_INSENSITIVE);

    /**
     * Matches one trimmed socketTimeout=N entry of the semicolon-separated connection properties,
     * ignoring case.
     */
    private static Pattern                  socketTimeoutPattern                   = Pattern
                                                                                       .compile(
                                                                                           "socketTimeout\\s*=\\s*\\d*",
                                                                                           Pattern.CASE_INSENSITIVE);

    static {
        // Creates the configuration processor singleton when this class loads, before any setter
        // on any instance can run.
        ObConfigProcessor.getInstance();
        String logHome = System.getProperty("obproxy.log.home");
        // The obproxy.log.home system property falls back to the user's home directory only when
        // it is missing or empty; a value set earlier by the application is kept.
        if (null == logHome || logHome.isEmpty()) {
            System.setProperty("obproxy.log.home", System.getProperty("user.home"));
        }

        // Each entry here is refused only when its value is true, ignoring case;
        // handleConnectionProperties either throws for it or drops it, depending on its check
        // flag.
        illegalConnProps.put("logSlowQueries", "true");
        illegalConnProps.put("autoReconnect", "true");
        illegalConnProps.put("autoReconnectForPools", "true");
        illegalConnProps.put("cachePrepStmts", "true");
    }

    public void setUrl(String url) {
        // The same value is also kept under ObRootServiceInfoUrl, the key that
        // checkAndHandleProperties requires and createClusterResource passes to the cluster
        // resource pool.
        this.url = url;
        groupDatasourceProps.put("ObRootServiceInfoUrl", url);
    }

    public void setClustername(String clustername) {
        // The name is trimmed before it is stored; a null argument throws NullPointerException
        // from trim.
        groupDatasourceProps.put("clustername", clustername.trim());
    }

    /**
     * <pre>
     * accepted formats:
     *      user@tenant#cluster
     *      cluster{sep}tenant{sep}user, where {sep} is one of the configured username separators
     * </pre>
     *
     * @param username
     * @throws IllegalArgumentException
     */
    public void setFullUsername(String username) throws IllegalArgumentException {
        // Blank input, null included, is refused before any parsing takes place.
        if (StringUtils.isBlank(username)) {
            throw new IllegalArgumentException("full username is empty, full username=" + username);
        }

        // Input with neither '@' nor '#' is parsed with the configured separators; any other input
        // must follow user@tenant#cluster. Example: app@t1#c1 contains '@' and takes the standard
        // path, while a name with only configured separator characters takes the other path.
        boolean isPlain = (-1 == username.indexOf('@')) && (-1 == username.indexOf('#'));
        if (isPlain) {
            parseNonStandardFullUsername(username);
        } else {
            parseStandardFullUsername(username);
        }
    }

    /**
     * Splits at the first '@' and the first '#', which must appear in that order, so any later '@'
     * or '#' stays inside the tenant or the cluster part. Example: app@t1#c1 gives utIndex 3 and
     * tcIndex 6, hence user app, tenant t1 and cluster c1; a#b@c is refused because '#' comes
     * before '@'.
     */
    private void parseStandardFullUsername(String username) {
        int utIndex = -1;
        int tcIndex = -1;
        utIndex = username.indexOf('@');
        tcIndex = username.indexOf('#');
        if ((-1 == utIndex) || (-1 == tcIndex) || (utIndex >= tcIndex)) {
            throw new IllegalArgumentException("invalid full username, username=" + username);
        }

        String user = username.substring(0, utIndex);
        String tenant = username.substring(utIndex + 1, tcIndex);
        String cluster = username.substring(tcIndex + 1);
        handleFullUsername(user, tenant, cluster, username);
    }

    /**
     * Tries each configured separator in order and stops at the first one that occurs at least
     * twice. Its first occurrence ends the cluster and its last occurrence begins the user, so the
     * tenant in between may itself contain that character.
     */
    private void parseNonStandardFullUsername(String username) {
        String userSeparators = ObGlobalConfig.getInstance().getUserameSeparators();
        if (StringUtils.isBlank(userSeparators)) {
            throw new IllegalArgumentException(
                "non standard username separators has not been set, full username=" + username);
        }

        // The configured text is split on ';' and only the first character of each piece is used
        // as a separator.
        String[] separators = userSeparators.split(";");
        char separatorChar = 0;
        int ctIndex = -1;
        int tuIndex = -1;
        for (String separator : separators) {
            separatorChar = separator.charAt(0);
            ctIndex = username.indexOf(separatorChar);
            tuIndex = username.lastIndexOf(separatorChar);
            // The first and last index differ only when the character occurs two or more times;
            // otherwise the loop moves on, and after the loop the indexes are those of the last
            // separator tried.
            if (ctIndex != tuIndex) {
                break;
            }
        }

        // Reached when no separator occurred at least twice. Example with ':' configured:
        // c1:t1:app gives ctIndex 2 and tuIndex 5, hence cluster c1, tenant t1 and user app, while
        // c1:app has only one ':' and is refused.
        if (-1 == ctIndex || -1 == tuIndex || ctIndex == tuIndex) {
            throw new IllegalArgumentException("invalid full username, username=" + username
                                               + ", userSeparators=" + userSeparators);
        }

        String cluster = username.substring(0, ctIndex);
        String tenant = username.substring(ctIndex + 1, tuIndex);
        String user = username.substring(tuIndex + 1);
        handleFullUsername(user, tenant, cluster, username);
    }

    private void handleFullUsername(String user, String tenant, String cluster, String username) {
        // All three parts are checked before any of them is stored, so a refused name leaves the
        // previously set user, tenant and cluster untouched; the setters below then trim each
        // part.
        if (StringUtils.isBlank(user)) {
            throw new IllegalArgumentException("user has not been set, username=" + username);
        }

        if (StringUtils.isBlank(tenant)) {
            throw new IllegalArgumentException("tenant has not been set, username=" + username);
        }

        if (StringUtils.isBlank(cluster)) {
            throw new IllegalArgumentException("cluster has not been set, username=" + username);
        }

        setUsername(user);
        setTenantname(tenant);
        setClustername(cluster);
    }

    public void setParamURL(String url) throws IllegalArgumentException {
        // Reads settings from the query part of the URL, applying each one to the map, the
        // inventory or the global config as it is met, and stores the whole URL only after a
        // database has been found.
        if (StringUtils.isBlank(url)) {
            throw new IllegalArgumentException("zdal url is empty, url=" + url);
        }

        int paramIndex = url.indexOf('?');
        // The URL needs a '?' followed by at least one character. Example: a URL ending in
        // ?database=db1 passes, while one ending in '?' or without '?' is refused.
        if ((-1 == paramIndex) || (paramIndex + 1 == url.length())) {
            throw new IllegalArgumentException(
                "invalid zdal url, parameters are not set. url=" + url);
        }

        // Parameters are split on '&' and each of them on '='. A value that itself contains '='
        // gives more than two pieces and is refused, and database= with nothing after it also
        // fails because split drops the trailing empty piece. Keys not listed below are ignored.
        String[] params = url.substring(paramIndex + 1).split("&");
        String db = null;
        for (String param : params) {
            String[] kv = param.split("=");

            if (2 != kv.length) {
                throw new IllegalArgumentException("invalid parameter format. url=" + url);
            }

            // Key names are compared ignoring case; the database value is only remembered here and
            // applied after the loop.
            if ("database".equalsIgnoreCase(kv[0])) {
                db = kv[1];
                logger.info("will set database=" + kv[1]);
            } else if ("read_consistency".equalsIgnoreCase(kv[0])) {
                // The text is mapped by ObReadConsistencyEnum; only FROZEN is refused here, and if
                // the mapping yields INVALID, init adds no read-consistency statement.
                inventory.setReadConsistencyEnum(ObReadConsistencyEnum.getObReadConsistencyEnum(kv[1]));
                if (ObReadConsistencyEnum.FROZEN == inventory.getReadConsistencyEnum()) {
                    throw new IllegalArgumentException("frozen read_consistency is not supported. url=" + url);
                }
                logger.info("will set readConsistency=" + kv[1]);
            } else if ("enable_ldc".equalsIgnoreCase(kv[0])) {
                // The value is checked first because Boolean.parseBoolean turns any text other
                // than true into false without an error.
                if (!CommonUtils.checkBoolParam(kv[1])) {
                    throw new IllegalArgumentException(
                        "value of enable_ldc only support true or false. current=" + kv[1]);
                }

                setEnableLDC(Boolean.parseBoolean(kv[1]));
                logger.info("will set enable_ldc=" + kv[1]);
            } else if ("route_policy".equalsIgnoreCase(kv[0])) {
                // A policy name that maps to INVALID is refused; any other policy later becomes a
                // SET @@ob_route_policy statement in the init SQL.
                ObRouteStrategyEnum routePolicy = ObRouteStrategyEnum.getStrategyByName(kv[1]);
                inventory.setRoutePolicyEnum(routePolicy);
                if (ObRouteStrategyEnum.INVALID == inventory.getRoutePolicyEnum()) {
                    throw new IllegalArgumentException(
                        "invalid route_policy["+kv[1]+"] only support true or false");
                }
                logger.info("will set routePolicy=" + kv[1]);
            } else if ("maxActive".equalsIgnoreCase(kv[0])) {
                // After checkLongParam accepts the text, Integer.parseInt still throws
                // NumberFormatException for a value outside the int range; the same holds for the
                // numeric keys below.
                if(!CommonUtils.checkLongParam(kv[1])){
                    throw new IllegalArgumentException("value of maxActive only support number. current=" + kv[1]);
                }
                // setMaxActive and setGetConnectionTimeout also reload the inventory when this
                // runs after init, whereas setMaxWait only updates the map.
                setMaxActive(Integer.parseInt(kv[1]));
            } else if ("totalMaxActive".equalsIgnoreCase(kv[0])) {
                if(!CommonUtils.checkLongParam(kv[1])){
                    throw new IllegalArgumentException("value of totalMaxActive only support number. current=" + kv[1]);
                }
                setTotalMaxActive(Integer.parseInt(kv[1]));
            } else if ("maxWait".equalsIgnoreCase(kv[0])) {
                if(!CommonUtils.checkLongParam(kv[1])){
                    throw new IllegalArgumentException("value of maxWait only support number. current=" + kv[1]);
                }
                setMaxWait(Integer.parseInt(kv[1]));
            } else if ("getConnectionTimeout".equalsIgnoreCase(kv[0])) {
                if(!CommonUtils.checkLongParam(kv[1])){
                    throw new IllegalArgumentException("value of getConnectionTimeout only support number. current=" + kv[1]);
                }
                setGetConnectionTimeout(Integer.parseInt(kv[1]));
            } else if ("enableCheckTotalMaxActive".equalsIgnoreCase(kv[0])) {
                if(!CommonUtils.checkBoolParam(kv[1])){
                    throw new IllegalArgumentException("value of enableCheckTotalMaxActive only support boolean. current=" + kv[1]);
                }
                // This flag goes to the global config singleton, so it applies to every datasource
                // in the process and not only to this one.
                setEnableCheckTotalMaxActive(Boolean.valueOf(kv[1]));
            }

        }

        // database is required. Because it is checked only after the loop, a failure here leaves
        // the effects of the earlier parameters in place while no URL is stored.
        if (StringUtils.isBlank(db)) {
            throw new IllegalArgumentException("database is empty. url=" + url);
        } else {
            setDatabase(db);
        }
        
        // The full parameter URL, query string included, becomes the ObRootServiceInfoUrl value.
        setUrl(url);
    }

    public void setUsername(String username) {
        // The value is trimmed before storing; a null argument throws NullPointerException from
        // trim.
        groupDatasourceProps.put("username", username.trim());
    }

    /**
     * The encryption flag follows the last password setter until init decodes the password.
     * setPasswdEncrypted can change it
     * without touching the value.
     */
    public void setPassword(String password) {
        // The value is stored untrimmed. A null password is kept as a null entry, which
        // checkAndHandleProperties refuses, whereas never calling a password setter gives an empty
        // password at init.
        isPasswdEncrypted = false;
        groupDatasourceProps.put("password", password);
    }

    public void setEncryptedPassword(String encryptedPassword) {
        // Stored as given; checkAndHandleProperties decodes it at init and replaces the map entry
        // with the decoded text.
        isPasswdEncrypted = true;
        groupDatasourceProps.put("password", encryptedPassword);
    }

    public void setPasswdEncrypted(boolean passwdEncrypted) {
        isPasswdEncrypted = passwdEncrypted;
    }

    public void setWeakRead() throws UnsupportedOperationException {
        // Before init the consistency can be changed freely. After init the call is accepted only
        // as a no-op when WEAK is already in force, because the consistency was written into the
        // init statements when the datasource was set up.
        if (!inited.get()) {
            inventory.setReadConsistencyEnum(ObReadConsistencyEnum.WEAK);
            logger.info("will set read consistency weak");
        } else {
            if (ObReadConsistencyEnum.WEAK != inventory.getReadConsistencyEnum()) {
                throw new UnsupportedOperationException(
                    "setWeakRead is unsupported after datasource has been inited, current read_consistency="
                            + inventory.getReadConsistencyEnum().getName());
            }
        }
    }

    public void setStrongRead() throws UnsupportedOperationException {
        // Same rules as setWeakRead, for STRONG.
        if (!inited.get()) {
            inventory.setReadConsistencyEnum(ObReadConsistencyEnum.STRONG);
            logger.info("will set read consistency strong");
        } else {
            if (ObReadConsistencyEnum.STRONG != inventory.getReadConsistencyEnum()) {
                throw new UnsupportedOperationException(
                    "setStrongRead is unsupported after datasource has been inited, current read_consistency="
                            + inventory.getReadConsistencyEnum().getName());
            }
        }
    }

    public void setRoutePolicy(ObRouteStrategyEnum routePolicy) throws UnsupportedOperationException {
        // checkAndHandleProperties builds the route-policy init statement from this value, so a
        // call made after init does not change that statement. A null argument is stored before
        // routePolicy.name throws NullPointerException.
        inventory.setRoutePolicyEnum(routePolicy);
        logger.info("user set route policy=" + routePolicy.name);
    }

    public void setTenantname(String tenantName) {
        groupDatasourceProps.put("tenantname", tenantName.trim());
    }

    public void setDatabase(String database) {
        groupDatasourceProps.put("database", database.trim());
    }

    public void setCommonLogLevel(String level) {
        // The four log-level keys are only stored in the map; handleConnectionProperties sets all
        // four at once from an obConnectorLogLevel property.
        groupDatasourceProps.put("commonLogLevel", level);
    }

    public void setTaskLogLevel(String level) {
        groupDatasourceProps.put("taskLogLevel", level);
    }

    public void setStatLogLevel(String level) {
        groupDatasourceProps.put("statisticsLogLevel", level);
    }

    public void setDsStatusLogLevel(String level) {
        groupDatasourceProps.put("dsStatusLogLevel", level);
    }

    public void setDataSourceProperties(Map<String, String> properties) {
        // Replaces the map instead of merging, discarding keys such as username or password
        // written by earlier setters; later setters, init and destroy then change the map that was
        // passed in.
        this.groupDatasourceProps = properties;
    }

    public void setConnectionInitSqls(Collection<? extends Object> initSqls) {
        // Joins the non-blank entries with the global separator character and leaves a separator
        // after the last one. Example with ';' as separator: set a=1, null and set b=2 become set
        // a=1;set b=2; . A null or empty collection keeps any earlier value, while a collection
        // holding only blanks stores an empty string.
        if (initSqls != null && initSqls.size() > 0) {
            StringBuilder strBuilder = new StringBuilder();
            for (Object o : initSqls) {
                if (o == null || StringUtils.isBlank(o.toString())) {
                    continue;
                }

                strBuilder.append(o.toString()).append(
                    ObGlobalConfig.getInstance().getInitSqlsSeparatorChar());
            }
            groupDatasourceProps.put("connectionInitSqls", strBuilder.toString());
        }
    }

    public void setInitialSize(int initialSize) {
        // Only stored, with no inited check, so a change after init does not reach the inventory;
        // the bounds against maxActive are checked by checkAndHandleProperties.
        logger.info("setInitialSize = " + initialSize);
        groupDatasourceProps.put("initialSize", String.valueOf(initialSize));
    }

    public void setMaxWait(int maxWaitMs) throws UnsupportedOperationException,
                                         IllegalArgumentException {
        // Only stored in the map, even after init; an unset value becomes 2000 in
        // checkAndHandleProperties.
        logger.info("setMaxWait = " + maxWaitMs + "ms");
        groupDatasourceProps.put("maxWait", String.valueOf(maxWaitMs));
    }

    public void setGetConnectionTimeout(int timeoutMs) {
        logger.info("setGetConnectionTimeout = " + timeoutMs + "ms");

        // After init the new timeout is also passed to the inventory's reloadDataSourceProperty,
        // so no new init is needed for it.
        groupDatasourceProps.put("getConnectionTimeout", String.valueOf(timeoutMs));
        if (inited.get()) {
            inventory.reloadDataSourceProperty("getConnectionTimeout",
                String.valueOf(timeoutMs));
        }
    }

    public void setMaxActive(int maxActive) throws UnsupportedOperationException,
                                           IllegalArgumentException {
        // The pool-size and eviction setters from here on share one pattern: record the value for
        // a later init and, if already inited, hand the same key and value to the inventory to
        // reload.
        logger.info("setMaxActive = " + maxActive);
        groupDatasourceProps.put("maxActive", String.valueOf(maxActive));
        if (inited.get()) {
            inventory.reloadDataSourceProperty("maxActive", String.valueOf(maxActive));
        }
    }

    public void setTotalMaxActive(int totalMaxActive) throws UnsupportedOperationException,
                                                     IllegalArgumentException {
        // totalMaxActive bounds the group connection counter in getConnection;
        // checkAndHandleProperties refuses a value below maxActive, but a value reloaded here
        // after init is not compared with maxActive.
        logger.info("setTotalMaxActive = " + totalMaxActive);
        groupDatasourceProps.put("totalMaxActive", String.valueOf(totalMaxActive));
        if (inited.get()) {
            inventory.reloadDataSourceProperty("totalMaxActive",
                String.valueOf(totalMaxActive));
        }
    }

    public void setMinIdle(int minIdle) throws SQLException, UnsupportedOperationException,
                                       IllegalArgumentException {
        logger.info("setMinIdle = " + minIdle);
        // The range from 0 up to maxActive is enforced only by checkAndHandleProperties at init,
        // not by this setter or the reload.
        groupDatasourceProps.put("minIdle", String.valueOf(minIdle));
        if (inited.get()) {
            inventory.reloadDataSourceProperty("minIdle", String.valueOf(minIdle));
        }
    }

    public void setMinEvictableIdleTimeMillis(int millis) throws SQLException,
                                                         UnsupportedOperationException,
                                                         IllegalArgumentException {
        logger.info("setMinEvictableIdleTimeMillis = " + millis);
        groupDatasourceProps.put("minEvictableIdleTimeMillis",
            String.valueOf(millis));
        if (inited.get()) {
            inventory.reloadDataSourceProperty("minEvictableIdleTimeMillis",
                String.valueOf(millis));
        }
    }

    public void setMaxEvictableIdleTimeMillis(int millis) throws SQLException,
                                                         UnsupportedOperationException,
                                                         IllegalArgumentException {
        logger.info("setMaxEvictableIdleTimeMillis = " + millis);
        groupDatasourceProps.put("maxEvictableIdleTimeMillis",
            String.valueOf(millis));
        if (inited.get()) {
            inventory.reloadDataSourceProperty("maxEvictableIdleTimeMillis",
                String.valueOf(millis));
        }
    }

    /**
     * Every setGlobal method writes the process-wide ObGlobalConfig singleton, so it affects all
     * datasources in the process whichever instance it is called on and whatever its init state;
     * durations are handed over with the TimeUnit given.
     */
    public void setGlobalServerRefreshInterval(long intervalMs) {
        logger.info("setGlobalServerRefreshInterval = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setServerStateRefreshInterval(intervalMs,
            TimeUnit.MILLISECONDS);
    }

    public void setGlobalCongestionEnable(boolean enable) {
        logger.info("setGlobalCongestionEnable = " + enable);
        ObGlobalConfig.getInstance().setCongestionEnabled(enable);
    }

    /**
     * this method will discarded, please use setGlobalAppIDCInfo instead of it
     *
     * @deprecated
     */
    @Deprecated
    public static void setAppIDCInfo(String appIDCInfo) {
        logger.info("setGlobalAppIDCInfo = " + appIDCInfo);
        ObGlobalConfig.getInstance().setAppIDCInfo(appIDCInfo);
    }

    /**
     * Static, so it can be called before any datasource exists; it writes the same global value as
     * the deprecated setAppIDCInfo.
     */
    public static void setGlobalAppIDCInfo(String appIDCInfo) {
        logger.info("setGlobalAppIDCInfo = " + appIDCInfo);
        ObGlobalConfig.getInstance().setAppIDCInfo(appIDCInfo);
    }

    public void setGlobalLDCEnable(boolean enable) {
        logger.info("setGlobalLDCEnable = " + enable);
        ObGlobalConfig.getInstance().setEnableLDC(enable);
    }

    public void setGlobalEnableCheckClusterName(boolean enable) {
        logger.info("setGlobalEnableCheckClusterName = " + enable);
        ObGlobalConfig.getInstance().setEnableCheckClusterName(enable);
    }

    public void setGlobalCongestionFailWindow(long intervalMs) {
        logger.info("setGlobalCongestionFailWindow = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setCongestionFailWindow(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setGlobalCongestionFailThreshold(long threshold) {
        logger.info("setGlobalCongestionFailThreshold = " + threshold);
        ObGlobalConfig.getInstance().setCongestionFailureThreshold(threshold);
    }

    public void setGlobalMaxRetryCount(long count) {
        logger.info("setGlobalMaxRetryCount = " + count);
        ObGlobalConfig.getInstance().setMaxRetryCount(count);
    }

    public void setGlobalMaxHoldSetSessionStmtCount(long count) {
        logger.info("setGlobalMaxHoldSetSessionStmtCount = " + count);
        ObGlobalConfig.getInstance().setMaxHoldSetSessionStmtCount(count);
    }
    
    public void setGlobalProxyroMaxActive(long count) {
        logger.info("setGlobalProxyroMaxActive = " + count);
        ObGlobalConfig.getInstance().setProxyroMaxActive(count);
    }
    
    public void setGlobalProxyroMaxWait(long intervalMs) {
        logger.info("setGlobalProxyroMaxWait = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setProxyroMaxWait(intervalMs, TimeUnit.MILLISECONDS);
    }
    
    public void setGlobalProxyroGetConnectionTimeout(long intervalMs) {
        logger.info("setGlobalProxyroGetConnectionTimeout = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setProxyroGetConnectionTimeout(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setGlobalCongestionRetryInterval(long intervalMs) {
        logger.info("setGlobalCongestionRetryInterval = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setCongestionRetryInterval(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setGlobalCongestionMinKeepInterval(long intervalMs) {
        logger.info("setGlobalCongestionMinKeepInterval = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setMinKeepCongestionInterval(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setGlobalSlowQueryThresholdUs(long thresholdUs) {
        logger.info("setGlobalSlowQueryThreshold = " + thresholdUs + "us");
        // The threshold is given in microseconds here, while getConnection reads it back in
        // milliseconds to decide whether a slow getConnection is logged.
        ObGlobalConfig.getInstance().setSlowQueryThreshold(thresholdUs, TimeUnit.MICROSECONDS);
    }

    public void setGlobalSlowPrepareThresholdUs(long thresholdUs) {
        logger.info("setGlobalSlowPrepareThresholdUs = " + thresholdUs + "us");
        ObGlobalConfig.getInstance().setSlowPrepareThreshold(thresholdUs,
            TimeUnit.MICROSECONDS);
    }

    public void setGlobalHttpGetTimeout(long intervalMs) {
        logger.info("setGlobalHttpGetTimeout = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setHttpGetTimeout(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setGlobalDumpStatInterval(long intervalMs) {
        logger.info("setGlobalDumpStatInterval = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setDumpStatInterval(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setGlobalDumpDsStatusInterval(long intervalMs) {
        logger.info("setGlobalDumpDsStatusInterval = " + intervalMs + "ms");
        // Besides the global value, this instance's inventory is updated directly; among the
        // setGlobal methods this is the only one that also reaches the inventory.
        ObGlobalConfig.getInstance().setDumpDSStatusInterval(intervalMs, TimeUnit.MILLISECONDS);
        inventory.updateDumpDSStatusInterval(intervalMs);
    }

    public void setGlobalDealyPunishTimeMs(long intervalMs) {
        logger.info("setGlobalDealyPunishTimeMs = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setDealyPunishTime(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setGlobalCleanClusterResourceInterval(long intervalMs) {
        logger.info("setGlobalCleanClusterResourceInterval = " + intervalMs + "ms");
        ObGlobalConfig.getInstance()
            .setCleanClusterResourceInterval(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setGlobalClusterResourceExpiredInterval(long intervalMs) {
        logger.info("setGlobalClusterResourceExpiredInterval = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setClusterResourceExpiredInterval(intervalMs,
            TimeUnit.MILLISECONDS);
    }

    public void setGlobalCleanLogFileEnabled(boolean enable) {
        logger.info("setGlobalCleanLogFileEnabled = " + enable);
        ObGlobalConfig.getInstance().setCleanLogFileEnabled(enable);
    }

    public void setGlobalLogFileSizeThreshold(long threashold) {
        logger.info("setGlobalLogFileSizeThreshold = " + threashold);
        ObGlobalConfig.getInstance().setLogFileSizeThreshold(threashold);
    }

    public void setGlobalLogFilePercentageThreshold(long threashold) {
        logger.info("setGlobalLogFilePercentageThreshold = " + threashold);
        ObGlobalConfig.getInstance().setLogFilePercentageThreshold(threashold);
    }

    public void setGlobalPreCreateConnectionEnabled(boolean enable) {
        logger.info("setGlobalPreCreateConnectionEnabled = " + enable);
        ObGlobalConfig.getInstance().setPreCreateConnectionEnabled(enable);
    }

    public void setGlobalServerCountPerThread(long count) {
        logger.info("setGlobalServerCountPerThread = " + count);
        ObGlobalConfig.getInstance().setServerCountPerThread(count);
    }

    public void setGlobalEnableLogRemoteExecute(boolean enable) {
        logger.info("setGlobalEnableLogRemoteExecute = " + enable);
        ObGlobalConfig.getInstance().setEnableLogRemoteExecute(enable);
    }

    public void setGlobalEnableCheckNoTableCalculatedSql(boolean enable) {
        logger.info("setGlobalEnableCheckNoTableCalculatedSql = " + enable);
        ObGlobalConfig.getInstance().setEnableCheckNoTableCalculatedSql(enable);
    }

    public void setGlobalIgnoreIdcRegionUrl(boolean ignore) {
        logger.info("setGlobalIgnoreIdcRegionUrl = " + ignore);
        ObGlobalConfig.getInstance().setIgnoreIdcRegionUrl(ignore);
    }

    public void setGlobalCleanLogFileInterval(long intervalMs) {
        logger.info("setGlobalCleanLogFileInterval = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setCleanLogFileInterval(intervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Used between entries by setConnectionInitSqls and before each SET statement that
     * checkAndHandleProperties appends to the init SQL.
     */
    public void setGlobalInitSqlsSeparatorChar(char initSqlsSeparatorChar) {
        logger.info("setGlobalInitSqlsSeparatorChar = " + initSqlsSeparatorChar);
        ObGlobalConfig.getInstance().setInitSqlsSeparatorChar(initSqlsSeparatorChar);
    }

    public void setGlobalUsernameSeparators(String usernameSeparators) {
        logger.info("setGlobalUsernameSeparators = " + usernameSeparators);
        // Read by parseNonStandardFullUsername as a ';'-separated list whose pieces each give
        // their first character, so it has to be set before setFullUsername is called with a name
        // that has neither '@' nor '#'.
        ObGlobalConfig.getInstance().setUsernameSeparators(usernameSeparators);
    }

    public void setGlobalCommonLoggerLevel(String logLevel) {
        logger.info("setGlobalCommonLoggerLevel = " + logLevel);
        ObGlobalConfig.getInstance().setCommonLoggerLevel(logLevel);
    }

    public void setGlobalTaskLoggerLevel(String logLevel) {
        logger.info("setGlobalTaskLoggerLevel = " + logLevel);
        ObGlobalConfig.getInstance().setTaskLoggerLevel(logLevel);
    }

    public void setGlobalStatLoggerLevel(String logLevel) {
        logger.info("setGlobalStatLoggerLevel = " + logLevel);
        ObGlobalConfig.getInstance().setStatLoggerLevel(logLevel);
    }

    public void setGlobalDsStatusLoggerLevel(String logLevel) {
        logger.info("setGlobalDsStatusLoggerLevel = " + logLevel);
        ObGlobalConfig.getInstance().setDsStatusLoggerLevel(logLevel);
    }

    public void setGlobalTenantLocationExpired(long intervalMs) {
        logger.info("setGlobalTenantLocationExpired = " + intervalMs + "ms");
        ObGlobalConfig.getInstance().setTenantLocationExpired(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void setDruidProperties(String druidProperties)
                                                          throws StringParser.IllegalFormatException {
        // Parses key=value pairs separated by ';' and merges them over the map, so they override
        // earlier setters for the same keys; malformed text throws IllegalFormatException before
        // anything is merged.
        Map<String, String> props = StringParser.parseProperties(druidProperties, ";", "=");
        groupDatasourceProps.putAll(props);
    }

    public void setGlobalCreateThreadCountPerServerGroup(int count) {
        // The four thread and group count setters below are also called by
        // handleConnectionProperties when their keys appear among the connection properties.
        logger.info("setGlobalCreateThreadCountPerServerGroup = " + count);
        ObGlobalConfig.getInstance().setCreateThreadCountPerServerGroup(count);
    }

    public void setGlobalDestroyThreadCountPerServerGroup(int count) {
        logger.info("setGlobalDestroyThreadCountPerServerGroup = " + count);
        ObGlobalConfig.getInstance().setDestroyThreadCountPerServerGroup(count);
    }

    public void setGlobalServerCountPerGroup(int count) {
        logger.info("setGlobalServerCountPerGroup = " + count);
        ObGlobalConfig.getInstance().setServerCountPerGroup(count);
    }

    public void setGlobalUseTheSameThreadPool(boolean useTheSame) {
        logger.info("setGlobalUseTheSameThreadPool = " + useTheSame);
        ObGlobalConfig.getInstance().setUseTheSameThreadPool(useTheSame);
    }

    public void setConnectionPropertiesString(String properties, boolean check)
                                                                               throws StringParser.IllegalFormatException,
                                                                               ConnectionPropertiesNotSupportedException {
        // Filters the text through handleConnectionProperties, turns what remains back into a
        // string and stores it only when that is non-blank, so text made only of connector keys
        // keeps the previous connectionProperties. With check true a refused property throws
        // instead of being dropped.
        if (StringUtils.isNotBlank(properties)) {
            Map<String, String> connectionProps = handleConnectionProperties(properties, check);
            properties = StringParser.propertiesToString(connectionProps, ";", "=");

            if (StringUtils.isNotBlank(properties)) {
                logger.info("will set connection properties, " + properties);
                groupDatasourceProps.put("connectionProperties", properties);
                if (inited.get()) {
                    inventory.reloadDataSourceProperty("connectionProperties",
                        properties);
                }
            }
        }
    }

    public void setConnectionPropertiesString(String properties)
                                                                throws StringParser.IllegalFormatException,
                                                                ConnectionPropertiesNotSupportedException {
        // Uses strict checking, so a refused property throws
        // ConnectionPropertiesNotSupportedException.
        setConnectionPropertiesString(properties, true);
    }

    public void setConnectionProperties(Map<String, String> props) {
        try {
            // Filters with check false, so refused entries and the connector's own keys are
            // removed from the caller's map through its iterator, not from a copy.
            props = handleConnectionProperties(props, false);
            String properties = StringParser.propertiesToString(props, ";", "=");

            if (StringUtils.isNotBlank(properties)) {
                logger.info("will set connection properties, " + properties);
                groupDatasourceProps.put("connectionProperties", properties);
                if (inited.get()) {
                    inventory.reloadDataSourceProperty("connectionProperties",
                        properties);
                }
            }
        } catch (ConnectionPropertiesNotSupportedException e) {
            // With check false the filter never throws this exception; the catch exists only
            // because the exception is declared.
            logger.error("this condition can not happen.", e);
        }
    }

    public String getLegalConnectionProperties(String properties)
                                                                 throws StringParser.IllegalFormatException,
                                                                 ConnectionPropertiesNotSupportedException {
        // Returns the properties without refused entries and connector keys; the connector keys'
        // side effects, such as setting log levels or global thread counts, still take place even
        // though nothing is stored.
        Map<String, String> props = handleConnectionProperties(properties, false);
        return StringParser.propertiesToString(props, ";", "=");
    }

    public boolean checkConnectionProperties(String properties) {
        // Runs the strict filter only for its verdict, yet connector keys met before a refused one
        // still change log levels and global settings; a non-numeric count value throws
        // NumberFormatException instead of returning false.
        boolean ret = true;
        try {
            handleConnectionProperties(properties, true);
        } catch (StringParser.IllegalFormatException e) {
            ret = false;
        } catch (ConnectionPropertiesNotSupportedException e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Reload datasource properties, override current configs.
     *
     * @param props The new property configs.
     */
    public void reloadDataSourceProperties(Map<String, String> props) {
        // The whole map is replaced and the same map is handed to the inventory when inited, so
        // keys missing from props are gone from this object as well.
        setDataSourceProperties(props);

        if (inited.get()) {
            inventory.reloadDataSourcePropertities(props);
        }
    }

    /**
     * Logging is set up on every call, but properties are checked and the inventory built only
     * while the datasource is not inited. Check failures propagate without a teardown.
     * Failures inside the guarded block call destroy, which also clears the properties, so they
     * must be set again before retrying.
     */
    public void init() throws IllegalArgumentException, SQLException {
        // Start time for the CREATE_DATASOURCE statistic, which therefore covers validation as
        // well as setup.
        long createBeginUS = TimeUtils.getNanoTimeUs();
        if (!inited.get()) {
            // inited is only read here, not claimed, so two threads calling init together can both
            // validate the properties; only the compareAndSet below lets one of them build.
            checkAndHandleProperties();
        }
        
        // init reads these three global values every time it runs, so setLogAsync, setLoggerType
        // and setAsyncLogBufferSize must be called before init to affect this setup.
        boolean logAsync = ObGlobalConfig.getInstance().isLogAsync();
        ObLoggerTypeEnum loggerType = ObGlobalConfig.getInstance().getLoggerType();
        int asyncLogBufferSize = ObGlobalConfig.getInstance().getAsyncLogBufferSize();
        CommonLoggerComponent.initLog(logAsync, loggerType, asyncLogBufferSize);
        
        logger.info(String.format("git repository state, %s, package version = %s, loggerType = %s, logAsync = %s, asyncLogBufferSize=%s", 
                GitRepositoryState.getRepositoryState(), ObAppPropertyInfo.getPackageVersion(), loggerType, logAsync, asyncLogBufferSize));
        try {
            // Only the thread that moves inited from false to true runs the setup; later calls
            // skip it and return without error.
            if (inited.compareAndSet(false, true)) {
                // The inventory receives the map only after checkAndHandleProperties has filled
                // defaults and added the init statements.
                inventory.setDatasourceProps(groupDatasourceProps);
                inventory.initScheduler();
                createClusterResource();
                setObConnectAttr();
                // The global flag decides pre-creation, so every datasource in the process makes
                // the same choice.
                if (ObGlobalConfig.getInstance().isPreCreateConnectionEnabled()) {
                    inventory.preCreateDataSourceForAllServers();
                }
                // Set only here, after every step above has returned, which lets checkInitialized
                // tell a finished init from one still running or failed.
                initSuccess.compareAndSet(false, true);

                ObStatProcessor.getInstance().increment(PerfStateName.CREATE_DATASOURCE,
                    (TimeUtils.getNanoTimeUs() - createBeginUS));

                logger.info(String.format(
                    "succ to create group datasource, inventoryName=%s, paramUrl=%s",
                    inventory.getInventoryName(), url));
            }
        } catch (IllegalArgumentException e) {
            // Only these two exception types trigger the teardown; any other exception from the
            // setup block leaves inited true and initSuccess false, so getConnection then throws
            // UninitializedException.
            destroy();
            throw e;
        } catch (SQLException e) {
            destroy();
            throw e;
        }
    }

    protected void createClusterResource() throws SQLException, IllegalArgumentException {
        // Chooses between the synchronous and the plain creation call by the global flag, passing
        // the URL and cluster name from the map. Both exception types are logged at warn and
        // rethrown unchanged so that init can tear down.
        String clusterName = groupDatasourceProps.get("clustername");
        String rsUrl = groupDatasourceProps.get("ObRootServiceInfoUrl");

        try {
            if(ObGlobalConfig.getInstance().isEnableSyncCreateClusterResource()) {
                ObClusterResourcePool.getInstance().syncCreateClusterResource(rsUrl, clusterName);
            } else {
                ObClusterResourcePool.getInstance().createClusterResource(rsUrl, clusterName);
            }
        } catch (IllegalArgumentException e) {
            logger.warn("invalid arugment", e);
            throw e;
        } catch (SQLException e) {
            logger.warn("sql exception", e);
            throw e;
        }
    }
    
    private void setObConnectAttr() {
        // Builds the connection attribute text from the cluster name, or from an empty name when
        // the global cluster-name check is off, and adds it to connectionProperties, creating that
        // key when it is blank.
        String clusterName = "";
        if (ObGlobalConfig.getInstance().isEnableCheckClusterName()) {
            clusterName = groupDatasourceProps.get("clustername");
        }
        String obAttr = CommonUtils.getObSpecifiedAttr(clusterName);
        String jdbcProperty = groupDatasourceProps.get("connectionProperties");
        if (StringUtils.isNotBlank(jdbcProperty)) {
            handleConnectionAttributes(jdbcProperty, obAttr);
        } else {
            groupDatasourceProps.put("connectionProperties", obAttr);
        }
        logger.info("JDBC connectionProperty is, " + groupDatasourceProps.get("connectionProperties"));
    }
    
    private void handleConnectionAttributes(String jdbcProperty, String obAttr) {
        // merge user-supplied connectionAttributes into the internal attributes
        String[] properties = jdbcProperty.split(";");

        // Only the first property whose name starts with connectionAttributes is looked at; when
        // its key is exactly that name, its value is appended to obAttr after a comma. Example:
        // useSSL=false;connectionAttributes=k:v with obAttr X becomes
        // useSSL=false;connectionAttributes=k:v;X,k:v.
        search: for (String property : properties) {
            if (property.startsWith("connectionAttributes")) {
                int index = property.indexOf('=');
                // A longer key such as connectionAttributesX is not merged, yet the break below
                // still ends the search at it.
                if ((index > 0)
                    && property.substring(0, index).equals("connectionAttributes")) {
                    obAttr += ("," + property.substring(index + 1));
                }

                break search;
            }
        }

        // The user's own entry stays in the string and the merged attributes are appended after it
        // with ';'.
        groupDatasourceProps.put("connectionProperties", jdbcProperty + ";"
                                                                        + obAttr);
    }

    /**
     * Validates required settings and fills defaults before init hands the map to the inventory.
     * init runs it only while the inited flag is unset. Failures are
     * IllegalArgumentException, except decode errors and a too-small totalMaxActive, which are
     * SQLException.
     */
    private void checkAndHandleProperties() throws SQLException {
        // Required keys are checked in this order, username, then tenant, cluster, URL and
        // database, so the first missing one decides the exception message.
        if (StringUtils.isBlank(groupDatasourceProps.get("username"))) {
            throw new IllegalArgumentException("user name has not been set");
        }

        // A missing password key means an empty password, whereas a key present with a null value
        // is refused.
        if (!groupDatasourceProps.containsKey("password")) {
            logger.info("password has not been set, will use default empty String");
            groupDatasourceProps.put("password", "");
        } else {
            if (null == groupDatasourceProps.get("password")) {
                throw new IllegalArgumentException("password can not been set to null");
            }
        }

        if (StringUtils.isBlank(groupDatasourceProps.get("tenantname"))) {
            throw new IllegalArgumentException("tenant name has not been set");
        }

        if (StringUtils.isBlank(groupDatasourceProps.get("clustername"))) {
            throw new IllegalArgumentException("cluster name has not been set");
        }

        if (StringUtils.isBlank(groupDatasourceProps.get("ObRootServiceInfoUrl"))) {
            throw new IllegalArgumentException("url has not been set");
        }

        if (StringUtils.isBlank(groupDatasourceProps.get("database"))) {
            throw new IllegalArgumentException("database has not been set");
        }

        // Decoding replaces the stored value and clears the flag, so the map keeps only the
        // decoded password from here on.
        if (isPasswdEncrypted) {
            String errMsg = "fail to decode encrypted password, errMsg=%s";
            try {
                // decode the encrypted password
                String passwd = SecureIdentityLoginModule.decode(groupDatasourceProps
                    .get("password"));

                groupDatasourceProps.put("password", passwd);
                isPasswdEncrypted = false;
            } catch (NoSuchPaddingException e) {
                logger.error(String.format(errMsg, e.getMessage()), e);
                throw new SQLException(String.format(errMsg, e.getMessage()), e);
            } catch (NoSuchAlgorithmException e) {
                logger.error(String.format(errMsg, e.getMessage()), e);
                throw new SQLException(String.format(errMsg, e.getMessage()), e);
            } catch (InvalidKeyException e) {
                logger.error(String.format(errMsg, e.getMessage()), e);
                throw new SQLException(String.format(errMsg, e.getMessage()), e);
            } catch (BadPaddingException e) {
                logger.error(String.format(errMsg, e.getMessage()), e);
                throw new SQLException(String.format(errMsg, e.getMessage()), e);
            } catch (IllegalBlockSizeException e) {
                logger.error(String.format(errMsg, e.getMessage()), e);
                throw new SQLException(String.format(errMsg, e.getMessage()), e);
            } catch (UnsupportedEncodingException e) {
                logger.error(String.format(errMsg, e.getMessage()), e);
                throw new SQLException(String.format(errMsg, e.getMessage()), e);
            }
        }

        // Raw values are read before defaults are filled; the maxActive and minIdle locals are
        // then updated to their defaults, so the range checks at the end work on the values
        // actually used.
        String initialSize = groupDatasourceProps.get("initialSize");
        String maxActive = groupDatasourceProps.get("maxActive");
        String totalMaxActive = groupDatasourceProps.get("totalMaxActive");
        String maxWait = groupDatasourceProps.get("maxWait");
        String getConnectionTimeout = groupDatasourceProps
            .get("getConnectionTimeout");

        String minIdle = groupDatasourceProps.get("minIdle");
        if (StringUtils.isBlank(maxActive)) {
            maxActive = DruidProperties.maxActive.getDefaultValue();
            groupDatasourceProps.put("maxActive", maxActive);
        }
        
        // An unset totalMaxActive becomes maxActive. Example: maxActive 20 with totalMaxActive 10
        // fails with SQLException, while 20 with 50 passes; non-numeric text throws
        // NumberFormatException from parseLong.
        if (StringUtils.isBlank(totalMaxActive)) {
            totalMaxActive = maxActive; 
            groupDatasourceProps.put("totalMaxActive", totalMaxActive);
            logger.info("totalMaxActive was not set by user, and to be set default"
                    + " value(equal maxActive =" + maxActive + ")");
        } else if (Long.parseLong(totalMaxActive) < Long.parseLong(maxActive)) {
            throw new SQLException("totalMaxActive is illegal, " + "totalMaxActive =" + totalMaxActive
                    + ", maxActive =" + maxActive);
        }
        // Unless the consistency is INVALID, a SET @@ob_read_consistency statement with the enum's
        // name in quotes is appended after the existing init SQL, joined by the global separator.
        // Because setConnectionInitSqls leaves a trailing separator, the result then contains two
        // separators in a row before the new statement.
        if (ObReadConsistencyEnum.INVALID != inventory.getReadConsistencyEnum()) {
            String initSqls = groupDatasourceProps.get("connectionInitSqls");
            StringBuffer newInitSqls = new StringBuffer();

            if (StringUtils.isNotBlank(initSqls)) {
                newInitSqls.append(initSqls).append(
                    ObGlobalConfig.getInstance().getInitSqlsSeparatorChar());
            }

            newInitSqls.append("SET @@ob_read_consistency = '")
                .append(inventory.getReadConsistencyEnum().getName()).append("'");

            groupDatasourceProps.put("connectionInitSqls", newInitSqls.toString());
        }

        // The route-policy statement is appended after the read-consistency statement, so
        // connections run them in that order.
        if (ObRouteStrategyEnum.INVALID != inventory.getRoutePolicyEnum()) {
            String initSqls = groupDatasourceProps.get("connectionInitSqls");
            StringBuffer newInitSqls = new StringBuffer();

            if (StringUtils.isNotBlank(initSqls)) {
                newInitSqls.append(initSqls).append(
                    ObGlobalConfig.getInstance().getInitSqlsSeparatorChar());
            }
            newInitSqls.append("SET @@ob_route_policy = '")
                .append(inventory.getRoutePolicyEnum().getName()).append("'");

            groupDatasourceProps.put("connectionInitSqls", newInitSqls.toString());
        }

        // Runs after both SET statements are added, so they pass through its split. It splits on
        // ';' whatever separator is configured, so a timeout statement is found only when ';' is
        // the separator or it is the whole init SQL.
        if (enableCheckTimeoutConfig) {
            checkAndResetTimeoutConifg();
        }
        // maxWait falls back to 2000 when unset, while getConnectionTimeout and minIdle fall back
        // to the DruidProperties defaults.
        if (StringUtils.isBlank(maxWait)) {
            String groupConnectionMaxWait = String.valueOf(2000);
            groupDatasourceProps.put("maxWait", groupConnectionMaxWait);
        }
        if (StringUtils.isBlank(getConnectionTimeout)) {
            String druidMaxWait = DruidProperties.getConnectionTimeout.getDefaultValue();
            groupDatasourceProps.put("getConnectionTimeout", druidMaxWait);
        }

        if (StringUtils.isBlank(minIdle)) {
            minIdle = DruidProperties.minIdle.getDefaultValue();
            groupDatasourceProps.put("minIdle", minIdle);
        }

        // Range checks run last, on the values actually used. Example: maxActive 10 with minIdle
        // 12 fails, while minIdle 0 with initialSize 10 passes; non-numeric text throws
        // NumberFormatException from Integer.valueOf.
        if (Integer.valueOf(maxActive) <= 0) {
            throw new IllegalArgumentException("maxActive must be > 0, maxActive=" + maxActive);
        }

        if (Integer.valueOf(minIdle) < 0) {
            throw new IllegalArgumentException("minIdle must be >= 0, minIdle=" + minIdle);
        }

        if (Integer.valueOf(minIdle) > Integer.valueOf(maxActive)) {
            throw new IllegalArgumentException(
                "maxActive must be larger than minIdle, maxActive=" + maxActive + ", minIdle="
                        + minIdle);
        }

        // initialSize has no default and is checked only when it was given.
        if (StringUtils.isNotBlank(initialSize)) {
            if (Integer.valueOf(initialSize) < 0) {
                throw new IllegalArgumentException("initialSize must be >= 0, initialSize="
                                                   + initialSize);
            }

            if (Integer.valueOf(initialSize) > Integer.valueOf(maxActive)) {
                throw new IllegalArgumentException(
                    "maxActive must be larger than initialSize, maxActive=" + maxActive
                            + ", initialSize=" + initialSize);
            }
        }
    }

    private void checkAndResetTimeoutConifg() {
        // Takes any ob_query_timeout statement out of the init SQL and any socketTimeout out of
        // the connection properties. Only if a parseable socketTimeout was found are both written
        // back, with the socket timeout one second longer than the query timeout. Otherwise both
        // strings stay as configured and a warning is logged.
        Long obQueryTimeoutUs = null;
        Long socketTimeoutMs = null;
        String splitStr = ";";
        String[] initSqls = null;
        boolean isSetGlobalQueryTimeout = false;
        StringBuffer initSqlSb = new StringBuffer();

        String initSqlStr = groupDatasourceProps.get("connectionInitSqls");
        if (StringUtils.isNotBlank(initSqlStr)) {
            initSqls = initSqlStr.split(splitStr);
            // Statements are trimmed only for matching; a kept statement is appended unchanged,
            // followed by ';'.
            for (String sql : initSqls) {
                Matcher obSessionQueryMather = obSessionQueryTimeoutPattern.matcher(sql.trim());
                Matcher obGlobalQueryMather = obGlobalQueryTimeoutPattern.matcher(sql.trim());
                // A global statement anywhere makes the rewritten statement global; if several
                // timeout statements are present, the last one with a parseable number decides the
                // value.
                if (obGlobalQueryMather.matches()) {
                    isSetGlobalQueryTimeout = true;
                }

                if (obSessionQueryMather.matches() || obGlobalQueryMather.matches()) {
                    try {
                        // The value is the text after the first '='. An empty or non-numeric value
                        // is only logged, and the statement is then dropped without setting a
                        // timeout.
                        String tmp = sql.split("=")[1].trim();
                        obQueryTimeoutUs = Long.valueOf(tmp);
                    } catch (Exception e) {
                        logger.error(String.format(
                            "fail to parse connection init sql, initSqls=%s", initSqls));
                    }
                } else {
                    initSqlSb.append(sql).append(splitStr);
                }
            }
        }

        String connStr = groupDatasourceProps.get("connectionProperties");
        String[] connProps = null;
        StringBuffer connPropSb = null;
        if (StringUtils.isNotBlank(connStr)) {
            connProps = connStr.split(splitStr);
            connPropSb = new StringBuffer();
            for (String prop : connProps) {
                // Entries are matched after trimming; every other entry is kept unchanged with a
                // trailing ';'.
                Matcher matcher = socketTimeoutPattern.matcher(prop.trim());
                if (matcher.matches()) {
                    try {
                        String tmp = prop.split("=")[1].trim();
                        socketTimeoutMs = Long.valueOf(tmp);
                    } catch (Exception e) {
                        logger.error(String.format(
                            "fail to parse connection properties, connProps=%s", connProps));
                    }
                } else {
                    connPropSb.append(prop).append(splitStr);
                }
            }
        }

        if (null != socketTimeoutMs) {
            // socket timeout is kept one second above the query timeout
            if (null != obQueryTimeoutUs) {
                // With both values present the query timeout wins. Example: ob_query_timeout
                // 10000000 us and socketTimeout 3000 ms give socketTimeout 10000000 / 1000 + 1000
                // = 11000 ms.
                socketTimeoutMs = (obQueryTimeoutUs / 1000) + 1000L;
            } else {
                // With only socketTimeout given, it becomes the query timeout and grows by one
                // second. Example: socketTimeout 5000 gives ob_query_timeout 5000000 us and
                // socketTimeout 6000 ms.
                obQueryTimeoutUs = socketTimeoutMs * 1000;
                socketTimeoutMs = socketTimeoutMs + 1000L;
            }

            // The new socketTimeout goes last in the properties, and the timeout statement goes
            // last in the init SQL, after the kept statements and their ';'.
            connPropSb.append("socketTimeout=").append(socketTimeoutMs);
            groupDatasourceProps
                .put("connectionProperties", connPropSb.toString());

            String setQueryTimeoutSql = null;
            if (isSetGlobalQueryTimeout) {
                setQueryTimeoutSql = "set global ob_query_timeout = ";
            } else {
                setQueryTimeoutSql = "set @@ob_query_timeout = ";
            }
            initSqlSb.append(setQueryTimeoutSql).append(obQueryTimeoutUs);
            groupDatasourceProps.put("connectionInitSqls", initSqlSb.toString());

            logger.info(String.format(
                "the config of timeout is, socketTimeout(ms) =%s, ob_query_timeout(us) =%s",
                socketTimeoutMs, obQueryTimeoutUs));
        } else {
            logger.warn(String.format("maybe config error, connProps= %s, initSqls= %s", connProps,
                initSqls));
        }
    }

    private Map<String, String> handleConnectionProperties(String properties, boolean check)
                                                                                            throws StringParser.IllegalFormatException,
                                                                                            ConnectionPropertiesNotSupportedException {
        // Parses key=value pairs separated by ';' before filtering; malformed text throws
        // IllegalFormatException.
        Map<String, String> connectionProps = StringParser.parseProperties(properties, ";", "=");
        return handleConnectionProperties(connectionProps, check);
    }

    /**
     * A null map is returned as null; otherwise entries are removed in place through the iterator,
     * so the map passed in is changed and then returned.
     */
    private Map<String, String> handleConnectionProperties(Map<String, String> connectionProps,
                                                          boolean check)
                                                                        throws ConnectionPropertiesNotSupportedException {
        // rejects or drops unsupported properties and consumes the connector's own settings
        if (null != connectionProps) {
            Iterator<Map.Entry<String, String>> it = connectionProps.entrySet().iterator();
            Map.Entry<String, String> entry = null;
            String key = null;
            String value = null;
            while (it.hasNext()) {
                entry = it.next();
                key = entry.getKey();
                value = entry.getValue();
                // A refused property is matched on key and value together; for other keys the
                // lookup gives null, and equalsIgnoreCase(null) is false, so they fall through. A
                // null value throws NullPointerException here.
                if (value.equalsIgnoreCase(illegalConnProps.get(key))) {
                    if (check) {
                        throw new ConnectionPropertiesNotSupportedException(key
                                                                            + " connection property "
                                                                            + "is not support by this version of datasource");
                    } else {
                        logger
                            .warn("illegal property, will be set to default jdbc value, property="
                                  + key);
                        it.remove();
                    }
                } else {
                    if ("obConnectorLogLevel".equalsIgnoreCase(key)) {
                        // Level.toLevel falls back to OFF for text it does not know, so an unknown
                        // or OFF level changes nothing, yet the key is still removed.
                        if (Level.OFF != Level.toLevel(value, Level.OFF)) {
                            setCommonLogLevel(value);
                            setTaskLogLevel(value);
                            setStatLogLevel(value);
                            setDsStatusLogLevel(value);
                        }
                        it.remove();
                    } else if ("createThreadCountPerServerGroup".equalsIgnoreCase(key)) {
                        // Count keys use Integer.parseInt, so a bad number throws
                        // NumberFormatException out of every caller, checkConnectionProperties
                        // included.
                        int count = Integer.parseInt(value);
                        setGlobalCreateThreadCountPerServerGroup(count);
                        it.remove();
                    } else if ("destroyThreadCountPerServerGroup".equalsIgnoreCase(key)) {
                        int count = Integer.parseInt(value);
                        setGlobalDestroyThreadCountPerServerGroup(count);
                        it.remove();
                    } else if ("serverCountPerGroup".equalsIgnoreCase(key)) {
                        int count = Integer.parseInt(value);
                        setGlobalServerCountPerGroup(count);
                        it.remove();
                    } else if ("useTheSameThreadPool".equalsIgnoreCase(key)) {
                        // parseBoolean treats any text other than true, ignoring case, as false.
                        boolean useTheSame = Boolean.parseBoolean(value);
                        setGlobalUseTheSameThreadPool(useTheSame);
                        it.remove();
                    }
                }
            }
        }

        return connectionProps;
    }

    public void destroy() {
        // The teardown runs even when not inited, which is how init cleans up after a failed
        // setup; only the caller that clears inited reads the inventory name for the final log.
        long destroyBeginUS = TimeUtils.getNanoTimeUs();
        String inventoryName = null;
        if (inited.compareAndSet(true, false)) {
            inventoryName = inventory.getInventoryName();
        } else {
            logger.warn("datasource is not initialized.");
        }

        // The password flag, the inventory and the map are reset in every case, so any later init
        // needs all settings supplied again.
        isPasswdEncrypted = false;
        inventory.destroy();
        groupDatasourceProps.clear();
        // The statistic and the success log are recorded only for a datasource whose init had
        // completed.
        if (initSuccess.compareAndSet(true, false)) {
            ObStatProcessor.getInstance().increment(PerfStateName.DESTORY_DATASOURCE,
                (TimeUtils.getNanoTimeUs() - destroyBeginUS));
            logger.info(String.format("succ to destory group datasource, inventoryName=%s",
                inventoryName));
        }
    }

    public void close() {
        // A second call logs that the datasource is not initialized and runs the teardown steps
        // again.
        destroy();
    }

    protected void checkInitialized() {
        // Throws UninitializedException both for a datasource never inited and for one whose init
        // has not finished or has failed; getConnection and getActiveConnectionCount call it
        // first.
        if (!inited.get()) {
            throw new UninitializedException("datasource has not been initialized");
        }

        if (!initSuccess.get()) {
            throw new UninitializedException("datasource has not been initialized successfully");
        }
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return out;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.out = out;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.seconds = seconds;
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return seconds;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Casts this to the requested type without checking iface; isWrapperFor tells whether that
        // cast holds.
        return (T) this;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    @Override
    public Connection getConnection() throws SQLException {
        checkInitialized();

        // The limits are read from the inventory once per call, so a reload during the wait does
        // not change them for this caller.
        long totalMaxActive = inventory.getTotalMaxActive();
        long maxActive = inventory.getMaxActive();
        long maxWaitMs = inventory.getMaxWaitMs();

        long startTimeMs = TimeUtils.getCurrentTimeMs();
        long beginTimeUs = TimeUtils.getNanoTimeUs();

        // Admission is optimistic: the shared counter is incremented first, and while the new
        // count exceeds totalMaxActive the increment is undone, the thread sleeps 1 ms and tries
        // again. Example: with totalMaxActive 2 and two slots taken, a third caller sees 3, goes
        // back to 2, sleeps and repeats until the count allows it or maxWait passes.
        for (long currentCount = inventory.getGroupConnectionCount().incrementAndGet(); currentCount > totalMaxActive; currentCount = inventory
            .getGroupConnectionCount().incrementAndGet()) {
            inventory.getGroupConnectionCount().decrementAndGet();
            try {
                // An interrupt ends only the current 1 ms sleep; the loop goes on and the
                // interrupt status is not restored.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // ignore
            }
            // The deadline is checked after the sleep, so the wait can run about one sleep past
            // maxWait; the reported currentCount is the refused count, one above the value after
            // the slot was handed back.
            if (TimeUtils.getCurrentTimeMs() - startTimeMs > maxWaitMs) {
                logger.warn(String.format(
                    "%s, maxWait=%dms, totalMaxActive=%d, maxActive=%d, currentCount=%d, inventory=%s",
                    "get connection timeout", maxWaitMs, totalMaxActive, maxActive,
                    currentCount, inventory.getInventoryName()));
                throw new GetConnectionTimeoutException(
                    String
                        .format(
                            "get connection timeout, maxWait=%dms, totalMaxActive=%d, maxActive=%d, currentCount=%d, inventory=%s",
                            maxWaitMs, totalMaxActive, maxActive, currentCount,
                            inventory.getInventoryName()));
            }
        }

        // Reached holding one unit of the shared counter; the ObGroupConnection created below is
        // given the inventory that owns that counter.
        ObStatProcessor.getInstance().incrementCount(PerfStateName.GET_GROUP_CONNECTION);
        String tenant = groupDatasourceProps.get("tenantname");
        String database = groupDatasourceProps.get("database");
        String cluster = groupDatasourceProps.get("clustername");

        // The wait is compared with the global slow-query threshold read in milliseconds, and only
        // a longer wait is logged.
        long timeMs = TimeUtils.getCurrentTimeMs() - startTimeMs;
        long thresHoldMs = ObGlobalConfig.getInstance().getSlowQueryThreshold(
            TimeUnit.MILLISECONDS);

        if (timeMs > thresHoldMs) {
            logger.info(String.format(
                "getConnection slow, getConnectionTime(ms) = %s, tenant = %s, cluster = %s, database = %s",
                timeMs, tenant, cluster, database));
        }

        ObGroupConnection obGroupConnection = new ObGroupConnection(tenant, database, inventory);
        obGroupConnection.getTransStat().setCreateObGroupConnectionTimeUS(
            (TimeUtils.getNanoTimeUs() - beginTimeUs));
        return obGroupConnection;
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Per-call credentials are refused; the username and password come only from the
        // configured properties.
        throw new SQLException("not support");
    }

    public long getActiveConnectionCount() {
        checkInitialized();
        // The counter also includes callers still inside getConnection's admission loop, whose
        // increment is briefly present before being undone.
        return inventory.getGroupConnectionCount().get();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("not support");
    }

    public void setOnlyFollowRandomRoute() {
        // Route mode goes straight to the inventory with no inited check, unlike read consistency;
        // setAutoRoute stores INVALID_ROUTE_MODE.
        inventory.setRouteMode(ObRouteMode.ONLY_FOLLOWER_RANDOM_ROUTE_MODE);
    }

    public void setRandomRoute() {
        inventory.setRouteMode(ObRouteMode.RANDOM_ROUTE_MODE);
    }

    public void setAutoRoute() {
        inventory.setRouteMode(ObRouteMode.INVALID_ROUTE_MODE);
    }

    public boolean isEnableLDC() {
        return inventory.isEnableLDC();
    }

    public void setEnableLDC(boolean enableLDC) {
        // Per-datasource LDC flag on the inventory, separate from setGlobalLDCEnable, which writes
        // the global config; the enable_ldc URL parameter also ends up here.
        inventory.setEnableLDC(enableLDC);
    }

    public ObServerDataSourceInventory getInventory() {
        // Gives callers the live inventory, including the group connection counter that
        // getConnection uses.
        return inventory;
    }

    public boolean isAsyncPreCreateDataSource() {
        return inventory.isAsyncPreCreateDataSource();
    }

    public void setAsyncPreCreateDataSource(boolean asyncPreCreateDataSource) {
        inventory.setAsyncPreCreateDataSource(asyncPreCreateDataSource);
    }

    public static void setEnableLogSpeedLimit(boolean enableLogSpeedLimit) {
        // These static methods read and write process-wide log limits in ObGlobalConfig and can be
        // used before any datasource exists.
        logger.info(String.format("setEnableLogSpeedLimit = %s", enableLogSpeedLimit));
        ObGlobalConfig.getInstance().setEnableLogSpeedLimit(enableLogSpeedLimit);
    }

    public static boolean isEnableLogSpeedLimit() {
        return ObGlobalConfig.getInstance().isEnableLogSpeedLimit();
    }

    public static void setInfoLogLimitCountPerSecond(long infoCountLimit) {
        logger.info(String.format("setInfoLogLimitCountPerSecond = %s", infoCountLimit));
        ObGlobalConfig.getInstance().setInfoLogLimitCountPerSecond(infoCountLimit);
    }

    public static long getInfoLogLimitCountPerSecond() {
        return ObGlobalConfig.getInstance().getInfoLogLimitCountPerSecond();
    }

    public static void setWarnLogLimitCountPerSecond(long warnCountLimit) {
        logger.info(String.format("setWarnLogLimitCountPerSecond = %s", warnCountLimit));
        ObGlobalConfig.getInstance().setWarnLogLimitCountPerSecond(warnCountLimit);
    }

    public static long getWarnLogLimitCountPerSecond() {
        return ObGlobalConfig.getInstance().getWarnLogLimitCountPerSecond();
    }

    public boolean isPreCreateAllConnectionsComplete() {
        return inventory.isPreCreateAllConnectionsComplete();
    }

    public boolean isPreCreateAllConnectionsSucc() {
        return inventory.isPreCreateAllConnectionsSucc();
    }

    public static void setGlobalAppLogDir(String logDir) {
        // Static; the directory is handed to the shared logging component, not to one datasource.
        logger.info(String.format("setAppLogDir = %s", logDir));
        CommonLoggerComponent.setAppLogDir(logDir);
    }

    public static String getGlobalAppLogDir() {
        return CommonLoggerComponent.getAppLogDir();
    }

    public static String getGlobalLogPath() {
        return CommonLoggerComponent.getLogPath();
    }
    
    public static void setLogAsync(boolean logAsync) {
        // init reads this value when it sets up logging, as it does the logger type and buffer
        // size below, so they should be set before init.
        logger.info(String.format("setLogAsync = %s", logAsync));
        ObGlobalConfig.getInstance().setLogAsync(logAsync);
    }
    
    public static void setLoggerType(String name) {
        logger.info(String.format("setLoggerType = %s", name));
        ObGlobalConfig.getInstance().setLoggerType(name);
    }
    
    public static void setAsyncLogBufferSize(int asyncLogBufferSize) {
        logger.info(String.format("setAsyncLogBufferSize = %s", asyncLogBufferSize));
        ObGlobalConfig.getInstance().setAsyncLogBufferSize(asyncLogBufferSize);
    }

    public static void setEnableSyncCreateClusterResource(boolean enableSyncCreateClusterResource) {
        // Read by createClusterResource to choose the synchronous creation call over the plain
        // one.
        logger.info(String.format("enableSyncCreateClusterResource = %s", enableSyncCreateClusterResource));
        ObGlobalConfig.getInstance().setEnableSyncCreateClusterResource(
            enableSyncCreateClusterResource);
    }
    
    public static void setMaxWaitOfCreateClusterResourceMs(long maxWaitOfCreateClusterResourceMs) {
        logger.info(String.format("maxWaitOfCreateClusterResourceMs = %s",
            maxWaitOfCreateClusterResourceMs));
        ObGlobalConfig.getInstance().setMaxWaitOfCreateClusterResourceMs(
            maxWaitOfCreateClusterResourceMs);
    }
    
    public static void setRefreshTableEntryDelayUs(long refreshTableEntryDelayUs) {
        logger.info(String.format("setRefreshTableEntryDelayUs = %s", refreshTableEntryDelayUs));
        ObGlobalConfig.getInstance().setRefreshTableEntryDelayUs(refreshTableEntryDelayUs);
    }
    
    public void setEnableCheckTimeoutConfig(boolean enableCheckTimeoutConfig) {
        // Read only by checkAndHandleProperties, so it must be set before init; false leaves
        // socketTimeout and ob_query_timeout exactly as given.
        this.enableCheckTimeoutConfig = enableCheckTimeoutConfig;
    }
    
    public void setEnableCheckTotalMaxActive(boolean enableCheckTotalMaxActive) {
        // Writes the global config even though it is an instance method; the
        // enableCheckTotalMaxActive URL parameter also calls it.
        logger.info(String.format("enableCheckTotalMaxActive = %s", enableCheckTotalMaxActive));
        ObGlobalConfig.getInstance().setEnableCheckTotalMaxActive(enableCheckTotalMaxActive);
    }
    
    public void setEnableKeepConnectionAlive(boolean enableKeepConnectionAlive) {
        logger.info(String.format("enableKeepConnectionAlive = %s", enableKeepConnectionAlive));
        ObGlobalConfig.getInstance().setEnableKeepConnectionAlive(enableKeepConnectionAlive);
    }

    public Map<String, String> getGroupDatasourceProps() {
        // Returns the field itself, not a copy. After init it holds the decoded password and the
        // generated init statements, and destroy empties it.
        return groupDatasourceProps;
    }

}
