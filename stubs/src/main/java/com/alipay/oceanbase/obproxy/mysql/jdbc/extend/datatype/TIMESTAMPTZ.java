package com.alipay.oceanbase.obproxy.mysql.jdbc.extend.datatype;

import java.sql.Timestamp;
import java.util.TimeZone;

/**
 * Stand-in for the vendor-modified MySQL driver's TIMESTAMP WITH TIME ZONE value: a timestamp and
 * its zone. DruidPooledPreparedStatement.setTIMESTAMPTZ binds it as the timestamp in that zone.
 */
public class TIMESTAMPTZ {

    private final Timestamp timestamp;
    private final TimeZone  timeZone;

    public TIMESTAMPTZ(Timestamp timestamp, TimeZone timeZone) {
        this.timestamp = timestamp;
        this.timeZone = timeZone;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
