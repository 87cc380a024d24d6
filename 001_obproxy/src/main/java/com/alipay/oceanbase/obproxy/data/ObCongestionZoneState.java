package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.util.TimeUtils;

/**
 * Ob congestion zone state
 */
public class ObCongestionZoneState {
    //zone state
    public static enum ObZoneState {
        /**
         * These index values are the keys for getObZoneState(long). Keep them distinct, because
         * the lookup returns the first constant whose index matches.
         */
        INACTIVE("INACTIVE", 0),
        ACTIVE("ACTIVE", 1),
        MERGE("MERGE", 2),
        UPGRADE("UPGRADE", 3),
        DELETED("DELETED", 4),
        UNKNOWN("UNKNOWN", 5);

        private String name;
        private long   index;

        private ObZoneState(String name, long index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Maps a numeric state to a constant. Any value other than 0 to 4 falls through to
         * UNKNOWN, including 5 itself, so this lookup never throws.
         */
        public static ObZoneState getObZoneState(long index) {
            if (INACTIVE.index == index) {
                return INACTIVE;
            } else if (ACTIVE.index == index) {
                return ACTIVE;
            } else if (MERGE.index == index) {
                return MERGE;
            } else if (UPGRADE.index == index) {
                return UPGRADE;
            } else if (DELETED.index == index) {
                return DELETED;
            } else {
                return UNKNOWN;
            }
        }

        /**
         * Names are matched ignoring case, so "merge" gives MERGE. A null or unrecognised name
         * gives UNKNOWN, because equalsIgnoreCase returns false for null.
         */
        public static ObZoneState getObZoneState(String name) {
            if (INACTIVE.name.equalsIgnoreCase(name)) {
                return INACTIVE;
            } else if (ACTIVE.name.equalsIgnoreCase(name)) {
                return ACTIVE;
            } else if (MERGE.name.equalsIgnoreCase(name)) {
                return MERGE;
            } else if (UPGRADE.name.equalsIgnoreCase(name)) {
                return UPGRADE;
            } else if (DELETED.name.equalsIgnoreCase(name)) {
                return DELETED;
            } else {
                return UNKNOWN;
            }
        }

        public long getIndex() {
            return index;
        }

        public void setIndex(long index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * With the no-argument constructor, a zone counts as ACTIVE with empty names and an INVALID
     * type until they are set.
     */
    private ObZoneState    state              = ObZoneState.ACTIVE;

    private String         zoneName           = "";
    private String         regionName         = "";
    private String         idcName            = "";
    private ObZoneTypeEnum zoneType           = ObZoneTypeEnum.INVALID;

    /**
     * This stays 0 until renewLastRevalidateTime is first called. It is in milliseconds, while
     * ObRouteEntry keeps its times in microseconds.
     */
    private long           lastRevalidateTimeMs = 0;

    /**
     * Instantiates a new Ob congestion zone state.
     */
    public ObCongestionZoneState() {

    }

    /**
     * Instantiates a new Ob congestion zone state.
     *
     * @param zoneName   the zone name
     * @param regionName the region name
     * @param idcName    the idc name
     * @param state      the state
     * @param zoneType   the zone type
     */
    public ObCongestionZoneState(String zoneName, String regionName, String idcName, ObZoneState state, ObZoneTypeEnum zoneType) {
        this.zoneName = zoneName;
        this.regionName = regionName;
        this.idcName = idcName;
        this.state = state;
        this.zoneType = zoneType;
    }

    /**
     * Gets zone name.
     *
     * @return the zone name
     */
    public String getZoneName() {
        return zoneName;
    }

    /**
     * Gets region name.
     *
     * @return the region name
     */
    public String getRegionName() {
        return regionName;
    }

    /**
     * Gets idc name.
     *
     * @return the idc name
     */
    public String getIdcName() {
        return idcName;
    }

    /**
     * Gets zone state.
     *
     * @return the zone state
     */
    public ObZoneState getZoneState() {
        return state;
    }

    /**
     * Sets zone state.
     *
     * @param state the state
     */
    public void setZoneState(ObZoneState state) {
        this.state = state;
    }

    /**
     * Is upgrading boolean.
     *
     * @return the boolean
     */
    public boolean isUpgrading() {
        return ObZoneState.UPGRADE == state;
    }

    /**
     * Is merging boolean.
     *
     * @return the boolean
     */
    public boolean isMerging() {
        return ObZoneState.MERGE == state;
    }

    /**
     * Is deleted boolean.
     *
     * @return the boolean
     */
    public boolean isDeleted() {
        return ObZoneState.DELETED == state;
    }

    /**
     * Is inactive boolean.
     *
     * @return the boolean
     */
    public boolean isInactive() {
        return ObZoneState.INACTIVE == state;
    }

    /**
     * Is readoney zone boolean.
     *
     * @return the boolean
     */
    public boolean isReadoneyZone() {
        return ObZoneTypeEnum.READ_ONLY == zoneType;
    }

    /**
     * Renew the last revalidate time of zone.
     */
    public void renewLastRevalidateTime() {
        lastRevalidateTimeMs = TimeUtils.getCurrentTimeMs();
    }

    /**
     * Get the last revalidate time of zone.
     *
     * @return the last revalidate time millis
     */
    public long getLastRevalidateTimeMs() {
        return lastRevalidateTimeMs;
    }

    /**
     * Gets zone type.
     *
     * @return the zone type
     */
    public ObZoneTypeEnum getZoneType() {
        return zoneType;
    }

    /**
     * Sets zone type.
     *
     * @param zoneType the zone type
     */
    public void setZoneType(ObZoneTypeEnum zoneType) {
        this.zoneType = zoneType;
    }

    /**
     * This uses the same five fields as equals. lastRevalidateTimeMs is left out of both, so
     * renewing it never changes equality or the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((null == zoneName) ? 0 : zoneName.hashCode());
        result = prime * result + ((null == regionName) ? 0 : regionName.hashCode());
        result = prime * result + ((null == idcName) ? 0 : idcName.hashCode());
        result = prime * result + ((null == state) ? 0 : state.hashCode());
        result = prime * result + ((null == zoneType) ? 0 : zoneType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj) {
            return false;
        }
        // The classes must match exactly rather than by instanceof, so a subclass instance is
        // never equal to a base instance.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final ObCongestionZoneState other = (ObCongestionZoneState) obj;
        if (null != zoneName) {
            if (!zoneName.equals(other.zoneName)) {
                return false;
            }
        } else {
            if (null != other.zoneName) {
                return false;
            }
        }

        if (null != regionName) {
            if (!regionName.equals(other.regionName)) {
                return false;
            }
        } else {
            if (null != other.regionName) {
                return false;
            }
        }

        if (null != idcName) {
            if (!idcName.equals(other.idcName)) {
                return false;
            }
        } else {
            if (null != other.idcName) {
                return false;
            }
        }

        if (null != zoneType) {
            if (!zoneType.equals(other.zoneType)) {
                return false;
            }
        } else {
            if (null != other.zoneType) {
                return false;
            }
        }

        // Enum constants are singletons, so comparing references is enough here and also covers
        // null on either side.
        if (state != other.state) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObCongestionZoneState [");
        sb.append("zoneName=").append(zoneName).append(", ");
        sb.append("regionName=").append(regionName).append(", ");
        sb.append("idcName=").append(idcName).append(", ");
        sb.append("zoneType=").append(zoneType).append(", ");
        sb.append("state=").append(state.getName()).append(", ");
        // A zone that was never revalidated prints the formatted date for time 0.
        sb.append("lastRevalidateTimeMs=").append(TimeUtils.formatTimeMsToDate(lastRevalidateTimeMs)).append("]");
        return sb.toString();
    }
}
