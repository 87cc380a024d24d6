package com.alipay.oceanbase.obproxy.stat;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.HashMap;
import java.util.Map;

/**
 * JVM health for the JVM info log: heap and non-heap use, thread counts, and for each garbage
 * collector the collections and collection time since the previous sample.
 */
public class VMInfo {
    private static final Log       logger   = LogFactory.getLog("jvmInfoLogger");
    private static final VMInfo    instance = new VMInfo();

    /** Per collector: count and time (ms) at the previous sample. */
    private final Map<String, long[]> lastGc = new HashMap<String, long[]>();

    public static VMInfo getInstance() {
        return instance;
    }

    /**
     * Takes a sample and logs it.
     */
    public synchronized void getDelta() {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
        StringBuilder sb = new StringBuilder();
        sb.append("heapUsedMB=").append(heap.getUsed() >> 20).append(", heapCommittedMB=")
            .append(heap.getCommitted() >> 20).append(", heapMaxMB=").append(heap.getMax() >> 20)
            .append(", nonHeapUsedMB=").append(nonHeap.getUsed() >> 20).append(", threads=")
            .append(ManagementFactory.getThreadMXBean().getThreadCount()).append(", daemonThreads=")
            .append(ManagementFactory.getThreadMXBean().getDaemonThreadCount());
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            long count = gc.getCollectionCount();
            long timeMs = gc.getCollectionTime();
            long[] last = lastGc.get(gc.getName());
            long deltaCount = null == last ? count : count - last[0];
            long deltaTimeMs = null == last ? timeMs : timeMs - last[1];
            lastGc.put(gc.getName(), new long[] { count, timeMs });
            sb.append(", [").append(gc.getName()).append("] gcCount=").append(deltaCount)
                .append(", gcTimeMs=").append(deltaTimeMs);
        }
        logger.info(sb.toString());
    }
}
