package com.alipay.oceanbase.obproxy.util.hash.utf8;

/**
 * context information for dealing with multibyte strings
 */
public class ObMbContext {
    /**
     * Fields are package-private, so only code in this package reads or sets them.
     */
    long pwc;
    byte[] buf;
    int start, end;
    long n1, n2;
}
