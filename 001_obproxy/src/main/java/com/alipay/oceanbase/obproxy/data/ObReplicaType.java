package com.alipay.oceanbase.obproxy.data;

/**
 * The index codes are not contiguous (0, 1, 5, 16, 20, 512, -1) and differ from ordinal().
 * getIndex() returns these codes.
 */
public enum ObReplicaType {
    FULL         ("FULL"    , 0),
    BACKUP       ("BACKUP"  , 1),
    LOGONLY      ("LOGONLY" , 5),
    READONLY     ("READONLY", 16),
    MEMONLY      ("MEMONLY" , 20),
    UNKNOWN      ("UNKNOWN" , 512),
    INVALID      ("INVALID" , -1);

    private String name;
    private int    index;

    /**
     * Instantiates a new Ob replica type.
     *
     * @param name  the name
     * @param index the index
     */
    private ObReplicaType(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Gets ob replica type.
     *
     * @param index the index
     * @return the ob replica type
     */
    public static ObReplicaType getObReplicaType(int index) {
        // Only the exact listed codes map to a constant. Any other value, such as 2 or 17, gives
        // INVALID, and so does -1.
        if (FULL.index == index) {
            return FULL;
        } else if (BACKUP.index == index) {
            return BACKUP;
        } else if (LOGONLY.index == index) {
            return LOGONLY;
        } else if (READONLY.index == index) {
            return READONLY;
        } else if (MEMONLY.index == index) {
            return MEMONLY;
        } else if (UNKNOWN.index == index) {
            return UNKNOWN;
        } else {
            return INVALID;
        }
    }

    /**
     * Gets ob replica type.
     *
     * @param name the name
     * @return the ob replica type
     */
    public static ObReplicaType getObReplicaType(String name) {
        // Names are matched ignoring case. A null or unknown name gives INVALID.
        if (FULL.name.equalsIgnoreCase(name)) {
            return FULL;
        } else if (BACKUP.name.equalsIgnoreCase(name)) {
            return BACKUP;
        } else if (LOGONLY.name.equalsIgnoreCase(name)) {
            return LOGONLY;
        } else if (READONLY.name.equalsIgnoreCase(name)) {
            return READONLY;
        } else if (MEMONLY.name.equalsIgnoreCase(name)) {
            return MEMONLY;
        } else if (UNKNOWN.name.equalsIgnoreCase(name)) {
            return UNKNOWN;
        } else {
            return INVALID;
        }
    }

    /**
     * Get index int.
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Get name string.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * This replaces the enum default, so string conversion gives "ObReplicaType [name=READONLY,
     * index=16]" rather than "READONLY". Use getName() for the bare name.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ObReplicaType [");
        sb.append("name=").append(name).append(", ");
        sb.append("index=").append(index).append("]");
        return sb.toString();
    }
}
