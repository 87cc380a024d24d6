/*
 * Describes a routing target as a combination of IDC proximity, zone type and replica merge
 * status. A static map, filled once at class load, gives every RouteCommandEnum constant its
 * matching command. Together the twelve commands cover same IDC, same region and other region, for
 * read-write and read-only zones, in both merge states. equals and hashCode compare the three
 * fields with null checks, so commands with equal fields behave as the same key in hash-based
 * collections.
 */
package com.alipay.oceanbase.obproxy.route;

import com.alipay.oceanbase.obproxy.data.ObZoneTypeEnum;

import java.util.HashMap;
import java.util.Map;

public class ObRouteCommand {
    /**
     * Any of the three fields may be null; equals, hashCode and toString all accept that.
     */
    private ObIDCType                                idcType             = null;
    private ObZoneTypeEnum                           zoneTypeEnum        = null;
    private ObReplicStatusEnum                       replicStatusEnum    = null;
    /**
     * Filled only by the static block. It is a public, non-final HashMap, so any code can replace
     * its entries or the whole map.
     */
    public static Map<RouteCommandEnum, ObRouteCommand> routeCommandMap = new HashMap<RouteCommandEnum, ObRouteCommand>();



    /**
     * Each name lists proximity, zone type and merge status in that order, and the static block
     * builds exactly those field values for it.
     */
    enum RouteCommandEnum {
        SAME_IDC_READWRITE_UNMERGING, SAME_REGION_READWRITE_UNMERGING, SAME_IDC_READWRITE_MERGING, SAME_REGION_READWRITE_MERGING,

        OTHER_REGION_READWRITE_UNMERGING, OTHER_REGION_READWRITE_MERGING,

        SAME_IDC_READONLY_UNMERGING, SAME_REGION_READONLY_UNMERGING, SAME_IDC_READONLY_MERGING, SAME_REGION_READONLY_MERGING,

        OTHER_REGION_READONLY_UNMERGING, OTHER_REGION_READONLY_MERGING
    }

    static {
        // Each constant gets its own new command, so all twelve values differ from one another
        // under equals.
        routeCommandMap.put(RouteCommandEnum.SAME_IDC_READWRITE_UNMERGING, new ObRouteCommand(
            ObIDCType.SAME_IDC, ObZoneTypeEnum.READ_WRITE, ObReplicStatusEnum.UNMERGING));

        routeCommandMap.put(RouteCommandEnum.SAME_REGION_READWRITE_UNMERGING, new ObRouteCommand(
            ObIDCType.SAME_REGION, ObZoneTypeEnum.READ_WRITE, ObReplicStatusEnum.UNMERGING));

        routeCommandMap.put(RouteCommandEnum.SAME_IDC_READWRITE_MERGING, new ObRouteCommand(
            ObIDCType.SAME_IDC, ObZoneTypeEnum.READ_WRITE, ObReplicStatusEnum.MERGING));

        routeCommandMap.put(RouteCommandEnum.SAME_REGION_READWRITE_MERGING, new ObRouteCommand(
            ObIDCType.SAME_REGION, ObZoneTypeEnum.READ_WRITE, ObReplicStatusEnum.MERGING));

        routeCommandMap.put(RouteCommandEnum.OTHER_REGION_READWRITE_UNMERGING, new ObRouteCommand(
            ObIDCType.OTHER_REGION, ObZoneTypeEnum.READ_WRITE, ObReplicStatusEnum.UNMERGING));

        routeCommandMap.put(RouteCommandEnum.OTHER_REGION_READWRITE_MERGING, new ObRouteCommand(
            ObIDCType.OTHER_REGION, ObZoneTypeEnum.READ_WRITE, ObReplicStatusEnum.MERGING));

        routeCommandMap.put(RouteCommandEnum.SAME_IDC_READONLY_UNMERGING, new ObRouteCommand(
            ObIDCType.SAME_IDC, ObZoneTypeEnum.READ_ONLY, ObReplicStatusEnum.UNMERGING));

        routeCommandMap.put(RouteCommandEnum.SAME_REGION_READONLY_UNMERGING, new ObRouteCommand(
            ObIDCType.SAME_REGION, ObZoneTypeEnum.READ_ONLY, ObReplicStatusEnum.UNMERGING));

        routeCommandMap.put(RouteCommandEnum.SAME_IDC_READONLY_MERGING, new ObRouteCommand(
            ObIDCType.SAME_IDC, ObZoneTypeEnum.READ_ONLY, ObReplicStatusEnum.MERGING));

        routeCommandMap.put(RouteCommandEnum.SAME_REGION_READONLY_MERGING, new ObRouteCommand(
            ObIDCType.SAME_REGION, ObZoneTypeEnum.READ_ONLY, ObReplicStatusEnum.MERGING));

        routeCommandMap.put(RouteCommandEnum.OTHER_REGION_READONLY_UNMERGING, new ObRouteCommand(
            ObIDCType.OTHER_REGION, ObZoneTypeEnum.READ_ONLY, ObReplicStatusEnum.UNMERGING));

        routeCommandMap.put(RouteCommandEnum.OTHER_REGION_READONLY_MERGING, new ObRouteCommand(
            ObIDCType.OTHER_REGION, ObZoneTypeEnum.READ_ONLY, ObReplicStatusEnum.MERGING));
    }

    public ObRouteCommand(ObIDCType idcType, ObZoneTypeEnum zoneTypeEnum,
                          ObReplicStatusEnum replicStatusEnum) {
        this.idcType = idcType;
        this.zoneTypeEnum = zoneTypeEnum;
        this.replicStatusEnum = replicStatusEnum;
    }

    /**
     * Uses the usual 31-multiplier over the three fields, and a null field adds 0. With all fields
     * null: 31*1=31, 31*31=961, 31*961=29791. Enum hash codes are identity-based, so values for
     * non-null fields can differ between JVM runs.
     */
    @Override
    public int hashCode() {
        int result = 1;
        int prime = 31;
        result = prime * result + ((null == idcType) ? 0 : idcType.hashCode());
        result = prime * result + ((null == zoneTypeEnum) ? 0 : zoneTypeEnum.hashCode());
        result = prime * result + ((null == replicStatusEnum) ? 0 : replicStatusEnum.hashCode());
        return result;
    }

    /**
     * Field-by-field null-safe comparison that agrees with hashCode: equal commands always hash
     * alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // base ObRouteCommand.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ObRouteCommand other = (ObRouteCommand) obj;
        if (null != idcType) {
            if (!idcType.equals(other.idcType)) {
                return false;
            }
        } else if (null != other.idcType) {
            return false;
        }

        if (null != zoneTypeEnum) {
            if (!zoneTypeEnum.equals(other.zoneTypeEnum)) {
                return false;
            }
        } else if (null != other.zoneTypeEnum) {
            return false;
        }

        if (null != replicStatusEnum) {
            if (!replicStatusEnum.equals(other.replicStatusEnum)) {
                return false;
            }
        } else if (null != other.replicStatusEnum) {
            return false;
        }

        return true;
    }

    /**
     * The label prints as iDCType although the field is idcType.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("ObRouteCommand [iDCType=").append(idcType).append(", zoneTypeEnum=")
            .append(zoneTypeEnum).append(", replicStatusEnum=").append(replicStatusEnum)
            .append("]");
        return buffer.toString();
    }

    public ObIDCType getIDCType() {
        return idcType;
    }

    /**
     * Changing any field changes hashCode, so a command already used as a key in a hash-based
     * collection should not be changed; the shared commands in routeCommandMap change as well.
     */
    public void setIDCType(ObIDCType idcType) {
        this.idcType = idcType;
    }

    public ObZoneTypeEnum getZoneTypeEnum() {
        return zoneTypeEnum;
    }

    public void setZoneTypeEnum(ObZoneTypeEnum zoneTypeEnum) {
        this.zoneTypeEnum = zoneTypeEnum;
    }

    public ObReplicStatusEnum getReplicStatusEnum() {
        return replicStatusEnum;
    }

    public void setReplicStatusEnum(ObReplicStatusEnum replicStatusEnum) {
        this.replicStatusEnum = replicStatusEnum;
    }

}
