package com.alipay.oceanbase.obproxy.util.hash.utf8;

/**
 * Case information of one character: its upper-case and lower-case forms and its sort weight.
 */
public class ObUnicaseInfoChar {
    public int toupper;
    public int tolower;
    public int sort;

    public ObUnicaseInfoChar(int toupper, int tolower, int sort) {
        this.toupper = toupper;
        this.tolower = tolower;
        this.sort = sort;
    }
}
