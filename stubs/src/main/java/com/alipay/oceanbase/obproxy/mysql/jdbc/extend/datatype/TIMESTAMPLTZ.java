package com.alipay.oceanbase.obproxy.mysql.jdbc.extend.datatype;

import java.sql.Timestamp;

/**
 * Stand-in for the vendor-modified MySQL driver's TIMESTAMP WITH LOCAL TIME ZONE value: a
 * timestamp in the session's zone. DruidPooledPreparedStatement.setTIMESTAMPLTZ binds it as is.
 */
public class TIMESTAMPLTZ {

    private final Timestamp timestamp;

    public TIMESTAMPLTZ(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }
}
