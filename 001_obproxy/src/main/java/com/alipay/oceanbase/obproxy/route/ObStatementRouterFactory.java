/*
 * Builds a router for one SQL statement on a group connection. It resolves the route mode, creates
 * the matching router subclass and attaches a partition calculator. It then loads the tenant's
 * dummy table entry from the global table cache and passes its tenant location to
 * setPriorityLocation. Three timing phases are stored on the router: creation, partition
 * calculation and location lookup. Errors during partition calculation are logged and swallowed,
 * so a router can be returned without a calculator, while an invalid connection or an unsupported
 * mode raises SQLException.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.cache.ObTableCache;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.connection.ObGroupConnection;
import com.alipay.oceanbase.obproxy.data.ObReadConsistencyEnum;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.alipay.oceanbase.obproxy.data.TenantLocation;
import com.alipay.oceanbase.obproxy.data.partition.ObSimpleRouteInfo;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.resource.ObClusterResource;
import com.alipay.oceanbase.obproxy.resource.ObClusterResourcePool;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.sql.SQLException;
import java.util.List;

public class ObStatementRouterFactory {
    private static final Log logger = LogFactory.getLog("commonLogger");

    /**
     * Maps the mode to a subclass: only leader-first receives the read consistency and read-write
     * separation flags, and only weak-read receives the route strategy; INVALID_ROUTE_MODE falls
     * to the default branch and throws, which createAndFillRouter avoids by replacing it first.
     */
    private static ObStatementRouter createRouter(SqlParser parser,
                                                  ObRouteMode mode,
                                                  ObRouteStrategyEnum routeStrategyEnum,
                                                  ObReadConsistencyEnum datasourceReadConsistency,
                                                  boolean isReadWriteSeprateDeploy) throws SQLException {
        ObStatementRouter router = null;
        switch (mode) {
            case LEADER_FIRST_ROUTE_MODE:
                router = new ObLeaderFirstRouter(parser, datasourceReadConsistency, isReadWriteSeprateDeploy);
                break;
            case RANDOM_ROUTE_MODE:
                router = new ObRandomRouter(parser);
                break;
	        case ONLY_FOLLOWER_RANDOM_ROUTE_MODE:
		        router = new ObOnlyFollowerRandomRouter(parser);
		        break;
            case WEAK_READ_ROUTE_MODE:
                router = new ObWeakReadRouter(parser, routeStrategyEnum);
                break;
            default:
                logger.error(String.format("unsupported route mode, mode=%s", mode));
                throw new SQLException(String.format("invalid route mode, mode = %s", mode));
        }

        return router;
    }
    
    public static ObStatementRouter createAndFillRouter(String sql,
                                                        ObRouteMode mode,
                                                        ObGroupConnection conn,
                                                        List<Object> preparedArguments,
                                                        ObSimpleRouteInfo simpleRouteInfo) throws SQLException {
        // Precondition: both the connection and its inventory are needed to get the cluster,
        // tenant, policy and LDC settings below.
        if (null == conn || null == conn.getInventory()) {
            logger.error(String.format("invalid conn, route mode or inventory, conn = %s", conn));
            throw new SQLException(String.format("invalid conn, route mode or inventory, conn = %s", conn));
        }

        SqlParser parser = new SqlParser(sql);
        long createRouteBeginUs = TimeUtils.getNanoTimeUs();
        // An explicit mode passed by the caller skips this resolution; for example, a weak-read
        // connection running a SELECT with no hint resolves to weak read, the same SELECT with a
        // strong hint stays leader-first, and any statement that is not read-only stays
        // leader-first.
        if (ObRouteMode.INVALID_ROUTE_MODE == mode) {
            mode = ObRouteMode.LEADER_FIRST_ROUTE_MODE;
            if (conn.isInnerConnection()) {
               mode= ObRouteMode.WEAK_READ_ROUTE_MODE;
            } else if (parser.isReadOnlyStmt()) {
                // @优先级：非内部连接/显式声明>客户端弱读>默认强读
                // 1) sql中显式声明需要走弱读，直接走弱读路由
                // 2.1) 客户端配置弱读，判断是否需要路由到leader，直接走弱读路由
                // 2.2) 客户端配置强读，无论任何情况，不走弱读路由（即2.1的反面）
                boolean isWeakRead = conn.isWeakReadConsistency();
                if (parser.getVisitor().isWeakReadConsistency()) {
                    mode = ObRouteMode.WEAK_READ_ROUTE_MODE;
                } else if (isWeakRead && (!parser.getVisitor().isStrongReadConsistency())) {
                    mode = ObRouteMode.WEAK_READ_ROUTE_MODE;
                }
            }
        }
        String clusterName = conn.getInventory().getClusterName();
        String tenantName = conn.getInventory().getTenantName();
        ObClusterResource cr = ObClusterResourcePool.getInstance().getClusterResource(clusterName);
        // The read-write separation flag comes from the cluster resource and is used only when a
        // leader-first router is built.
        boolean isReadWriteSeprateDeploy = cr.isReadWriteSeparateDeploy();

        ObStatementRouter router = createRouter(parser, mode, conn.getInventory().getRoutePolicyEnum(), 
                conn.getInventory().getReadConsistencyEnum(), isReadWriteSeprateDeploy);
        router.setClusterName(clusterName);
        router.setInnerConnection(conn.isInnerConnection());

        // One timestamp closes the creation phase and opens the calculation phase, so the two
        // intervals neither overlap nor leave a gap.
        long calculatePartIdBeginUs = TimeUtils.getNanoTimeUs();
        router.setCreateRouterTimeUs(calculatePartIdBeginUs - createRouteBeginUs);

        try {
            // inner connection, `calculator` is not necessary
            if (!conn.isInnerConnection()) {
                ObLocationCalculator calculator = new ObLocationCalculator(clusterName, tenantName,
                        conn.getVarManager().getLastDbName(), router.getParser());
                // The partition id is sought in order: simple route info first, then the partition
                // name, then the SQL's prepared arguments; each later step runs only when the one
                // before returned null.
                Long partId = calculator.calculateBySimplePartInfo(simpleRouteInfo);
                if (null == partId) {
                    if (null == calculator.calculateByPartitionName()) {
                        calculator.calculate(preparedArguments);

                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format("calculate partition id by params in sql, "
                                    + "sql = %s, params = %s", sql, preparedArguments));
                        }
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format("calculate partition id by partition name, "
                                + "sql = %s, params = %s", sql, preparedArguments));
                        }
                    }

                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("calculate partition id by set simple partInfo, simpleRouteInfo = %s, sql = %s, params = %s",
                                simpleRouteInfo, sql, preparedArguments));
                    }
                }
                // Reached only when no calculation step threw; after an exception setCalculator is
                // skipped and the router keeps whatever calculator it had.
                router.setCalculator(calculator);
            } else {
                // for inner connection
                router.setCalculator(new ObLocationCalculator());
            }
        } catch (Exception e) {
            // Calculation failures are logged and swallowed so the router is still returned and
            // can route with the tenant-level location below.
            logger.warn(String.format("fail to calculate, route = %s", router), e);
        }

        long plBeginUs = TimeUtils.getNanoTimeUs();
        router.setCalculatePartIdTimeUs(plBeginUs - calculatePartIdBeginUs);

        TableEntryKey dummyKey = TableEntryKey.getDummyEntryKey(clusterName, tenantName);
        // The cache may return no entry; then tenantLocation is null and setPriorityLocation
        // leaves the router's locations and LDC flag unchanged.
        TableEntry dummyEntry = ObTableCache.getGlobalTableCache().getTableEntry(dummyKey);
        router.setDummyEntry(dummyEntry);
        TenantLocation tenantLocation = null != dummyEntry ? dummyEntry.getTenantLocation() : null;
        // LDC needs the global config, the inventory and the connection to agree, and
        // setPriorityLocation further limits it by route mode and location validity.
        boolean isEnableLDC = ObGlobalConfig.getInstance().isEnableLDC()
                && conn.getInventory().isEnableLDC()
                && conn.isEnableLDC();
        router.setPriorityLocation(tenantLocation, isEnableLDC);

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("fill statement route succ, mode=%s, router=%s", mode, router));
        }

        // Measures the dummy entry lookup together with setPriorityLocation, including the
        // subclass's fillTargetLocation.
        router.setPlLookupTimeUS(TimeUtils.getNanoTimeUs() - plBeginUs);
        return router;
    }
}
