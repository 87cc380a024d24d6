/*
 * Date layouts for partition values, each holding its SimpleDateFormat pattern string.
 */
package com.alipay.oceanbase.obproxy.data.partition;

public enum ObDatePattern {
    DatePattern8("yyyyMMdd"),
    DatePattern10("yyyy-MM-dd"),
    DatePattern14("yyyyMMddHHmmss");

    public String pattern;

    ObDatePattern(String pattern){
        this.pattern = pattern;
    }

}
