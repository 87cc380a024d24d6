package com.alipay.oceanbase.obproxy.util;

/**
 * The library's version as its jar manifest gives it (Implementation-Version), or "unknown".
 */
public class ObAppPropertyInfo {

    public static String getPackageVersion() {
        Package pkg = ObAppPropertyInfo.class.getPackage();
        String version = null == pkg ? null : pkg.getImplementationVersion();
        return null == version ? "unknown" : version;
    }
}
