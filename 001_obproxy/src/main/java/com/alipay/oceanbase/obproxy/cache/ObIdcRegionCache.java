/*
 * Keeps a process-wide map from IDC name to its distinct region names, rebuilt wholesale from
 * pairs and read through static lookups. A rebuild fills a fresh map and swaps it into the
 * volatile field only if every pair was valid, so readers see either the old map or the complete
 * new one.
 */
package com.alipay.oceanbase.obproxy.cache;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.util.ObPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ObIdcRegionCache {
    private static final Log logger = LogFactory.getLog("taskLogger");

    private static volatile Map<String, List<String>> idcRegionMap = new HashMap<String, List<String>>();

    /**
     * Stops at the first pair with a blank IDC or region and returns false, keeping the previous
     * map; a null list also returns false. Repeated regions are dropped per IDC:
     * (hz,r1),(hz,r1),(hz,r2) yields hz=[r1, r2].
     */
    public static boolean reBuildCacheMap(List<ObPair<String, String>> pairs) {

        boolean isSuccess = true;

        if (null != pairs) {
            Map<String, List<String>> newIdcRegionMap = new HashMap<String, List<String>>();
            for (ObPair<String, String> pair : pairs) {
                String idc = pair.first;
                String regionName = pair.second;

                if (!StringUtils.isNotBlank(idc) || !StringUtils.isNotBlank(regionName)) {
                    logger.error(String
                        .format(
                            "error occurs when rebuild idcRegionCache, idc or region is null, idc=%s, region=%s",
                            idc, regionName));
                    isSuccess = false;
                    break;
                }

                if (newIdcRegionMap.containsKey(idc)) {
                    if (!newIdcRegionMap.get(idc).contains(regionName)) {
                        newIdcRegionMap.get(idc).add(regionName);
                    }
                } else {
                    List<String> temp = new ArrayList<String>();
                    temp.add(regionName);
                    newIdcRegionMap.put(idc, temp);
                }

            }

            if (isSuccess) {
                idcRegionMap = newIdcRegionMap;
                logger.info(String.format("rebuild idcRegionCache success, idcRegionMap=%s",
                    idcRegionMap.toString()));
            }
        } else {
            logger.error(String.format("rebuild idcRegionCache failure, pairs is null"));
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Lowercases the name before the lookup and returns an empty immutable list, never null, for a
     * blank or unknown name.
     */
    public static List<String> getIdcRegionNameList(String idcName) {

        if (StringUtils.isNotBlank(idcName) && idcRegionMap.containsKey(idcName.toLowerCase())) {
            return idcRegionMap.get(idcName.toLowerCase());
        }

        return Collections.emptyList();
    }

    public static Map<String, List<String>> getGlobalIdcRegionMap() {
        return idcRegionMap;
    }

}
