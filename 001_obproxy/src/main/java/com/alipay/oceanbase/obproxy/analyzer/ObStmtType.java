/*
 * Lists the statement kinds the SQL analyzer tells apart, each paired with a display name and a
 * numeric index, with OTHERS at -1 as the catch-all.
 */
package com.alipay.oceanbase.obproxy.analyzer;

public enum ObStmtType {
    SELECT("SELECT", 0), DELETE("DELETE", 1), INSERT("INSERT", 2), REPLACE("REPLACE", 3),
    UPDATE("UPDATE", 4), SET("SET", 5), USE_DB("USE_DB", 6), EXPLAIN("EXPLAIN", 7),
    SHOW("SHOW", 8), HELP("HELP", 9), START_TRANS("START_TRANS", 10), COMMIT("COMMIT", 11),
    ROLLBACK("ROLLBACK", 12), OTHERS("OTHERS", -1);

    // mark stmt type
    private String name = "";
    private long index = -1;

    private ObStmtType(String name, long index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Maps an index back to a constant by comparing against each in turn; only indexes 0 through 7
     * (SELECT to EXPLAIN) are matched, so 8 to 12 and any unknown value, e.g. 10, come back as
     * OTHERS.
     */
    public static ObStmtType getObStmtType(long index) {
        if (SELECT.getIndex() == index) {
            return SELECT;
        } else if (DELETE.getIndex() == index) {
            return DELETE;
        } else if (INSERT.getIndex() == index) {
            return INSERT;
        } else if (REPLACE.getIndex() == index) {
            return REPLACE;
        } else if (UPDATE.getIndex() == index) {
            return UPDATE;
        } else if (SET.getIndex() == index) {
            return SET;
        } else if (USE_DB.getIndex() == index) {
            return USE_DB;
        } else if (EXPLAIN.getIndex() == index) {
            return EXPLAIN;
        } else {
            return OTHERS;
        }
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
