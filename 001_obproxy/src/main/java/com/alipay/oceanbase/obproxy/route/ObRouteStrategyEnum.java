package com.alipay.oceanbase.obproxy.route;

/**
 * Route policy for choosing among replicas by zone type. The name is what the route_policy URL
 * parameter, the ob_route_policy variable and "SET @@ob_route_policy" use; no file defines these
 * names, so they are chosen here as the constant's name without "_STRATEGY".
 */
public enum ObRouteStrategyEnum {
    INVALID("INVALID"),
    READONLY_ZONE_FIRST_STRATEGY("READONLY_ZONE_FIRST"),
    ONLY_READONLY_ZONE_STRATEGY("ONLY_READONLY_ZONE"),
    ONLY_READWRITE_ZONE_STRATEGY("ONLY_READWRITE_ZONE"),
    STRONG_CONSISTENCY_STRATEGY("STRONG_CONSISTENCY"),
    NON_RW_SEPARATION_STRATEGY("NON_RW_SEPARATION");

    public final String name;

    private ObRouteStrategyEnum(String name) {
        this.name = name;
    }

    /**
     * Names match ignoring case and surrounding blanks; a null or unknown name gives INVALID.
     */
    public static ObRouteStrategyEnum getStrategyByName(String name) {
        if (null != name) {
            for (ObRouteStrategyEnum strategy : values()) {
                if (strategy.name.equalsIgnoreCase(name.trim())) {
                    return strategy;
                }
            }
        }
        return INVALID;
    }

    public String getName() {
        return name;
    }
}
