/*
 * Logs each uncaught thread exception with a running total shared by all handler instances. It
 * then logs the stack text returned by CommonUtils.getStack.
 */
package com.alipay.oceanbase.obproxy.util;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import java.util.concurrent.atomic.AtomicInteger;

public class ObThreadUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Log    logger = LogFactory.getLog("commonLogger");
    /**
     * Static, so getCount reports uncaught exceptions across every instance since the class was
     * loaded.
     */
    private static final AtomicInteger count = new AtomicInteger(0);

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        int localCount = count.incrementAndGet();
        logger.error(String.format("fatal error, count=%d, uncaught exception found: %s", localCount, t.getName()), e);
        logger.error("print stack: \n" + CommonUtils.getStack());
    }
    
    public static int getCount() {
        return count.get();
    }
}
