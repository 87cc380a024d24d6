package com.alipay.oceanbase.obproxy.route;

/**
 * Enum for idc type 
 */
public enum ObIDCType {
    /**
     * Routers handle the first three; MAX_TYPE falls to their default branches.
     */
    SAME_IDC, SAME_REGION, OTHER_REGION, MAX_TYPE;
}
