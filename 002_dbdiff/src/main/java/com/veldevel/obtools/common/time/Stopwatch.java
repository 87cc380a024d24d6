/*
 * Keeps one start time taken from System.nanoTime and reports the time elapsed since then in whole
 * milliseconds.
 */
package com.veldevel.obtools.common.time;

/**
 * Measures elapsed wall time in milliseconds.
 */
public final class Stopwatch {
    private boolean running;
    private long startNanos;

    private Stopwatch() {
    }

    public static Stopwatch createUnstarted() {
        return new Stopwatch();
    }

    public static Stopwatch createStarted() {
        return new Stopwatch().start();
    }

    public Stopwatch start() {
        // Calling start on a running watch keeps the first start time; only reset lets start take
        // a new one.
        if (!running) {
            running = true;
            startNanos = System.nanoTime();
        }
        return this;
    }

    public Stopwatch reset() {
        running = false;
        return this;
    }

    /**
     * @return milliseconds since the start, 0 when not started
     */
    public long getTime() {
        // Division truncates, so 1,999,999 ns elapsed gives 1 ms.
        return running ? (System.nanoTime() - startNanos) / 1_000_000L : 0L;
    }

    @Override
    public String toString() {
        return getTime() + " ms";
    }
}
