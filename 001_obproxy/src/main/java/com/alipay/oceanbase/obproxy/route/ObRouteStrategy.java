package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.route.ObRouteCommand.RouteCommandEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The route commands of each strategy, highest priority first. Within one zone type the order is
 * that of RouteCommandEnum: unmerging before merging, same IDC before same region, both before
 * other regions. Read-only-zone-first takes the read-only commands, then the read-write ones; the
 * "only" strategies keep one zone type; strong consistency needs the leaders, which live in
 * read-write zones; without read/write separation every command counts, read-write first.
 */
public class ObRouteStrategy {
    private static final Map<ObRouteStrategyEnum, List<ObRouteCommand>> strategyCommands = new EnumMap<ObRouteStrategyEnum, List<ObRouteCommand>>(
                                                                                              ObRouteStrategyEnum.class);

    static {
        List<ObRouteCommand> readWrite = new ArrayList<ObRouteCommand>();
        List<ObRouteCommand> readOnly = new ArrayList<ObRouteCommand>();
        for (RouteCommandEnum command : RouteCommandEnum.values()) {
            if (command.name().contains("_READONLY_")) {
                readOnly.add(ObRouteCommand.routeCommandMap.get(command));
            } else {
                readWrite.add(ObRouteCommand.routeCommandMap.get(command));
            }
        }
        List<ObRouteCommand> readOnlyFirst = new ArrayList<ObRouteCommand>(readOnly);
        readOnlyFirst.addAll(readWrite);
        List<ObRouteCommand> readWriteFirst = new ArrayList<ObRouteCommand>(readWrite);
        readWriteFirst.addAll(readOnly);

        strategyCommands.put(ObRouteStrategyEnum.READONLY_ZONE_FIRST_STRATEGY,
            Collections.unmodifiableList(readOnlyFirst));
        strategyCommands.put(ObRouteStrategyEnum.ONLY_READONLY_ZONE_STRATEGY,
            Collections.unmodifiableList(readOnly));
        strategyCommands.put(ObRouteStrategyEnum.ONLY_READWRITE_ZONE_STRATEGY,
            Collections.unmodifiableList(readWrite));
        strategyCommands.put(ObRouteStrategyEnum.STRONG_CONSISTENCY_STRATEGY,
            Collections.unmodifiableList(readWrite));
        strategyCommands.put(ObRouteStrategyEnum.NON_RW_SEPARATION_STRATEGY,
            Collections.unmodifiableList(readWriteFirst));
    }

    /**
     * Null for INVALID or a null strategy.
     */
    public static List<ObRouteCommand> getCommandsByStrategy(ObRouteStrategyEnum strategy) {
        return null == strategy ? null : strategyCommands.get(strategy);
    }
}
