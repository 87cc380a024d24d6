/*
 * Deletes old rolled obproxy log files from the log directory when their total size passes a
 * limit. One eager instance holds a repeating clean task and registers it with the task thread.
 * cleanLogFile scans the directory and counts every file starting with obproxy toward the total,
 * but only offers files not named in currentLogs for deletion. It then hands them to
 * doCleanLogFile, which picks the threshold, sorts the candidates oldest first and deletes until
 * the total falls under half the threshold.
 */
package com.alipay.oceanbase.obproxy.util.log;

import com.alipay.oceanbase.obproxy.common.task.ObCleanLogFileTask;
import com.alipay.oceanbase.obproxy.common.task.ObTaskThread;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * 清理log逻辑的实现,支持按照固定大小跟百分比两个临界值进行清理
 *
 */
public class ObLogFileProcessor {

    private final static Log             logger      = LogFactory.getLog("taskLogger");

    // obconnector中所有使用的log文件名称列表
    private static List<String>          currentLogs = new ArrayList<String>(4);
    private ObCleanLogFileTask           cleanLogTask = null;

    /**
     * Declared after currentLogs so the list already exists when this constructor fills it, since
     * static initializers run in textual order.
     */
    private static ObLogFileProcessor instance    = new ObLogFileProcessor();

    private ObLogFileProcessor() {
        currentLogs.add("obproxy.log");
        currentLogs.add("obproxy_task.log");
        currentLogs.add("obproxy_statistics.log");
        currentLogs.add("obproxy_ds_status.log");
        currentLogs.add("obproxy_jvm_info.log");
    }

    public static ObLogFileProcessor getInstance() {
        return instance;
    }

    /**
     * Does nothing while a task is held, so repeated calls register a single task; the interval is
     * read from config only here.
     */
    public void startCleanLogFileTask() {
        if (null == cleanLogTask) {
            boolean repeat = true;
            long intervalMs = ObGlobalConfig.getInstance().getCleanLogFileInterval(TimeUnit.MILLISECONDS);

            cleanLogTask = new ObCleanLogFileTask(repeat, intervalMs);
            if (!ObTaskThread.getInstance().addTask(cleanLogTask)) {
                logger.warn("fail to add clean log file task");
            }
        }
    }

    /**
     * Clearing the field lets a later startCleanLogFileTask register a fresh task.
     */
    public void stopCleanLogFileTask() {
        if (null != cleanLogTask) {
            ObTaskThread.getInstance().removeTask(cleanLogTask);
            cleanLogTask = null;
        }
    }

    /**
     * Only changes a running task; before start or after stop the new interval is dropped, and a
     * later start reads the interval from config again.
     */
    public void updateCleanTaskInterval(long intervalMs) {
        if (null != cleanLogTask) {
            if (ObTaskThread.getInstance().updateTaskInterval(cleanLogTask, intervalMs)) {
                logger.info(String.format("succ to update clean log file task interval, intervalMs=%d", intervalMs));
            }
        }
    }

    /**
     * 清理log
     */
    public void cleanLogFile() {
        if (!ObGlobalConfig.getInstance().isCleanLogFileEnabled()) {
            return;
        }

        // 先获取到当前生成的log文件列表
        String path = CommonLoggerComponent.getLogPath();
        if (StringUtils.isBlank(path)) {
            logger.warn("log file path has not been set");
            return;
        }

        File logs = new File(path);
        logger.info(String.format("start clean log file, path=%s, logs=%s, exist=%s", path, logs, logs.exists()));

        if (logs.exists()) {
            List<File> logFiles = new ArrayList<File>();
            // 找到这些log文件
            long totalFileSize = 0;
            // Free space of the partition holding the directory, added to the log total below to
            // estimate disk size for the percentage limit.
            long availSize = logs.getFreeSpace();
            File[] files = logs.listFiles();
            if (null != files) {
                for (File file : files) {
                    // 符合条件的log文件：obproxy开头且非当前正在使用的log文件名称
                    if (file.isFile() && file.getName().startsWith("obproxy")) {
                        // Active log files count toward the total but are never offered for
                        // deletion here, so the total can stay above the threshold after every
                        // candidate is gone.
                        totalFileSize += file.length();
                        if (!currentLogs.contains(file.getName())) {
                            logFiles.add(file);
                        }
                    }
                }
            }
            // 开始进行approximately balance清理
            doCleanLogFile(totalFileSize, availSize, logFiles);
        }
    }

    /**
     * 进行实际的log文件清理
     *
     * @param totalFileSize log文件的总大小
     * @param availSize 磁盘的可用空间
     * @param logFiles log的文件列表
     */
    private void doCleanLogFile(long totalFileSize, long availSize, List<File> logFiles) {
        // 计算本次的清理空间大小,有固定的log空间阈值跟基于百分比的两个阈值方式。
        long threshold = ObGlobalConfig.getInstance().getLogFileSizeThreshold();
        // 消耗磁盘空间占总体的百分比阈值
        long logFilePercentage = ObGlobalConfig.getInstance().getLogFilePercentageThreshold(); 
        // 取磁盘大小一定比例和日志固定大小的最小一个清理阈值。
        if (availSize >= 0 && logFilePercentage > 0) {
                // Dividing by 100 before multiplying truncates first: with total 800 MB, free 1200
                // MB and 30 percent, the limit is 2000 MB / 100 * 30 = 600 MB, which wins over a
                // fixed 1 GB.
                threshold = Math.min(threshold, (totalFileSize + availSize) / 100 * logFilePercentage);
        }
        logger.info(String.format("doCleanLogFile, totalFileSize=%d, availSize=%d, logFiles size=%d, threshold=%d, logFilePercentage=%d",
                totalFileSize, availSize, logFiles.size(), threshold, logFilePercentage));
        // A threshold of zero or less turns cleaning off; otherwise nothing happens until the
        // total exceeds it, e.g. 800 MB against 600 MB goes on to delete.
        if (threshold <= 0 || threshold >= totalFileSize) {
            return;
        }
        logger.info(String.format("oceanbase connector has written too many logs, begin to cleanup log files, totalFileSize=%d, "
                +"threshold=%d, availDiskSize=%d", totalFileSize, threshold, availSize));
        // 排序,按照修改时间从小到大排列
        sortLogFiles(logFiles);
        // 开始不断删除,直到满足条件
        long lowWaterMark = (threshold / 2);
        long size;
        // Deletes down to half the threshold rather than just under it, so cleaning does not fire
        // again right away; with a 600 MB threshold it stops below 300 MB.
        for (File file : logFiles) {
            if (file.exists()) {
                // 数据大约等于，无需去check 文件是否被占用
                size = file.length();
                // The size is read before deleting because a deleted file reports length 0; a
                // failed delete leaves the total unchanged and the loop moves to the next file.
                if (file.delete()) {
                    totalFileSize -= size;
                    logger.info(String.format("succ to delete file %s", file.getName()));
                }
            }
            // 检查是否需要继续删除
            if (totalFileSize < lowWaterMark) {
                break;
            }
        }
        // Compared with the threshold, not the low mark, so ending between the two after the list
        // runs out is accepted without a warning.
        if (threshold < totalFileSize) {
            // 已经不能继续删除log file了,但是总log大小还是超过阈值
            logger.warn(String.format("no file could be cleanup any more, but log total size is still larger than threshold,"
                + " currentTotalSize=%d, threshold=%d, lowWaterMark=%d", totalFileSize, threshold, lowWaterMark));
        }
    }

    /**
     * 按照文件的修改时间顺序进行排序
     */
    private void sortLogFiles(List<File> logFiles) {
        // Ascending lastModified puts the oldest files first so they are deleted first; equal
        // times keep their listing order because Collections.sort is stable.
        Collections.sort(logFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.lastModified() > f2.lastModified()) {
                    return 1;
                } else if (f1.lastModified() == f2.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }
}
