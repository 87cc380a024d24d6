package com.alipay.oceanbase.obproxy.data;

/**
 * the ip and port of server and server type has been retryed
 */
public class ObRouteAddr {

    /**
     * This pairs a server address with a route loop counter. The DEFAULT_LOOP default is replaced
     * by whatever the constructor receives, null included.
     */
    private ObServerAddr       serverAddr         = null;
    private ObRouteCounterEnum routeCounterEnum   = ObRouteCounterEnum.DEFAULT_LOOP;

    public ObRouteAddr(ObServerAddr serverAddr, ObRouteCounterEnum routeCounterEnum) {
        this.serverAddr = serverAddr;
        this.routeCounterEnum = routeCounterEnum;
    }

    /**
     * Gets observer address.
     *
     * @return the ob server address
     */
    public ObServerAddr getObServerAddr() {
        return serverAddr;
    }

    /**
     * Sets observer address.
     *
     * @param addr the addr
     */
    public void setObServerAddr(ObServerAddr addr) {
        this.serverAddr = addr;
    }

    /**
     * Gets ob route counter enum.
     *
     * @return the ob choose iter enum
     */
    public ObRouteCounterEnum getObRouteCounterEnum() {
        return routeCounterEnum;
    }

    /**
     * Sets ob route counter enum.
     *
     * @param routeCounterEnum the route loop counter enum
     */
    public void setObRouteCounterEnum(ObRouteCounterEnum routeCounterEnum) {
        this.routeCounterEnum = routeCounterEnum;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("serverAddr: ").append(serverAddr.toString())
                .append(", routeCounterEnum = ").append(routeCounterEnum);

        return stringBuffer.toString();
    }

}
