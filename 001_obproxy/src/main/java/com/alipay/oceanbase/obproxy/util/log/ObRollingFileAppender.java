/*
 * Log4j rolling appender that renames a full log file to its name plus a yyyy-MM-dd-HHmmss
 * timestamp instead of numbered backups. subAppend writes each event, reads the byte count from
 * the counting writer and calls rollOver once the count reaches both maxFileSize and nextRollover.
 * rollOver closes, renames and reopens the file through setFile, which restores the count when a
 * file is reopened for appending.
 */
package com.alipay.oceanbase.obproxy.util.log;

import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 使用带时间戳文件名的日志rolling实现。
 *
 */
public class ObRollingFileAppender extends RollingFileAppender {

    // 下一次rolling的字节数下限，当已写入字节数不小于MaxFileSize且不小于该值时，则进行file rolling
    private long nextRollover = 0;

    public ObRollingFileAppender() {
        super();
    }

    /**
     * 重写log4j中的rollOver方法，主要是为了使用带有时间戳的logFile名称，更容易阅读
     */
    public void rollOver() {

        // 首先更新rollover的大小
        if (qw != null) {
            long size = ((CountingQuietWriter) qw).getCount();
            LogLog.debug("rolling over count=" + size);
            // If the rename then fails, the same file keeps growing; moving the mark one
            // maxFileSize past the current count stops a retry on every event, e.g. a 100 MB count
            // with a 100 MB max waits until 200 MB.
            nextRollover = size + maxFileSize;
        }

        // 重命名logFile,利用时间戳
        boolean renameSucceeded = false;
        // The timestamp has second resolution, so the target name depends only on the second in
        // which the roll happens.
        File target = new File(fileName + "." + TimeUtils.getTime("yyyy-MM-dd-HHmmss"));
        // first close the file
        this.closeFile();

        // 进行重命名
        File file = new File(fileName);
        LogLog.debug(String.format("Renaming file %s to %s", file.getName(), target.getName()));
        try {
            renameSucceeded = file.renameTo(target);
        } catch (Exception rae) {
            LogLog.error(String.format("fail to rename, errMsg=%s", rae.getMessage()), rae);
        }

        // 对成功与失败分别处理
        try {
            if (!renameSucceeded) {
                // Rename failed: reopen in append mode so earlier lines are kept and setFile
                // reloads the count from the file length.
                this.setFile(fileName, true, bufferedIO, bufferSize);
            } else {
                // create a empty file for all file appender
                this.setFile(fileName, false, bufferedIO, bufferSize);

                // A new empty file starts its count at 0, so the plain maxFileSize check applies
                // again.
                nextRollover = 0;
            }
        } catch (IOException ioee) {
            LogLog.error(String.format("fail to setFile %s, errMsg=%s", fileName, ioee.getMessage()), ioee);
        }
    }

    /**
     * @param fileName 文件路径
     * @param append 是否追加
     * @param bufferedIO 是否有缓冲
     * @param bufferSize 缓冲大小
     */
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
        // 缓冲设置使用本appender自身的bufferedIO与bufferSize
        super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
        // Without setting the count to the existing file length, a reopened file would roll only
        // after another maxFileSize bytes.
        if (append) {
            // file reopen的情况下，计算已经写入的文件大小
            File f = new File(fileName);
            ((CountingQuietWriter) qw).setCount(f.length());
        }
    }

    /**
     * This method differentiates RollingFileAppender from its super class.
     */
    protected void subAppend(LoggingEvent event) {
        super.subAppend(event);

        // 判断是否超过file大小，超过就rolling
        if (fileName != null && qw != null) {
            long size = ((CountingQuietWriter) qw).getCount();
            // Both tests must hold: maxFileSize for normal growth, and nextRollover to hold off
            // after a failed rename.
            if (size >= maxFileSize && size >= nextRollover) {
                rollOver();
            }
        }
    }

}
