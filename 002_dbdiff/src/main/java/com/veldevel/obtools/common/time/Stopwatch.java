package com.veldevel.obtools.common.time;

/**
 * Measures elapsed wall time in milliseconds.
 */
public final class Stopwatch {
    private boolean running;
    private long startNanos;
    private long elapsedNanos;

    private Stopwatch() {
    }

    public static Stopwatch createUnstarted() {
        return new Stopwatch();
    }

    public static Stopwatch createStarted() {
        return new Stopwatch().start();
    }

    public Stopwatch start() {
        if (!running) {
            running = true;
            startNanos = System.nanoTime();
        }
        return this;
    }

    public Stopwatch stop() {
        if (running) {
            elapsedNanos += System.nanoTime() - startNanos;
            running = false;
        }
        return this;
    }

    public Stopwatch reset() {
        running = false;
        elapsedNanos = 0;
        return this;
    }

    /**
     * @return elapsed milliseconds, including the running interval
     */
    public long getTime() {
        long nanos = running ? elapsedNanos + System.nanoTime() - startNanos : elapsedNanos;
        return nanos / 1_000_000L;
    }

    @Override
    public String toString() {
        return getTime() + " ms";
    }
}
