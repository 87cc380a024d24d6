/*
 * Counts events in a sliding window split into 17 equal bins kept as a ring, so old counts drop
 * out as time moves on. init sizes the bins and clears all state; registerEvent files each event
 * in its bin, slides the window past its end, or restarts after a long gap, keeping getCount in
 * step.
 */
package com.alipay.oceanbase.obproxy.data;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CongestionFailHistory {
    private static final int CONG_HIST_ENTRIES = 16 + 1;

    private long  start; // seconds
    private long  lastEvent; // seconds
    private long  length; // seconds
    private long  binLen; // bin length seconds
    private long  events;
    private int   curIndex;
    private int[] bins;

    public CongestionFailHistory() {
        this.start = 0L;
        this.lastEvent = 0L;
        this.length = 0L;
        this.binLen = 0L;
        this.events = 0L;
        this.curIndex = 0;

        this.bins = new int[CONG_HIST_ENTRIES];
        cleanBins();
    }

    public void init(long window) {
        // The 17 bins cover at least the window: 120000 gives binLen 7059 and length 120003; zero
        // or below is raised to 1.
        this.binLen = ((window + CONG_HIST_ENTRIES) / CONG_HIST_ENTRIES);
        if (this.binLen <= 0L) {
            this.binLen = 1L;
        }

        this.length = (this.binLen * CONG_HIST_ENTRIES);
        cleanBins();

        this.start = 0L;
        this.lastEvent = 0L;
        this.events = 0L;
        this.curIndex = 0;
    }

    public void initEvent(long event, int count) {
        this.lastEvent = event;
        this.events = count;
        cleanBins();
        this.bins[this.curIndex] = count;
        // Puts event in the newest bin at curIndex, the window ending just past it: binLen 10,
        // length 170, event 123 gives start 130 - 170 = -40.
        this.start = ((event + this.binLen - event % this.binLen) - this.length);
    }

    public void registerEvent(long event, int count) {
        if (event >= this.start) {
            if (event > this.lastEvent + this.length) {
                initEvent(event, count);
            } else {
                long index;
                if (event < this.start + this.length) {
                    // Offset 0 is the oldest bin, stored one past curIndex; with start -40, event
                    // 125 gives offset 16, which maps back to curIndex.
                    index = ((event - this.start) / this.binLen + 1L + this.curIndex) % CONG_HIST_ENTRIES;
                    this.bins[(int) index] += count;
                } else {
                    // Each step drops the oldest bin's count from events until the window end
                    // reaches event.
                    do {
                        this.start += this.binLen;
                        this.curIndex += 1;
                        if (CONG_HIST_ENTRIES == this.curIndex) {
                            this.curIndex = 0;
                        }
                        this.events -= this.bins[this.curIndex];
                        this.bins[this.curIndex] = 0;
                    } while (this.start + this.length < event);
                    this.bins[this.curIndex] = count;
                }

                this.events += count;
                if (this.lastEvent < event) {
                    this.lastEvent = event;
                }
            }
        }
    }

    public int getBinEvents(int index) {
        return this.bins[(index + 1 + this.curIndex) % CONG_HIST_ENTRIES];
    }

    public long getCount() {
        return this.events;
    }

    public long getLastEvent(TimeUnit unit) {
        return unit.convert(this.lastEvent, TimeUnit.SECONDS);
    }

    private void cleanBins() {
        Arrays.fill(this.bins, 0);
    }
}
