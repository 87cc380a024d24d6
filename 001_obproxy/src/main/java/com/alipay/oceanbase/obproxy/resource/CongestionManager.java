/*
 * Keeps the congestion-control state for one cluster: a health entry per server address and the
 * zone metadata that each entry is bound to. Zone records arrive through updateZone and server
 * states through updateServer. A server whose zone is not yet known gets its zone registered in
 * the DELETED state first, so every entry has a zone object to bind to. When a zone's region, idc,
 * type or non-deleted state changes, its record is replaced in the list and pushed into each
 * matching entry by revalidateZone. getVirtualRegionInfo reads the same zone list to map an idc
 * name to region names, and reset empties both collections.
 */
package com.alipay.oceanbase.obproxy.resource;

import com.alipay.oceanbase.obproxy.cache.ObIdcRegionCache;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.ObCongestionEntry;
import com.alipay.oceanbase.obproxy.data.ObCongestionEntry.ObServerState;
import com.alipay.oceanbase.obproxy.data.ObCongestionZoneState;
import com.alipay.oceanbase.obproxy.data.ObCongestionZoneState.ObZoneState;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ObVirtualRegion;
import com.alipay.oceanbase.obproxy.data.ObZoneTypeEnum;
import com.alipay.oceanbase.obproxy.data.RegionMatchType;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.exception.UnexpectedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;

public class CongestionManager {

    // 对应一个集群 

    private static final Log                           logger            = LogFactory
                                                                             .getLog("commonLogger");

    /**
     * Server entries keyed by address. A server reporting DELETED is removed, so the size counts
     * only servers not yet deleted.
     */
    private Map<ObServerAddr, ObCongestionEntry> congestionMap     = new ConcurrentHashMap<ObServerAddr, ObCongestionEntry>();

    /**
     * Zone records. updateZone replaces a known zone at its found index and appends only unknown
     * names, so each zone name appears once.
     */
    private List<ObCongestionZoneState>          zones             = new CopyOnWriteArrayList<ObCongestionZoneState>();

    // 标志缺省路由是否已经生成 
    private boolean                              isBaseServersAdded = false;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CongestionManager [isBaseServersAdded=").append(isBaseServersAdded)
            .append(", zones=").append(zones).append(", congestionEntrys=")
            .append(getAllCongesionEntryString()).append("]");

        return sb.toString();
    }

    /**
     * 遍历所有的ObServerCongestion对象, 
     * 返回所有的ObServerCongestion的描述信息 
     *  
     * @return  
     */
    public String getAllCongesionEntryString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[");
        // Every value is followed by a comma, so two entries print as "[a,b,]" and an empty map
        // prints "[]".
        for (Map.Entry<ObServerAddr, ObCongestionEntry> entry : congestionMap
            .entrySet()) {
            sb.append(entry.getValue().toString()).append(",");
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * 重置成初始状态  
     *   
     */
    public void reset() {
        isBaseServersAdded = false;
        congestionMap.clear();
        zones.clear();
    }

    /**
     * 设置所有的服务状态为alive状态  
     *   
     */
    public void setAllServerAlive() {
        for (Map.Entry<ObServerAddr, ObCongestionEntry> entry : congestionMap
            .entrySet()) {
            // Only entries present at call time are reset. Servers added afterwards keep the state
            // given at their own registration.
            entry.getValue().setAlive();
        }
    }

    /**
     * 返回拥塞控制特性是否生效  
     * 自动探测功能开启, 同时缺省路由已经生成就会返回 true  
     * @return  
     */
    public boolean isCongestionAvaliable() {
        // Both conditions must hold: base servers added here, and congestion enabled in the global
        // config.
        return isBaseServersAdded
               && ObGlobalConfig.getInstance().isCongestionEnabled();
    }

    /**
     * 返回缺省路由是否已经生成的标志  
     * @return  
     */
    public boolean isBaseServersAdded() {
        return isBaseServersAdded;
    }

    /**
     * 设置基础路由已经生成的标志 
     *    
     */
    public void setBaseServersAdded() {
        isBaseServersAdded = true;
    }

    /**
     * 根据服务地址返回ObCongestionEntry 
     *  
     * @param addr  
     * @return  
     */
    public ObCongestionEntry getCongestionEntry(ObServerAddr addr) {
        return congestionMap.get(addr);
    }

    /**
     * 返回探测结构数量  
     *  
     * @return  
     */
    public int getEntryCount() {
        return congestionMap.size();
    }

    /**
     * 更新服务的状态, 如果不存在则添加  
     *  
     * @param addr 
     * @param state 
     * @param zoneName 
     * @param idcName 
     */
    public void updateServer(ObServerAddr addr, ObServerState state,
                             String zoneName, String regionName, String idcName,
                             ObZoneTypeEnum zoneTypeEnum) {
        // Everything goes through revalidateServer. A known address is updated in place, and an
        // unknown one is added only when zoneName is not blank.
        revalidateServer(addr, state, zoneName, regionName, idcName,
                         zoneTypeEnum);
    }

    public void updateZone(String zoneName, String regionName, String idcName,
                           ObZoneState state, ObZoneTypeEnum zoneTypeEnum) {
        boolean handleChangedZone = false;
        ObCongestionZoneState targetZone = null;
        ObCongestionZoneState newZone = null;
        int idx = 0;

        // Linear, case-sensitive name scan. idx ends at the matching position, which zones.set
        // uses later to replace the record in place.
        for (ObCongestionZoneState zone : zones) {
            if (zone.getZoneName().equals(zoneName)) {
                targetZone = zone;
                break;
            }
            idx++;
        }

        // An unknown zone, or a change of region, idc or zone type, rebuilds the record. A state
        // change to DELETED edits the existing record in place. Any other state change also
        // rebuilds. Identical data does nothing.
        if (null == targetZone) {
            handleChangedZone = true;
        } else {
            if (!targetZone.getRegionName().equals(regionName)) {
                handleChangedZone = true;
                logger
                    .info(String
                        .format(
                                "region name has changed, oldRegionName=%s, newRegionName=%s",
                                targetZone.getRegionName(), regionName));
            } else if (!targetZone.getIdcName().equals(idcName)) {
                handleChangedZone = true;
                logger
                    .info(String
                        .format(
                                "idc name has changed, oldIdcName=%s, newIdcName=%s",
                                targetZone.getIdcName(), idcName));
            } else if (targetZone.getZoneType() != zoneTypeEnum) {
                handleChangedZone = true;
                logger
                    .info(String
                        .format(
                                "zoneType has changed, oldZoneType=%s, newZoneType=%s",
                                targetZone.getZoneType(), zoneTypeEnum));
            } else if (targetZone.getZoneState() != state) {
                // A change to DELETED reuses the existing object and only refreshes its time, so
                // no new record is built and revalidateZone is not run.
                if (ObZoneState.DELETED == state) {
                    targetZone.setZoneState(state);
                    targetZone.renewLastRevalidateTime();
                } else {
                    handleChangedZone = true;
                }
            }
        }

        if (handleChangedZone) {
            // A fresh record replaces the old one rather than mutating it, with its revalidation
            // time renewed before it becomes visible.
            newZone = new ObCongestionZoneState(zoneName, regionName, idcName,
                state, zoneTypeEnum);
            newZone.renewLastRevalidateTime();
            if (null != targetZone) {
                // Replacing at the same index keeps list order for readers iterating the
                // copy-on-write list. Revalidation failures are logged, not thrown, so the new
                // record stays in place.
                zones.set(idx, newZone);
                try {
                    revalidateZone(newZone);
                } catch (UnexpectedException e) {
                    logger
                        .error("fail to revalidate zoneState zoneState="
                               + targetZone + e.getMessage());
                }
            } else {
                // A newly seen zone is only appended; existing entries are not revalidated against
                // it.
                zones.add(newZone);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(
                    "update zone succ, targetZone=%s, newZone=%s", targetZone,
                    newZone));
            }
        }
    }

    /**
     * Returns the first zone whose name matches exactly, or null when none does.
     */
    public ObCongestionZoneState getZoneState(String zoneName) {
        ObCongestionZoneState targetZone = null;

        for (ObCongestionZoneState zone : zones) {
            if (zone.getZoneName().equals(zoneName)) {
                targetZone = zone;
                break;
            }
        }

        return targetZone;
    }

    /**
     * Each zone's idc is lowercased before comparison, so a caller must pass idcName in lowercase
     * to match. Example: zones (idc "HZ", r1), (idc "hz", r1), (idc "hz", r2) with "hz" give [r1,
     * r2], in first-seen order without duplicates.
     */
    private List<String> getRegionsByZone(String idcName) {
        List<String> targetRegions = new ArrayList<String>();
        String tempIdcName = null;
        String tempIdcRegion = null;

        for (ObCongestionZoneState zone : zones) {
            tempIdcName = zone.getIdcName().toLowerCase();
            tempIdcRegion = zone.getRegionName();

            // Zones with a blank idc or region cannot contribute a mapping, so they are skipped.
            if (StringUtils.isBlank(tempIdcName)
                || StringUtils.isBlank(tempIdcRegion)) {
                continue;
            }

            if (tempIdcName.equals(idcName)) {
                if (!targetRegions.contains(tempIdcRegion)) {
                    targetRegions.add(tempIdcRegion);
                }
            }
        }

        return targetRegions;
    }

    /**
     * Falls back to matching the lowercased zone name as a prefix; for example, "hz" matches zones
     * "HZ1" and "hz2". Blank regions are skipped and duplicates removed.
     */
    private List<String> getRegionsByPrefix(String idcName) {
        List<String> prefixMatchRegions = new ArrayList<String>();

        for (ObCongestionZoneState zone : zones) {
            if (zone.getZoneName().toLowerCase().startsWith(idcName)
                && StringUtils.isNotBlank(zone.getRegionName())
                && !prefixMatchRegions.contains(zone.getRegionName())) {
                prefixMatchRegions.add(zone.getRegionName());
            }
        }

        return prefixMatchRegions;
    }

    /**
     * 获取VirtualRegion信息, 依次按zone的idc、zone名前缀、idc region配置匹配
     * 都匹配不到时返回空的regionList
     */
    public ObVirtualRegion getVirtualRegionInfo(String idcName) {
        ObVirtualRegion virtualRegion = new ObVirtualRegion();
        List<String> targetRegions = new ArrayList<String>();

        // Each lookup runs only if the previous one returned nothing: exact zone idc first, then
        // zone-name prefix, then the idc region cache. If all are empty, the match type is left
        // unset and the last (empty) result is stored.
        if (!(targetRegions = getRegionsByZone(idcName)).isEmpty()) {
            virtualRegion.setRegionMatchType(RegionMatchType.ZONEIDC_EQUAL_MATCH);
        } else if (!(targetRegions = getRegionsByPrefix(idcName)).isEmpty()) {
            virtualRegion.setRegionMatchType(RegionMatchType.ZONENAME_PREFIX_MATCH);
        } else if (!(targetRegions = ObIdcRegionCache.getIdcRegionNameList(idcName)).isEmpty()) {
            virtualRegion.setRegionMatchType(RegionMatchType.OCP_CONFIG_MATCH);
        }
        virtualRegion.setVirtualRegions(targetRegions);

        return virtualRegion;
    }

    /**
     * 根据服务地址添加服务的状态  
     *  
     * @param addr 
     * @param state 
     * @param zoneName 
     * @return  
     */
    private boolean addNewServer(ObServerAddr addr, ObServerState state,
                                 String zoneName, String regionName,
                                 String idcName, ObZoneTypeEnum zoneTypeEnum) {
        // A DELETED server is never inserted. This also keeps handleServerState's removal branch
        // from running for a new entry.
        if (ObServerState.DELETED == state) {
            logger.error(String
                .format(
                        "deleted server should not be added, server=%s, state=%s, zone=%s, regionName=%s, idcName=%s",
                        addr, state, zoneName, regionName, idcName));
            return false;
        }

        ObCongestionZoneState zone = null;
        // An unknown zone is registered as DELETED through updateZone so the entry still has a
        // zone object. The second lookup guards against that registration not taking effect.
        if (null == (zone = getZoneState(zoneName))) {
            logger
                .info(String
                    .format(
                            "failed to get congestion zone state, maybe has already been deleted, we will add this zone with DELETED state, zone=%s",
                            zoneName));
            updateZone(zoneName, regionName, idcName,
                ObZoneState.DELETED, zoneTypeEnum);
            if (null == (zone = getZoneState(zoneName))) {
                logger
                    .error(String
                        .format(
                                "failed to get congestion zone state after update zone=%s",
                                zoneName));
                return false;
            }
        }

        ObCongestionEntry entry = null;

        // The entry's state and transition are applied before the put, so the map never holds a
        // half-initialized entry.
        entry = new ObCongestionEntry(addr, zone);
        entry.setServerState(state);
        // 设置最后的探测时间 
        entry.renewLastRevalidateTime();

        handleServerState(addr, entry, state);

        congestionMap.put(addr, entry);

        logger.info(String.format("succ to add congestion, entry=%s", entry));
        return true;
    }

    /**
     * Maps the reported state to an entry transition: ACTIVE checks and sets alive, INACTIVE or
     * REPLAY sets dead-congested, ACTIVE_CONGESTED sets alive-congested, and DELETED removes the
     * map entry. Any other state leaves the entry as it is.
     */
    private void handleServerState(ObServerAddr addr, ObCongestionEntry entry,
                                   ObServerState state) {
        switch (state) {
            case ACTIVE:
                entry.checkAndSetAlive();
                break;
            case INACTIVE:
            case REPLAY:
                entry.setDeadCongested();
                break;
            case ACTIVE_CONGESTED:
                entry.setAliveCongested();
                break;
            case DELETED:
                logger.info(String.format("will remove congestion, addr=%s",
                    addr));
                congestionMap.remove(addr);
                break;
        }
    }

    /**
     * A null zone throws. Otherwise each entry whose zone name equals the new zone's name is
     * revalidated. The first failure is logged and rethrown, which stops the loop; updateZone
     * catches it.
     */
    private void revalidateZone(ObCongestionZoneState zoneState) {
        if (null == zoneState) {
            throw new UnexpectedException("ObCongestionZoneState is null");
        }

        for (Map.Entry<ObServerAddr, ObCongestionEntry> entry : congestionMap
            .entrySet()) {
            try {
                if (entry.getValue().getZoneName().equals(zoneState.getZoneName())) {
                    entry.getValue().validateZone(zoneState);
                }
            } catch (UnexpectedException e) {
                logger.error("unexpected error, zoneState=" + zoneState);
                throw e;
            }
        }
    }

    /**
     * 根据服务地址更新服务的状态, zoneName为空时不添加新服务  
     *  
     * @param addr 
     * @param state 
     * @param zoneName 
     */
    private void revalidateServer(ObServerAddr addr, ObServerState state,
                                  String zoneName, String regionName,
                                  String idcName, ObZoneTypeEnum zoneTypeEnum) {
        ObCongestionEntry entry = null;
        // A known server gets its new state, a renewed time and its transition, which for DELETED
        // removes it from the map.
        if (null != (entry = congestionMap.get(addr))) {
            entry.setServerState(state);
            entry.renewLastRevalidateTime();
            handleServerState(addr, entry, state);
        } else if (StringUtils.isNotBlank(zoneName)) {
            try {
                if (addNewServer(addr, state, zoneName, regionName, idcName,
                    zoneTypeEnum)) {
                    logger.info(String.format(
                        "succ to add new server, addr=%s, server state=%s, zone=%s",
                        addr, state.getName(), zoneName));
                } else {
                    logger.warn(String.format(
                        "fail to add new server, addr=%s, server state=%s, zone=%s",
                        addr, state.getName(), zoneName));
                }
            } catch (UnexpectedException e) {
                logger.error(String.format(
                    "unexpected error when add new server, addr=%s, serverState=%s, zone=%s, errMsg=%s",
                    addr, state, zoneName, e.getMessage()), e);
            }
        }

    }

    /**
     * Returns the live list itself, so caller changes affect this manager directly.
     */
    public List<ObCongestionZoneState> getZones() {
        return zones;
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public Map<ObServerAddr, ObCongestionEntry> getCongestionMap() {
        return congestionMap;
    }
}
