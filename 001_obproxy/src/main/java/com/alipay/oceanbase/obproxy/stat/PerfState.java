/*
 * Holds one counter's running total count and time cost plus snapshots taken at the last
 * renewLastState, so callers can read both totals and per-interval changes.
 */
package com.alipay.oceanbase.obproxy.stat;

import java.util.concurrent.atomic.AtomicLong;

public class PerfState {
    /**
     * Totals are atomic for concurrent increments; the snapshots are plain longs written only by
     * renewLastState.
     */
    private AtomicLong totalCount = new AtomicLong(0);
    private long       lastTotalCount       = 0;

    private AtomicLong totalTimeCostUS = new AtomicLong(0);
    private long       lastTotalTimeCostUS = 0;

    public long incrementSum(long delta) {
        return totalCount.addAndGet(delta);
    }

    public long incrementCount() {
        return totalCount.incrementAndGet();
    }

    public long incrementTimeCost(long time) {
        return totalTimeCostUS.addAndGet(time);
    }

    public long getCurrentTotalCount() {
        return totalCount.get();
    }

    public long getCurrentTotalTimeCost() {
        return totalTimeCostUS.get();
    }

    public long getLastTotalCount() {
        return lastTotalCount;
    }

    public long getLastTotalTimeCost() {
        return lastTotalTimeCostUS;
    }

    /**
     * Current total minus snapshot, e.g. a total of 120 after a snapshot of 100 gives 20, and 0
     * right after renewing.
     */
    public long getTotalCountDiff() {
        return getCurrentTotalCount() - getLastTotalCount();
    }

    public long getTotalTimeCostDiff() {
        return getCurrentTotalTimeCost() - getLastTotalTimeCost();
    }

    public void renewLastState() {
        // Count and cost are read one after the other, so an increment landing between the two
        // reads splits across intervals.
        lastTotalCount = totalCount.get();
        lastTotalTimeCostUS = totalTimeCostUS.get();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("PerfState [").append(
                "totalCount=").append(totalCount.get()).append(", lastTotalCount=").append(
                lastTotalCount).append(", totalTimeCostUS=").append(totalTimeCostUS.get()).append(
                ", lastTotalTimeCostUS=").append(lastTotalTimeCostUS);
        return buffer.toString();
    }
}
