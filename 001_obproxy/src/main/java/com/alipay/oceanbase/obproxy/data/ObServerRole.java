package com.alipay.oceanbase.obproxy.data;

/**
 * Role of a replica. No file defines the codes the servers report, so they are chosen here: 1 is
 * the leader and 2 a follower (the "role" column of the stand-in system tables uses the same
 * codes). The config server reports the role by name, "LEADER" or "FOLLOWER".
 */
public enum ObServerRole {
    INVALID_ROLE("INVALID_ROLE", 0),
    LEADER("LEADER", 1),
    FOLLOWER("FOLLOWER", 2);

    private String name;
    private int    index;

    private ObServerRole(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Any code other than 1 or 2 gives INVALID_ROLE.
     */
    public static ObServerRole getRole(int index) {
        if (LEADER.index == index) {
            return LEADER;
        } else if (FOLLOWER.index == index) {
            return FOLLOWER;
        } else {
            return INVALID_ROLE;
        }
    }

    /**
     * Names match ignoring case; a null or unknown name gives INVALID_ROLE.
     */
    public static ObServerRole getRole(String name) {
        if (LEADER.name.equalsIgnoreCase(name)) {
            return LEADER;
        } else if (FOLLOWER.name.equalsIgnoreCase(name)) {
            return FOLLOWER;
        } else {
            return INVALID_ROLE;
        }
    }
}
