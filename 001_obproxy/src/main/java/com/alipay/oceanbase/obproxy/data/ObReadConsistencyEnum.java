package com.alipay.oceanbase.obproxy.data;

/**
 * Index values run 0 to 3 in declaration order, with INVALID at 0.
 */
public enum ObReadConsistencyEnum {
    INVALID        ("INVALID", 0),
    FROZEN         ("FROZEN" , 1),
    WEAK           ("WEAK"   , 2),
    STRONG         ("STRONG" , 3);

    private String name  = "";
    private long   index = -1;

    /**
     * Instantiates a new Ob read consistency enum.
     *
     * @param name      the name
     * @param paramType the param type
     */
    private ObReadConsistencyEnum(String name, long paramType) {
        this.name = name;
        this.index = paramType;
    }

    /**
     * Gets ob read consistency enum.
     *
     * @param name the name
     * @return the ob read consistency enum
     */
    public static ObReadConsistencyEnum getObReadConsistencyEnum(String name) {

        // Names are matched ignoring case, so "weak" gives WEAK. A null, empty or unknown name
        // gives INVALID. There is no lookup by index.
        if (FROZEN.getName().equalsIgnoreCase(name)) {
            return FROZEN;
        } else if (WEAK.getName().equalsIgnoreCase(name)) {
            return WEAK;
        } else if (STRONG.getName().equalsIgnoreCase(name)) {
            return STRONG;
        } else {
            return INVALID;
        }
    }

    /**
     * Get index long.
     *
     * @return the index
     */
    public long getIndex() {
        return index;
    }

    /**
     * Sets index.
     *
     * @param index the index
     */
    public void setIndex(long index) {
        this.index = index;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }
}
