/*
 * Holds a range between two partition keys, with a flag for each bound that says whether the bound
 * is included. Both keys start null and both bounds start inclusive.
 */
package com.alipay.oceanbase.obproxy.data.partition;

/**
 * 类 描述：（分区的）范围
 */
public class ObRange {
    private ObPartitionKey startKey                = null;
    private ObPartitionKey endKey                  = null;
    /**
     * Both flags default to true, so a new range covers [start, end] including both ends until a
     * setter changes them.
     */
    private boolean isInclusiveStart     = true;
    private boolean isInclusiveEnd     = true;

    /**
     * StringBuffer prints a null key as "null", so a range with no keys set still prints without
     * error.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ObRange{");
        sb.append("startKey=").append(startKey);
        sb.append(", endKey=").append(endKey);
        sb.append(", isInclusiveStart=").append(isInclusiveStart);
        sb.append(", isInclusiveEnd=").append(isInclusiveEnd);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Getter method
     * @return the startKey
     */
    public ObPartitionKey getStartKey() {
        return startKey;
    }

    /**
     * Setter method
     * @param startKey the startKey to set
     */
    public void setStartKey(ObPartitionKey startKey) {
        this.startKey = startKey;
    }

    /**
     * Getter method
     * @return the endKey
     */
    public ObPartitionKey getEndKey() {
        return endKey;
    }

    /**
     * Setter method
     * @param endKey the endKey to set
     */
    public void setEndKey(ObPartitionKey endKey) {
        this.endKey = endKey;
    }

    public boolean isInclusiveStart() {
        return isInclusiveStart;
    }

    public void setInclusiveStart(boolean inclusiveStart) {
        isInclusiveStart = inclusiveStart;
    }

    public boolean isInclusiveEnd() {
        return isInclusiveEnd;
    }

    public void setInclusiveEnd(boolean inclusiveEnd) {
        isInclusiveEnd = inclusiveEnd;
    }
}
