/*
 * Collects global and per-database performance counters and periodically writes them to the
 * statistics log. A single eager instance fills one counter per PerfStateName at construction and
 * registers a repeating dump task and a JVM monitor task. Callers record counts and time costs
 * through the increment methods; the keyed overloads update the global counter and then a per-key
 * counter created on demand. dumpStat and dumpDbLevelStat print each counter's change since the
 * previous dump and then renew its snapshot, so each output covers one interval.
 */
package com.alipay.oceanbase.obproxy.stat;

import com.alipay.oceanbase.obproxy.common.task.ObDumpStateTask;
import com.alipay.oceanbase.obproxy.common.task.ObJvmMonitorTask;
import com.alipay.oceanbase.obproxy.common.task.ObTaskThread;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.util.CommonUtils;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ObStatProcessor {
    private static final Log logger = LogFactory.getLog("statisticsLogger");
    /**
     * Columns for the readable dump: counter name, TPS, average response time, total count and
     * total cost.
     */
    private static final String DUMP_FORMAT = "%-40s | %10s | %10s | %15s | %15s \n";
    private static final String XFLUSH_STATS = "GLOBAL_PERF_STATS";
    private static final String XFLUSH_DB_STATS = "DATABASE_PERF_STATS";
    /**
     * Locale.ROOT fixes the decimal separator to a period, which formatDouble relies on when it
     * parses the formatted text back with Double.valueOf.
     */
    private static DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
    private static final boolean IS_REPEAT_DUMP = true;
    /**
     * Holds a counter for every PerfStateName from construction on; dbLevelStateMap below starts
     * empty and grows one inner map per valid key.
     */
    private ConcurrentHashMap<PerfStateName, PerfState> statMap = new ConcurrentHashMap<PerfStateName, PerfState>();
    private ConcurrentHashMap<ObPerfStateKey, ConcurrentHashMap<PerfStateName, PerfState>> dbLevelStateMap = new ConcurrentHashMap<ObPerfStateKey, ConcurrentHashMap<PerfStateName, PerfState>>();
    /**
     * -1 marks that dumpStat has not run yet, which makes the first dump print totals without
     * rates.
     */
    private long lastDumpStatTime = -1;
    private ObDumpStateTask dumpStatTask = null;
    private ObJvmMonitorTask jvmMonitorTask = null;

    /**
     * Created when the class loads, so both tasks are registered at that moment.
     */
    private static ObStatProcessor statProcessor = new ObStatProcessor();

    private ObStatProcessor() {
        init();
    }

    private void init() {
        for (PerfStateName stateName : PerfStateName.values()) {
            statMap.put(stateName, new PerfState());
        }

        // dumpstat task
        dumpStatTask = new ObDumpStateTask(IS_REPEAT_DUMP,
                ObGlobalConfig.getInstance().getDumpStatInterval(TimeUnit.MILLISECONDS),
                "dumpStateTask");
        // A failed registration is only logged; the counters themselves keep working.
        if (ObTaskThread.getInstance().addTask(dumpStatTask)) {
            logger.info("succ to add dump stat task, task = " + dumpStatTask);
        } else {
            logger.error("fail to add dump stat task, task = " + dumpStatTask);
        }

        // jvmMonitorTask
        jvmMonitorTask = new ObJvmMonitorTask(
                IS_REPEAT_DUMP,
                ObGlobalConfig.getInstance().getCheckJvmInfoInterval(TimeUnit.MILLISECONDS),
                "jvmMonitorTask");
        if (ObTaskThread.getInstance().addTask(jvmMonitorTask)) {
            logger.info("succ to add jvm monitor task, task = " + jvmMonitorTask);
        } else {
            logger.error("fail to add jvm monitor task, task = " + jvmMonitorTask);
        }
    }

    private double formatDouble(double num) {
        // Rounds to two decimals through the pattern and parses the text back, e.g. 10/3 =
        // 3.333... becomes "3.33" and then 3.33.
        return Double.valueOf(df.format(num));
    }

    public static ObStatProcessor getInstance() {
        return statProcessor;
    }

    /**
     * Does nothing when the task is absent; a failed interval update is not logged.
     */
    public void updateDumpStatInterval(long intervalMs) {
        if (null != dumpStatTask) {
            if (ObTaskThread.getInstance().updateTaskInterval(dumpStatTask, intervalMs)) {
                logger.info("succ to update dump stat interval, intervalMs = " + intervalMs);
            }
        }
    }

    public void updateCheckJvmMonitorInterval(long intervalMs) {
        if (null != jvmMonitorTask) {
            if (ObTaskThread.getInstance().updateTaskInterval(jvmMonitorTask, intervalMs)) {
                logger.info("succ to update dump jvm interval, intervalMs = " + intervalMs);
            }
        }
    }


    public long incrementSum(PerfStateName name, long delta) {
        // Returns the new total, or -1 when the name has no counter in statMap.
        long ret = -1;
        PerfState stat = null;
        if (null != (stat = statMap.get(name))) {
            ret = stat.incrementSum(delta);
        }
        return ret;
    }

    public long incrementCount(PerfStateName name) {
        long ret = -1;
        PerfState stat = null;
        if (null != (stat = statMap.get(name))) {
            ret = stat.incrementCount();
        }
        return ret;
    }

    public long incrementTimeCost(PerfStateName name, long time) {
        long ret = -1;
        PerfState stat = null;
        if (null != (stat = statMap.get(name))) {
            ret = stat.incrementTimeCost(time);
        }
        return ret;
    }

    /**
     * Count and cost are two separate atomic updates, so a concurrent dump may see the count
     * before the cost is added.
     */
    public void increment(PerfStateName name, long time) {
        PerfState stat = null;
        if (null != (stat = statMap.get(name))) {
            stat.incrementCount();
            stat.incrementTimeCost(time);
        }
    }

    // for multi tenant
    public void incrementSum(ObPerfStateKey key, PerfStateName name, long delta) {
        // The global counter is updated first; the per-database one only when getDbPerfState
        // returns a counter, that is for a valid key and a non-null name.
        incrementSum(name, delta);
        PerfState stat = null;
        if (null != (stat = getDbPerfState(key, name))) {
            stat.incrementSum(delta);
        }
    }

    public void incrementCount(ObPerfStateKey key, PerfStateName name) {
        incrementCount(name);
        PerfState stat = null;
        if (null != (stat = getDbPerfState(key, name))) {
            stat.incrementCount();
        }
    }

    public void incrementTimeCost(ObPerfStateKey key, PerfStateName name, long time) {
        incrementTimeCost(name, time);
        PerfState stat = null;
        if (null != (stat = getDbPerfState(key, name))) {
            stat.incrementTimeCost(time);
        }
    }

    public void increment(ObPerfStateKey key, PerfStateName name, long time) {
        increment(name, time);
        PerfState stat = null;
        if (null != (stat = getDbPerfState(key, name))) {
            stat.incrementCount();
            stat.incrementTimeCost(time);
        }
    }

    private PerfState getDbPerfState(ObPerfStateKey key, PerfStateName name) {
        PerfState targetState = null;
        // Invalid keys yield null, so callers skip the per-database update instead of storing
        // counters under blank names.
        if (null != key && key.isValid() && null != name) {
            ConcurrentHashMap<PerfStateName, PerfState> tmpStateMap = dbLevelStateMap.get(key);
            if(null == tmpStateMap) {
                tmpStateMap = new ConcurrentHashMap<PerfStateName, PerfState>();
                // putIfAbsent handles two threads creating the same key's map at once: the loser
                // adopts the map already stored, so both count into the same counters; the same
                // pattern creates each PerfState below.
                ConcurrentHashMap<PerfStateName, PerfState> existMap = dbLevelStateMap.putIfAbsent(key, tmpStateMap);
                if (null != existMap) {
                    tmpStateMap = existMap;
                }
            }

            PerfState tmpState = tmpStateMap.get(name);
            if (null == tmpState) {
                tmpState = new PerfState();
                PerfState existState = tmpStateMap.putIfAbsent(name, tmpState);
                if (null != existState) {
                    tmpState = existState;
                }
            }

            targetState = tmpState;
        }
        return targetState;
    }

    public void dumpDbLevelStat() {
        for (Map.Entry<ObPerfStateKey, ConcurrentHashMap<PerfStateName, PerfState>> entry :
                dbLevelStateMap.entrySet()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(XFLUSH_DB_STATS).append("(");

            // dump one state key
            dumpOneDbLevelStat(buffer, entry);

            // renew perf state
            for (Map.Entry<PerfStateName, PerfState> perfEntry: entry.getValue().entrySet()) {
                // Snapshots are renewed after the line is built, so the printed values are this
                // interval's deltas and the next dump counts from here.
                perfEntry.getValue().renewLastState();
            }

            // Removes the comma left after the last field before closing the parenthesis.
            CommonUtils.trimLastChar(',', buffer);
            buffer.append(")");
            logger.info(buffer.toString());
        }
    }

    private void dumpOneDbLevelStat(StringBuffer buffer,
            Map.Entry<ObPerfStateKey, ConcurrentHashMap<PerfStateName, PerfState>> entry) {
        if (null != buffer && null != entry) {
            buffer.append("ClusterName=").append(entry.getKey().getClusterName()).append(",")
                    .append("TenantName=").append(entry.getKey().getTenantName()).append(",")
                    .append("DatabaseName=").append(entry.getKey().getDatabaseName()).append(",");
        }
        Map<PerfStateName, PerfState> map = entry.getValue();
        if (null != map) {
            // A fixed list of counters is printed in this order; a counter never recorded for the
            // key prints 0.
            dumpOnePerfState(buffer, map, PerfStateName.INSERT_REQUESTS);
            dumpOnePerfState(buffer, map, PerfStateName.SELECT_REQUESTS);
            dumpOnePerfState(buffer, map, PerfStateName.UPDATE_REQUESTS);
            dumpOnePerfState(buffer, map, PerfStateName.DELETE_REQUESTS);
            dumpOnePerfState(buffer, map, PerfStateName.REPLACE_REQUESTS);
            dumpOnePerfState(buffer, map, PerfStateName.API_REQUEST);
            dumpOnePerfState(buffer, map, PerfStateName.FAILED_REQUESTS);
            dumpTotalRequestPerfState(buffer, map); // for total_requests;
            dumpOnePerfState(buffer, map, PerfStateName.TOTAL_TRANSACTION_COUNTS);
        }
    }

    private void dumpTotalRequestPerfState(StringBuffer buffer, Map<PerfStateName, PerfState> map) {
        if (null != buffer && null != map) {
            PerfState state = null;
            long delta = 0;
            // total_requests is the sum of four counters' deltas, e.g. parsed 5, unparsed 2,
            // failed 1 and API 0 give total_requests=8.
            if (null != (state = map.get(PerfStateName.PARSED_REQUEST))) {
                delta += state.getTotalCountDiff();
            }
            if (null != (state = map.get(PerfStateName.UNPARSED_REQUEST))) {
                delta += state.getTotalCountDiff();
            }
            if (null != (state = map.get(PerfStateName.FAILED_REQUESTS))) {
                delta += state.getTotalCountDiff();
            }
            if (null != (state = map.get(PerfStateName.API_REQUEST))) {
                delta += state.getTotalCountDiff();
            }
            buffer.append("total_requests").append("=").append(delta).append(",");
        }
    }

    private void dumpOnePerfState(StringBuffer buffer, Map<PerfStateName, PerfState> map, PerfStateName name) {
        if (null != buffer && null != map && null != name) {
            PerfState state = map.get(name);
            long delta = 0;
            if (null != state) {
                delta = state.getTotalCountDiff();
            }
            buffer.append(name.getName()).append("=").append(delta).append(",");
        }
    }

    public void dumpStat() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("dump stat: \n");
        buffer.append(String.format(DUMP_FORMAT, "name", "TPS", "RT(us)", "TOTAL", "TOTAL_COST(us)"));
        StringBuffer xflushBuffer = new StringBuffer();
        xflushBuffer.append(XFLUSH_STATS).append(":");

        long currentTime = TimeUtils.getCurrentTimeMs();
        // Elapsed milliseconds since the previous dump; meaningless on the first call, which the
        // -1 check below handles.
        double delta = currentTime - lastDumpStatTime;
        double count = -1;
        long rt = -1;
        String avg = "-";
        for (Map.Entry<PerfStateName, PerfState> entry : statMap.entrySet()) {
            // The compact line takes each delta before renewLastState runs at the end of this
            // iteration.
            xflushBuffer.append(entry.getKey().getName()).append("=").append(
                    entry.getValue().getTotalCountDiff()).append(",");
            if (-1 == lastDumpStatTime) {
                buffer.append(String.format(DUMP_FORMAT, entry.getKey().getName(), "-", "-",
                        entry.getValue().getCurrentTotalCount(), entry.getValue()
                                .getCurrentTotalTimeCost()));
            } else {
                if (delta > 0) {
                    // TPS is the count delta over elapsed seconds and RT the cost delta over the
                    // count delta, e.g. 500 requests costing 250000 us in 10000 ms give TPS 50.0
                    // and RT 500.0; a zero count prints "-" for RT.
                    count = entry.getValue().getTotalCountDiff();
                    rt = entry.getValue().getTotalTimeCostDiff();
                    if (0 == count) {
                        avg = "-";
                    } else {
                        avg = String.valueOf(formatDouble(rt / count));
                    }
                    buffer.append(String.format(DUMP_FORMAT, entry.getKey().getName(), formatDouble(count / (delta / 1000)), avg, entry.getValue().getCurrentTotalCount(),
                            entry.getValue().getCurrentTotalTimeCost()));
                } else {
                    // A non-positive interval skips the row, but the snapshot is still renewed
                    // below.
                    logger.error("fail to dump stat, " + " currentTime:" + currentTime + ", lastDumpStatTime:" + lastDumpStatTime);
                }
            }
            // Renewed for every counter on every call, including the first, so the next dump
            // measures from this point; these are the global counters, separate from the ones
            // dumpDbLevelStat renews.
            entry.getValue().renewLastState();
        }

        lastDumpStatTime = currentTime;
        logger.info(buffer.toString());
        // Drops the trailing comma after the last field.
        xflushBuffer.deleteCharAt(xflushBuffer.length() - 1);
        logger.info(xflushBuffer.toString());
    }

    public long getCurrentCount(String name) {
        // Case-insensitive match on the counter's display name; returns -1 when none matches,
        // unlike the enum overload below, which returns 0.
        long ret = -1;
        for (Map.Entry<PerfStateName, PerfState> entry : statMap.entrySet()) {
            if (entry.getKey().getName().equalsIgnoreCase(name)) {
                ret = entry.getValue().getCurrentTotalCount();
                break;
            }
        }
        return ret;
    }

    public long getCurrentCount(PerfStateName name) {
        long ret = 0;
        if (null != name) {
            PerfState state = statMap.get(name);
            if (null != state) {
                ret = state.getCurrentTotalCount();
            }
        }
        return ret;
    }

    public long getCurrentCostTime(String name) {
        long ret = -1;
        for (Map.Entry<PerfStateName, PerfState> entry : statMap.entrySet()) {
            if (entry.getKey().getName().equalsIgnoreCase(name)) {
                ret = entry.getValue().getCurrentTotalTimeCost();
                break;
            }
        }
        return ret;
    }

    // for-db-level
    public long getCurrentCount(ObPerfStateKey key, PerfStateName name) {
        // Returns -1 when nothing was recorded for the key or name; unlike getDbPerfState, these
        // lookups never create entries.
        long ret = -1;
        if (null != dbLevelStateMap.get(key) && null != dbLevelStateMap.get(key).get(name)) {
            ret = dbLevelStateMap.get(key).get(name).getCurrentTotalCount();
        }
        return ret;
    }

    public long getCurrentCostTime(ObPerfStateKey key, PerfStateName name) {
        long ret = -1;
        if (null != dbLevelStateMap.get(key) && null != dbLevelStateMap.get(key).get(name)) {
            ret = dbLevelStateMap.get(key).get(name).getCurrentTotalTimeCost();
        }
        return ret;
    }

    // for stat task;
    public ObJvmMonitorTask getJvmMonitorTask() {
        return jvmMonitorTask;
    }
}
