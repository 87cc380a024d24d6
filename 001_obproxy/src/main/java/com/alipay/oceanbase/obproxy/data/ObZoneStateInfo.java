/*
 * Describes one zone: its zone, region and IDC names, merge flag, status, type and congestion
 * state. The nested ZoneStatus maps a numeric index or a case-insensitive name to a constant,
 * falling back to UNKNOWN. isValid() needs a non-empty zone name together with a valid status and
 * a valid type. equals and hashCode compare the three names, the merge flag, the status and the
 * congestion state, but not the zone type.
 */
package com.alipay.oceanbase.obproxy.data;

public class ObZoneStateInfo {
    private String                      zoneName     = "";
    private String                      regionName   = "";
    private String                      idcName      = "";
    private boolean                     isMerging    = false;
    private ZoneStatus                  zoneStatus   = ZoneStatus.UNKNOWN;
    private ObZoneTypeEnum              zoneType     = ObZoneTypeEnum.INVALID;
    /**
     * Starts as ACTIVE and the six-argument constructor does not touch it, so only
     * setCongestionZoneState changes it.
     */
    private ObCongestionZoneState.ObZoneState cgtzoneState = ObCongestionZoneState.ObZoneState.ACTIVE;

    public ObZoneStateInfo() {
    }

    /**
     * Parameters come in zone, region, idc order, and the congestion state stays at its ACTIVE
     * default.
     */
    public ObZoneStateInfo(String zone, String region, String idc, boolean isMerging,
                           ZoneStatus zoneStatus, ObZoneTypeEnum zoneType) {
        this.zoneName = zone;
        this.idcName = idc;
        this.regionName = region;
        this.isMerging = isMerging;
        this.zoneStatus = zoneStatus;
        this.zoneType = zoneType;
    }

    public enum ZoneStatus {
        /**
         * Indexes 0, 1 and 2 fix the range that isValid checks.
         */
        INACTIVE("INACTIVE", 0), ACTIVE("ACTIVE", 1), UNKNOWN("UNKNOWN", 2);

        private String name;
        private long   index;

        private ZoneStatus(String name, long index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Matches INACTIVE and ACTIVE by index; any other number, e.g. 2, 5 or -1, yields UNKNOWN.
         */
        public static ZoneStatus getZoneStatus(long index) {
            if (INACTIVE.index == index) {
                return INACTIVE;
            } else if (ACTIVE.index == index) {
                return ACTIVE;
            } else {
                return UNKNOWN;
            }
        }

        /**
         * Case-insensitive, so "active" gives ACTIVE; null or an unmatched name gives UNKNOWN
         * because equalsIgnoreCase returns false for them.
         */
        public static ZoneStatus getZoneStatus(String name) {
            if (INACTIVE.name.equalsIgnoreCase(name)) {
                return INACTIVE;
            } else if (ACTIVE.name.equalsIgnoreCase(name)) {
                return ACTIVE;
            } else {
                return UNKNOWN;
            }
        }

        /**
         * Valid means index within [INACTIVE index, UNKNOWN index); with 0, 1, 2 that admits
         * INACTIVE and ACTIVE and rejects UNKNOWN.
         */
        public boolean isValid() {
            return (index >= INACTIVE.getIndex()) && (index < UNKNOWN.getIndex());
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
     * Shortcut to the name lookup, returning UNKNOWN for unmatched names.
     */
    public static ZoneStatus getZoneStatus(String zoneStatus) {
        return ZoneStatus.getZoneStatus(zoneStatus);
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getIdcName() {
        return idcName;
    }

    public boolean isMerging() {
        return isMerging;
    }

    public ZoneStatus getZoneStatus() {
        return zoneStatus;
    }

    public void setZoneStatus(ZoneStatus zoneStatus) {
        this.zoneStatus = zoneStatus;
    }

    public ObCongestionZoneState.ObZoneState getCongestionZoneState() {
        return this.cgtzoneState;
    }

    public void setCongestionZoneState(ObCongestionZoneState.ObZoneState cgtzoneState) {
        this.cgtzoneState = cgtzoneState;
    }

    /**
     * A default-constructed instance fails here: its name is empty, its status is UNKNOWN and its
     * type is INVALID.
     */
    public boolean isValid() {
        return !zoneName.isEmpty() && zoneStatus.isValid() && zoneType.isValid();
    }

    public void setMerging(boolean isMerging) {
        this.isMerging = isMerging;
    }

    public ObZoneTypeEnum getZoneType() {
        return zoneType;
    }

    public void setZoneType(ObZoneTypeEnum zoneType) {
        this.zoneType = zoneType;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // The status and congestion state print through getName(), but the zone type prints its
        // constant identifier such as READ_ONLY rather than its lowercase name.
        buffer.append("ObZoneStateInfo [zoneName=").append(zoneName).append(", regionName=")
            .append(regionName).append(", idcName=").append(idcName).append(", isMerging=")
            .append(isMerging).append(", zoneStatus=").append(zoneStatus.getName())
            .append(", cgtzoneState=").append(cgtzoneState.getName()).append(", zoneType=")
            .append(zoneType.name()).append("]");
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        // Mixes merge flag, names, status and congestion state with factor 31 and leaves out
        // zoneType, matching equals, so two infos differing only in type hash alike.
        int result = 1;
        final int prime = 31;
        result = prime * result + (isMerging ? 1 : 0);
        result = prime * result + ((null == zoneName) ? 0 : zoneName.hashCode());
        result = prime * result + ((null == regionName) ? 0 : regionName.hashCode());
        result = prime * result + ((null == idcName) ? 0 : idcName.hashCode());
        result = prime * result + ((null == zoneStatus) ? 0 : zoneStatus.hashCode());
        result = prime * result + ((null == cgtzoneState) ? 0 : cgtzoneState.hashCode());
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
        // The exact-class check means an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ObZoneStateInfo other = (ObZoneStateInfo) obj;
        if (null != zoneName) {
            if (!zoneName.equals(other.zoneName)) {
                return false;
            }
        } else if (null != other.zoneName) {
            return false;
        }
        if (null != regionName) {
            if (!regionName.equals(other.regionName)) {
                return false;
            }
        } else if (null != other.regionName) {
            return false;
        }
        if (null != idcName) {
            if (!idcName.equals(other.idcName)) {
                return false;
            }
        } else if (null != other.idcName) {
            return false;
        }
        // Enum constants compare by identity, so reference comparison is enough here.
        if (zoneStatus != other.zoneStatus) {
            return false;
        }
        if (isMerging != other.isMerging) {
            return false;
        }
        if (null != cgtzoneState) {
            if (!cgtzoneState.equals(other.cgtzoneState)) {
                return false;
            }
        } else if (null != other.cgtzoneState) {
            return false;
        }
        return true;
    }

}
