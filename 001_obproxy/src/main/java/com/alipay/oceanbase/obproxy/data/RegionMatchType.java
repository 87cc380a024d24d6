/*
 * Lists the region match kinds: INVALID plus three matching strategies.
 */
package com.alipay.oceanbase.obproxy.data;

public enum RegionMatchType {
    INVALID, ZONEIDC_EQUAL_MATCH, ZONENAME_PREFIX_MATCH, OCP_CONFIG_MATCH
}
