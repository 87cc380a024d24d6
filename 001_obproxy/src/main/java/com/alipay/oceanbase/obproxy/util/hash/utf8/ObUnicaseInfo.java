/*
 * Pairs a maximum character value with a two-dimensional page table of ObUnicaseInfoChar entries,
 * both set by the constructor.
 */
package com.alipay.oceanbase.obproxy.util.hash.utf8;

/**
 * The struct of the unicode(page)
 */
public class ObUnicaseInfo {
    public int maxchar;
    public ObUnicaseInfoChar[][] page;

    public ObUnicaseInfo(int maxchar, ObUnicaseInfoChar[][] page) {
        this.maxchar = maxchar;
        this.page = page;
    }
}
