package com.alipay.oceanbase.obproxy.mysql.jdbc.feedback;

/**
 * Stand-in for the vendor-modified MySQL driver's follower-first feedback element; 001 reads its
 * type and uses FFF_HIT_MIN where a server sent none.
 */
public class ObFBFollowerFirst extends ObFBElement {

    public enum ObFollowerFirstFeedbackType {
        FFF_HIT_MIN
    }

    private final ObFollowerFirstFeedbackType fffType;

    public ObFBFollowerFirst(ObFollowerFirstFeedbackType fffType) {
        this.fffType = fffType;
    }

    public ObFollowerFirstFeedbackType getFffType() {
        return fffType;
    }
}
