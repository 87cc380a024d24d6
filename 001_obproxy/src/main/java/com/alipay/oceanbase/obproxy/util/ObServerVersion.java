/*
 * Parses a dotted server version string into major, minor and sub-minor integers and prints them
 * back. Each part that is not parsed keeps Integer.MIN_VALUE, so callers can tell a missing part
 * from a real value. Parse failures are logged rather than thrown, and a version object is
 * returned either way.
 */
package com.alipay.oceanbase.obproxy.util;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import org.apache.commons.lang.StringUtils;

public class ObServerVersion {
    private static final Log logger        = LogFactory.getLog("commonLogger");
    private int              majorVersion  = Integer.MIN_VALUE;
    private int              minorVersion  = Integer.MIN_VALUE;
    private int              subMinorVersion = Integer.MIN_VALUE;

    /**
     * Major is the text before the first dot and minor the text between the first two dots.
     * Sub-minor is only the leading digits after the second dot, so any text after them is
     * ignored. For example, 2.2.76-bp1 gives 2, 2 and 76.
     */
    public static ObServerVersion parseObServerVersion(String serverVersion) {
        ObServerVersion obServerVersion = new ObServerVersion();
        // Blank or null input gives -1, which takes the error path below and leaves every part
        // unset.
        int point = StringUtils.isNotBlank(serverVersion) ? serverVersion.indexOf('.') : -1;

        if (point != -1) {
            try {
                // A bad major part is logged, but parsing goes on to the minor and sub-minor
                // parts.
                int majorVersion = Integer.parseInt(serverVersion.substring(0, point));
                obServerVersion.setMajorVersion(majorVersion);
            } catch (NumberFormatException e) {
                logger.error(String.format("fail to parse observer version, version variable = %s", serverVersion), e);
            }

            String remaining = serverVersion.substring(point + 1, serverVersion.length());
            point = remaining.indexOf('.');
            // Without a second dot only the major part is set; e.g. 3.1 gives major 3 and leaves
            // minor and sub-minor unset.
            if (point != -1) {
                try {
                    int minorVersion = Integer.parseInt(remaining.substring(0, point));
                    obServerVersion.setMinorVersion(minorVersion);
                } catch (NumberFormatException e) {
                    logger.error(String.format("fail to parse observer version, version variable = %s", serverVersion), e);
                }

                remaining = remaining.substring(point + 1, remaining.length());
                int pos = 0;
                while(pos < remaining.length() && remaining.charAt(pos) >= '0' && remaining.charAt(pos) <= '9') {
                    pos++;
                }

                // If there are no leading digits, as in 1.2.x, the substring is empty, which
                // Integer.parseInt rejects, so sub-minor stays unset.
                try {
                    int subMinorVersion = Integer.parseInt(remaining.substring(0, pos));
                    obServerVersion.setSubMinorVersion(subMinorVersion);
                } catch (NumberFormatException e) {
                    logger.error(String.format("fail to parse observer version, version variable = %s", serverVersion), e);
                }
            } else {
                logger.error(String.format("fail to parse observer version, version variable = %s", serverVersion));
            }
        } else {
            logger.error(String.format("fail to parse observer version, version variable = %s", serverVersion));
        }
        return obServerVersion;
    }

    /**
     * Unset parts print as -2147483648.
     */
    public String getVersionStr() {
        StringBuilder sb = new StringBuilder();
        sb.append(majorVersion).append(".").append(minorVersion).append(".").append(subMinorVersion);
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ObServerVersion, majorVersion = " + majorVersion)
                .append(", minorVersion = " + minorVersion)
                .append(", subMinorVersion = " + subMinorVersion);
        return sb.toString();
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getSubMinorVersion() {
        return subMinorVersion;
    }

    public void setSubMinorVersion(int subMinorVersion) {
        this.subMinorVersion = subMinorVersion;
    }
}
