package com.alipay.oceanbase.obproxy.mysql.jdbc.feedback;

/**
 * Stand-in for the vendor-modified MySQL driver's feedback element: one piece of routing feedback
 * a server sends with its reply, read through MysqlIO.getFBElement by its ObFeedbackType. A
 * MariaDB server sends none, so the driver stand-in builds none.
 */
public abstract class ObFBElement {
}
