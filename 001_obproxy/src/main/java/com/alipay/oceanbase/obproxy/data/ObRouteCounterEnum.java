package com.alipay.oceanbase.obproxy.data;

/**
 * route counter enum
 */
public enum ObRouteCounterEnum {
    FIRST_LOOP (1),
    SECOND_LOOP(2),
    THIRD_LOOP (3),
    DEFAULT_LOOP (-1);

    private int counter;

    /**
     * Instantiates a new Ob route loop counter enum.
     *
     * @param counter the counter
     */
    ObRouteCounterEnum(int counter) {
        this.counter = counter;
    }

    /**
     * Gets enum by counter.
     *
     * @param counter the counter
     * @return the enum by counter
     */
    public static ObRouteCounterEnum getEnumByCounter(int counter) {
        // This is a linear scan over all constants. A counter that matches none, such as 0 or 4,
        // gives DEFAULT_LOOP, and so does -1.
        ObRouteCounterEnum[] enums = ObRouteCounterEnum.values();
        for (ObRouteCounterEnum routeCounterEnum : enums) {
            if (routeCounterEnum.counter == counter) {
                return routeCounterEnum;
            }
        }

        return DEFAULT_LOOP;
    }

    /**
     * Is third loop boolean.
     *
     * @param routeLoopCounter the route loop counter
     * @return the boolean
     */
    public static boolean isThirdLoop(int routeLoopCounter) {
        // This is true only for counter 3. Any unmatched counter maps to DEFAULT_LOOP and gives
        // false.
        ObRouteCounterEnum routeCounterEnum = ObRouteCounterEnum.getEnumByCounter(routeLoopCounter);
        return (ObRouteCounterEnum.THIRD_LOOP == routeCounterEnum);
    }

    /**
     * Is first loop boolean.
     *
     * @param routeLoopCounter the route loop counter
     * @return the boolean
     */
    public static boolean isFirstLoop(int routeLoopCounter) {
        // This is true only for counter 1. An unmatched counter gives false.
        ObRouteCounterEnum routeCounterEnum = ObRouteCounterEnum.getEnumByCounter(routeLoopCounter);
        return (ObRouteCounterEnum.FIRST_LOOP == routeCounterEnum);
    }
}
