/*
 * Holds one server's address, its reported status, its congestion state, its start and stop times
 * and the zone it belongs to. It also maps status names or numeric indices to the nested
 * ServerStatus enum. The zone, region and IDC getters delegate to the held ObZoneStateInfo, so
 * they need a zone from the five-argument constructor. isValid checks every part except the
 * congestion state, and equals and hashCode compare the same six fields, which keeps them
 * consistent for hash-based collections.
 */
package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.data.ObCongestionEntry.ObServerState;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

public class ObServerStateInfo {
    private ObServerAddr      server;
    /**
     * Defaults to the UNKNOWN entry, whose index ServerStatus.isValid rejects.
     */
    private ServerStatus      serverStatus     = ServerStatus.OB_DISPLAY_MAX;
    /**
     * Starts as ACTIVE and changes only through setCongestionServerState; isValid does not look at
     * it.
     */
    private ObServerState cgtserverState = ObServerState.ACTIVE;
    /**
     * isInService tests for a positive value; -1 makes isValid false, while the default 0 passes
     * it.
     */
    private long              startTime        = 0L; // start time
    /**
     * isUpgrading tests for a positive value; like startTime, -1 fails isValid and 0 passes.
     */
    private long              stopTime         = 0L; // stop time
    private ObZoneStateInfo   zoneState        = null;

    /**
     * Leaves server and zoneState null, and isValid and the zone getters dereference them, so on
     * such an instance those calls throw NullPointerException.
     */
    public ObServerStateInfo() {

    }

    public ObServerStateInfo(ObServerAddr server, long startTime, long stopTime,
                             ServerStatus serverStatus, ObZoneStateInfo zone) {
        this.server = server;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.serverStatus = serverStatus;
        this.zoneState = zone;
    }

    /**
     * Pairs a display name with a numeric index; OB_DISPLAY_MAX is both the fallback for unmatched
     * lookups and the exclusive upper bound in isValid.
     */
    public static enum ServerStatus {
        OB_SERVER_INACTIVE("INACTIVE", 0), OB_SERVER_ACTIVE("ACTIVE", 1), OB_SERVER_DELETING(
            "DELETING", 2), OB_DISPLAY_MAX("UNKNOWN", 3), ;

        private String name;
        private long   index;

        ServerStatus(String name, long index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Compares against each constant's current index in turn; any other value, e.g. 5 or -1,
         * falls through to OB_DISPLAY_MAX, as does 3 itself.
         */
        public static ServerStatus getServerStatus(long index) {
            if (OB_SERVER_INACTIVE.index == index) {
                return OB_SERVER_INACTIVE;
            } else if (OB_SERVER_ACTIVE.index == index) {
                return OB_SERVER_ACTIVE;
            } else if (OB_SERVER_DELETING.index == index) {
                return OB_SERVER_DELETING;
            }
            return OB_DISPLAY_MAX;
        }

        /**
         * Matches case-insensitively, so "active" and "ACTIVE" both give OB_SERVER_ACTIVE;
         * "UNKNOWN", unmatched text and null (equalsIgnoreCase returns false for null) all return
         * OB_DISPLAY_MAX.
         */
        public static ServerStatus getServerStatus(String name) {
            if (OB_SERVER_INACTIVE.name.equalsIgnoreCase(name)) {
                return OB_SERVER_INACTIVE;
            } else if (OB_SERVER_ACTIVE.name.equalsIgnoreCase(name)) {
                return OB_SERVER_ACTIVE;
            } else if (OB_SERVER_DELETING.name.equalsIgnoreCase(name)) {
                return OB_SERVER_DELETING;
            }
            return OB_DISPLAY_MAX;
        }

        /**
         * Half-open range [INACTIVE index, DISPLAY_MAX index): with indices 0 to 3 this is true
         * for INACTIVE, ACTIVE and DELETING and false for OB_DISPLAY_MAX.
         */
        public boolean isValid() {
            return (this.index >= OB_SERVER_INACTIVE.getIndex() && index < OB_DISPLAY_MAX
                .getIndex());
        }

        public long getIndex() {
            return index;
        }

        /**
         * Each enum constant is a single shared instance, so a new index here is seen by every
         * holder and changes what getServerStatus(long) and isValid return across the JVM.
         */
        public void setIndex(long index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        /**
         * Changes the shared constant's name, which alters getServerStatus(String) matching and
         * toString output everywhere.
         */
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Getter method for property server.
     *
     * @return property value of server
     */
    public ObServerAddr getServerAddr() {
        return this.server;
    }

    /**
     * Getter method for property startTime.
     *
     * @return property value of startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Getter method for property stopTime.
     *
     * @return property value of stopTime
     */
    public long getStopTime() {
        return stopTime;
    }

    /**
     * Any positive start time counts as in service; the default 0 and -1 both give false.
     */
    public boolean isInService() {
        return startTime > 0;
    }

    /**
     * Independent of startTime, so a server can report both in service and upgrading at once.
     */
    public boolean isUpgrading() {
        return stopTime > 0;
    }

    /**
     * Setter method for property startTime.
     *
     * @param startTime value to be assigned to property startTime
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Setter method for property stopTime.
     *
     * @param stopTime value to be assigned to property stopTime
     */
    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * Getter method for property serverStatus.
     *
     * @return property value of serverStatus
     */
    public ServerStatus getServerStatus() {
        return this.serverStatus;
    }

    /**
     * Setter method for property serverStatus.
     *
     * @param serverStatus value to be assigned to property serverStatus
     */
    public void setServerStatus(ServerStatus serverStatus) {
        this.serverStatus = serverStatus;
    }

    /**
     * Getter method for property zoneState.
     *
     * @return property value of zoneState
     */
    public ObZoneStateInfo getZoneStateInfo() {
        return this.zoneState;
    }

    /**
     * get zone name from zone state info
     */
    public String getZoneName() {
        // Delegates to zoneState and throws NullPointerException when no zone was supplied.
        return this.zoneState.getZoneName();
    }

    /**
     * get region from zone state info
     */
    public String getRegionName() {
        return this.zoneState.getRegionName();
    }

    /**
     * get idc name from zone state info
     */
    public String getIdcName() {
        return this.zoneState.getIdcName();
    }

    public ObServerState getCongestionServerState() {
        return cgtserverState;
    }

    public void setCongestionServerState(ObServerState congestionServerState) {
        this.cgtserverState = congestionServerState;
    }
    /**
     * Forwards to ServerStatus.getServerStatus(String), so unmatched or null text yields
     * OB_DISPLAY_MAX.
     */
    public static ServerStatus getServerStatus(String serverStatus) {
        return ServerStatus.getServerStatus(serverStatus);
    }

    /**
     * server.isValid() runs first, so server must be non-null; times of -1 are rejected while 0
     * passes, and the status must lie inside ServerStatus.isValid's range.
     */
    public boolean isValid() {
        return (server.isValid() && zoneState != null && startTime != -1 && stopTime != -1 && serverStatus
            .isValid());
    }

    @Override
    public String toString() {
        StringBuilder buffect = new StringBuilder();
        // Times go through TimeUtils.formatTimeUsToDate, statuses print by display name, and a
        // null zoneState appends as "null".
        buffect.append("ObServerStateInfo [").append("server=").append(server).append(", startTime=")
            .append(TimeUtils.formatTimeUsToDate(startTime)).append(", stopTime=")
            .append(TimeUtils.formatTimeUsToDate(stopTime)).append(", serverStatus=")
            .append(serverStatus.getName()).append(", cgtserverState=").append(cgtserverState.getName())
            .append(", zoneState=").append(zoneState).append("]");
        return buffect.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-multiplier combination over the same six fields that equals checks.
        result = prime * result + ((null == server) ? 0 : server.hashCode());
        // Folds the long into an int by XORing its high and low halves, e.g. (1L << 32) | 5 gives
        // 1 ^ 5 = 4.
        result = prime * result + ((int) (startTime ^ (startTime >>> 32)));
        result = prime * result + ((int) (stopTime ^ (stopTime >>> 32)));
        result = prime * result + ((null == serverStatus) ? 0 : serverStatus.hashCode());
        result = prime * result + ((null == cgtserverState) ? 0 : cgtserverState.hashCode());
        result = prime * result + ((null == zoneState) ? 0 : zoneState.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (null == obj)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ObServerStateInfo other = (ObServerStateInfo) obj;
        if (null != server) {
            if (!server.equals(other.server))
                return false;
        } else if (null != other.server) {
            return false;
        }

        // Enum constants are singletons, so a reference comparison is enough; for server and
        // zoneState, null on both sides counts as equal.
        if (serverStatus != other.serverStatus) {
            return false;
        }

        if (cgtserverState != other.cgtserverState) {
            return false;
        }

        if (startTime != other.startTime) {
            return false;
        }

        if (stopTime != other.stopTime) {
            return false;
        }

        if (null != zoneState) {
            if (!zoneState.equals(other.zoneState))
                return false;
        } else if (null != other.zoneState) {
            return false;
        }

        return true;
    }
}
