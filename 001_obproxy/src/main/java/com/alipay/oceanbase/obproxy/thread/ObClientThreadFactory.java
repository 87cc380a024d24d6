package com.alipay.oceanbase.obproxy.thread;

import com.alipay.oceanbase.obproxy.util.ObThreadUncaughtExceptionHandler;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Create the thread name with the name passed in plus an increasing sub number, then create a ScheduledExecutorService
 * for the druid using. Never have the same name of threadName parameter in one JVM instance, otherwise there may be
 * some unforeseen situations.
 *
 */
public class ObClientThreadFactory implements ThreadFactory {
  /**
   * The counter is static, so all factories in the JVM share one sequence. For example, a create
   * thread made first and a destroy thread made next are named "...Create-Thread1" and
   * "...Destroy-Thread2".
   */
  private static final AtomicInteger THREAD_COUNT = new AtomicInteger(0);
  private String                     threadName   = "";

  public ObClientThreadFactory(String name) {
    this.threadName = name;
  }

  @Override
  public Thread newThread(Runnable r) {
    int idx = THREAD_COUNT.incrementAndGet();
    Thread t = new Thread(r);
    t.setName(threadName + idx);
    t.setUncaughtExceptionHandler(new ObThreadUncaughtExceptionHandler());
    // Daemon threads do not keep the JVM alive at shutdown.
    t.setDaemon(true);
    return t;
  }

}
