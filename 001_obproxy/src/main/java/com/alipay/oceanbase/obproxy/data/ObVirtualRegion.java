/*
 * Holds a list of virtual region names plus a RegionMatchType that starts as INVALID.
 */
package com.alipay.oceanbase.obproxy.data;

import java.util.ArrayList;
import java.util.List;

public class ObVirtualRegion {
    private List<String>    virtualRegions  = new ArrayList<String>();
    private RegionMatchType regionMatchType = RegionMatchType.INVALID;

    public List<String> getVirtualRegions() {
        return virtualRegions;
    }

    public void setVirtualRegions(List<String> regions) {
        this.virtualRegions = regions;
    }

    public RegionMatchType getRegionMatchType() {
        return regionMatchType;
    }

    public void setRegionMatchType(RegionMatchType regionMatchType) {
        this.regionMatchType = regionMatchType;
    }

    /**
     * Validity depends only on the list having an entry; the match type is not consulted, so an
     * empty list is invalid whatever its type.
     */
    public boolean isValid() {
        return !this.virtualRegions.isEmpty();
    }

    @Override
    public String toString() {
        return "ObVirtualRegion [virtualRegions=" + virtualRegions + ", regionMatchType="
               + regionMatchType + "]";
    }

}
