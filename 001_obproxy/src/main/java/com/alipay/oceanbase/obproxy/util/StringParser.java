/*
 * Converts between delimited key-value text and a string map, and builds jdbc:oceanbase URLs from
 * host, port and database name.
 */
package com.alipay.oceanbase.obproxy.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class StringParser {
    public static class IllegalFormatException extends Exception {
        public IllegalFormatException() {
        }

        public IllegalFormatException(String msg) {
            super(msg);
        }
    }

    /** {0}:host {1}:port {2}:dbName */
    public static final MessageFormat MYSQL_URL_FORMAT;

    static {
        MYSQL_URL_FORMAT = new MessageFormat("jdbc:oceanbase://{0}:{1}/{2}");
    }

    /**
     * propDel and keyValueDel are regular expressions, because String.split is used. For example,
     * a=1; b = 2 with ; and = gives {a=1, b=2}. Blank items are skipped, an item like a or a=1=2
     * throws, and a repeated key keeps its last value.
     */
    public static Map<String, String> parseProperties(String properties, String propDel,
                                                      String keyValueDel)
                                                                         throws IllegalFormatException {
        final Map<String, String> props = new HashMap<String, String>();
        if (StringUtils.isNotBlank(properties) && StringUtils.isNotEmpty(properties)) {
            final String[] fields = properties.split(propDel);
            for (String item : fields) {
                final String prop = item.trim();
                if (StringUtils.isNotBlank(prop) && StringUtils.isNotEmpty(prop)) {
                    final String[] pair = prop.split(keyValueDel);
                    if (null == pair || pair.length != 2) {
                        throw new IllegalFormatException("properties must have one key value pair");
                    }

                    props.put(pair[0].trim(), pair[1].trim());
                }
            }
        }

        return props;
    }

    public static String propertiesToString(Map<String, String> props, String propDel,
                                            String keyValueDel) {
        // Appends key, value and propDel for each entry, then deletes the final character. This
        // removes the whole trailing delimiter only when propDel is one character long. Entries
        // come out in the map's iteration order.
        StringBuffer sb = new StringBuffer();
        if (null != props) {
            for (Map.Entry<String, String> entry : props.entrySet()) {
                sb.append(entry.getKey()).append(keyValueDel).append(entry.getValue())
                    .append(propDel);
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return sb.toString();
    }

    /**
     * The port is turned into text with String.valueOf first, so MessageFormat adds no digit
     * grouping; e.g. 2881 stays 2881.
     */
    public static String getMySqlConURL(final String ip, final long port, final String database) {

        return MYSQL_URL_FORMAT.format(new String[] { ip, String.valueOf(port), database });

    }
}
