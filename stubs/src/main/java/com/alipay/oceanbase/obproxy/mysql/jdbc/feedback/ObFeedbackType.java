package com.alipay.oceanbase.obproxy.mysql.jdbc.feedback;

/**
 * Stand-in for the vendor-modified MySQL driver's feedback kinds: what a server may report after a
 * statement (see ObFBElement). A MariaDB server reports none.
 */
public enum ObFeedbackType {
    FOLLOWER_FIRST_FB_ELE, PARTITION_LOCATION_FB_ELE
}
