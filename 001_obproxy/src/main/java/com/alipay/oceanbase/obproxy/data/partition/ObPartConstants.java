/*
 * Bit-count constants for partition ids: 28 id bits, shifted by 32.
 */
package com.alipay.oceanbase.obproxy.data.partition;

/**
 * 分区id位数常量
 */
public class ObPartConstants {
    public static final int PART_ID_BITNUM = 28;
    public static final int PART_ID_SHIFT  = 32;
}
