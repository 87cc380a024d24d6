package com.alipay.oceanbase.obproxy.route;

/**
 * How a statement picks its server: leader first (strong reads and writes), weak read (replicas
 * by LDC priority), random replica, or random follower only.
 */
public enum ObRouteMode {
    INVALID_ROUTE_MODE("INVALID_ROUTE_MODE"),
    LEADER_FIRST_ROUTE_MODE("LEADER_FIRST_ROUTE_MODE"),
    RANDOM_ROUTE_MODE("RANDOM_ROUTE_MODE"),
    ONLY_FOLLOWER_RANDOM_ROUTE_MODE("ONLY_FOLLOWER_RANDOM_ROUTE_MODE"),
    WEAK_READ_ROUTE_MODE("WEAK_READ_ROUTE_MODE");

    private String name;

    private ObRouteMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
