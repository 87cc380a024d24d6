/*
 * Pairs two flags, forced retry and same-region requirement, that describe how a replica search
 * runs. getSearchCondition maps each of the four flag combinations to one shared static instance
 * instead of allocating a new one. These instances are not final and have setters, so changing a
 * flag on one affects every holder of that instance.
 */
package com.alipay.oceanbase.obproxy.route;

import org.apache.commons.lang.builder.ToStringBuilder;

class ObReplicaSearchCondition {
    private boolean                  forceRetry     = false;
    /**
     * A condition built with the no-argument constructor requires the same region and does not
     * force a retry.
     */
    private boolean                  needSameRegion = true;

    static ObReplicaSearchCondition  RETRY_SAME_REGION       = new ObReplicaSearchCondition(true,
                                                                 true);
    static ObReplicaSearchCondition  NO_RETRY_SAME_REGION    = new ObReplicaSearchCondition(false,
                                                                 true);
    static ObReplicaSearchCondition  RETRY_NO_SAME_REGION    = new ObReplicaSearchCondition(true,
                                                                 false);
    static ObReplicaSearchCondition  NO_RETRY_NO_SAME_REGION = new ObReplicaSearchCondition(false,
                                                                 false);

    public ObReplicaSearchCondition() {
    }

    public ObReplicaSearchCondition(boolean forceRetry, boolean needSameRegion) {
        this.forceRetry = forceRetry;
        this.needSameRegion = needSameRegion;
    }

    /**
     * The four branches cover every boolean pair, so the final null is never reached. Example:
     * (true, false) returns RETRY_NO_SAME_REGION.
     */
    public static ObReplicaSearchCondition getSearchCondition(boolean forceRetry,
                                                              boolean needSameRegion) {
        if (forceRetry && needSameRegion) {
            return RETRY_SAME_REGION;
        } else if (forceRetry && !needSameRegion) {
            return RETRY_NO_SAME_REGION;
        } else if (!forceRetry && needSameRegion) {
            return NO_RETRY_SAME_REGION;
        } else if (!forceRetry && !needSameRegion) {
            return NO_RETRY_NO_SAME_REGION;
        }
        return null;

    }

    public boolean isForceRetry() {
        return forceRetry;
    }

    public void setForceRetry(boolean forceRetry) {
        this.forceRetry = forceRetry;
    }

    public boolean isNeedSameRegion() {
        return needSameRegion;
    }

    public void setNeedSameRegion(boolean needSameRegion) {
        this.needSameRegion = needSameRegion;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("forceRetry", forceRetry)
            .append("needSameRegion", needSameRegion).toString();
    }

}
