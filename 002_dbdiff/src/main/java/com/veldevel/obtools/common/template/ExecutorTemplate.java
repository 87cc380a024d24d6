package com.veldevel.obtools.common.template;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs submitted tasks on a thread pool of its own and waits for all of them.
 */
public class ExecutorTemplate<T> {
    private final ExecutorService executor;
    private final List<Future<T>> futures = new ArrayList<>();

    public ExecutorTemplate(String threadNamePrefix) {
        AtomicInteger counter = new AtomicInteger();
        this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), r -> {
            Thread thread = new Thread(r, threadNamePrefix + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public synchronized void submit(Callable<T> task) {
        futures.add(executor.submit(task));
    }

    public synchronized void submit(Runnable task) {
        futures.add(executor.submit(task, null));
    }

    /**
     * Blocks until every submitted task is done and returns their results in submission order. The
     * first failure is rethrown (unchecked) after all tasks have finished; the pool is shut down.
     */
    public synchronized List<T> waitForResult() {
        List<T> results = new ArrayList<>();
        RuntimeException failure = null;
        try {
            for (Future<T> future : futures) {
                try {
                    results.add(future.get());
                } catch (ExecutionException e) {
                    if (failure == null) {
                        Throwable cause = e.getCause();
                        failure = cause instanceof RuntimeException ? (RuntimeException) cause
                                : new IllegalStateException(cause.getMessage(), cause);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("Interrupted while waiting for tasks", e);
                }
            }
        } finally {
            futures.clear();
            executor.shutdown();
        }
        if (failure != null) {
            throw failure;
        }
        return results;
    }
}
