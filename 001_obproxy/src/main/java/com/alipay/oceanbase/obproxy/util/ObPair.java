package com.alipay.oceanbase.obproxy.util;

/**
 * Two values; the fields are public and may be changed in place.
 */
public class ObPair<L, R> {
    public L first;
    public R second;

    public ObPair(L first, R second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "ObPair [first=" + first + ", second=" + second + "]";
    }
}
