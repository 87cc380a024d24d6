/*
 * Applies key=value lines from a per-process file to the global config object by calling its
 * setters reflectively. Building the singleton at class load derives a file path from the process
 * id and the current time, and deletes any file already at that path. It also indexes every public
 * set method of the config class that takes one String, and registers a repeating check task with
 * ObTaskThread at 30000 ms. checkConfig reloads the file whenever its modification time differs
 * from the last one seen, invoking the setter named on each line.
 */
package com.alipay.oceanbase.obproxy.config;

import com.alipay.oceanbase.obproxy.common.task.ObCheckFileConfigTask;
import com.alipay.oceanbase.obproxy.common.task.ObTaskThread;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.stat.ObStatProcessor;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.FileUtil;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * loads config values from a per-process config file into the global config
 */
public class ObConfigProcessor {
    private static final Log          logger = LogFactory.getLog("taskLogger");
    public static ObGlobalConfig      obGlobalConfig = ObGlobalConfig.getInstance();
    private static String             CONFIG_PATH_FORMAT = "/tmp/obproxy_config.%d_%d.bin";
    private static String             CONFIG_PARAMETER_TYPE = "java.lang.String";
    private static long               CHECK_FILE_CONFIG_TASK_REPEATINTERVAL_MS = 30000;
    /**
     * Keyed by the full method name, so a config line must name the setter itself, as in setX=5.
     */
    private static HashMap<String, Method> methodMap = new HashMap<String, Method>();
    private static Class <? extends ObGlobalConfig> cls = obGlobalConfig.getClass();
    /**
     * Declared last because static fields initialise in textual order and the constructor reads
     * logger, the path format, methodMap and cls; placed above them, init would see those still
     * null.
     */
    private static ObConfigProcessor configProcessor = new ObConfigProcessor();

    private String                    configFileName = null;
    /**
     * Modification time of the last file content applied; 0 means nothing has been applied yet,
     * which forces the first read.
     */
    private long                      lastModifiedConfigFileMs = 0;
    ObCheckFileConfigTask             checkConfigTask = null;
    private ObConfigProcessor() {
        init();
    }

    /**
     * @return the config file name built from the pid, or null if the pid is unknown
     */
    private String getConfigFileName() {
        long pid = -1;
        String configFileName = null;
        // The runtime name is commonly pid@host. Only an exact two-part split with a numeric first
        // part yields a pid: 4321@node gives 4321 and the path /tmp/obproxy_config.4321_<current
        // millis>.bin. Any other shape leaves pid at -1, and the method returns null, which makes
        // checkConfig return at once.
        String progressName = ManagementFactory.getRuntimeMXBean().getName();
        if (null != progressName) {
            String s[] = progressName.split("@");
            if (null != s && 2 == s.length) {
                String pidString = s[0];
                try {
                    pid = Long.parseLong(pidString);
                } catch (Exception e) {
                    logger.warn(String.format("fail to get pid: %s, errMsg=%s",progressName, e.getMessage()), e);
                }
            }
        }
        if (pid > 0) {
            configFileName = String.format(CONFIG_PATH_FORMAT, pid, System.currentTimeMillis());
        }
        return configFileName;
    }

    private void init() {
        configFileName = getConfigFileName();
        logger.info("current config file name: " + configFileName);
        // A leftover file at the freshly built path is removed, so the first check does not apply
        // settings that were already there.
        if (null != configFileName && FileUtil.checkFileExists(configFileName)) {
            FileUtil.rmFile(configFileName);
        }
        Method[] methods = cls.getMethods();
        for(Method method : methods) {
            // Only set methods taking exactly one String qualify, since file values are passed as
            // trimmed strings; overloads with other parameter types are ignored.
            if (method.getName().startsWith("set")) {
                Class<?>[] paramTypes = method.getParameterTypes();
                if (1 == paramTypes.length && paramTypes[0].getName().equals(CONFIG_PARAMETER_TYPE)) {
                    methodMap.put(method.getName(), method);
                }
            }
        }
        checkConfigTask = new ObCheckFileConfigTask(true, CHECK_FILE_CONFIG_TASK_REPEATINTERVAL_MS);
        // A failed registration is only logged; construction still completes and checkConfig can
        // still be called directly.
        if (!ObTaskThread.getInstance().addTask(checkConfigTask)) {
            logger.warn("fail to add checkConfigTask");

        }
        obGlobalConfig.setCleanLogFileEnabled(true);
    }

    public static ObConfigProcessor getInstance() {
        return configProcessor;
    }


    public static HashMap<String, Method> getMethodMap() {
        return methodMap;
    }

    public void setConfigFileName(String configFileName) {
        this.configFileName = configFileName;
    }

    /**
     * The rescheduling result is ignored, and nothing happens if the check task was never created.
     */
    public void updateTaskInterval(long intervalMs) {
        if (null != checkConfigTask) {
            ObTaskThread.getInstance().updateTaskInterval(checkConfigTask, intervalMs);
        }
    }

    /**
     * 1. Check whether the config file modified
     * 2. reload the modified configs
     */
    public void checkConfig(){
        // The path is logged on every tenth check count (0, 10, 20 and so on).
        long checkTimes = ObStatProcessor.getInstance().getCurrentCount(PerfStateName.CHECK_CONFIG_TASK);
        if (0 == checkTimes %10) {
            logger.info("current config file name: " + configFileName);
        }
        if (null == configFileName) {
            return;
        }
        if (FileUtil.checkFileExists(configFileName)) {
            long modifiedTime = 0 ;
            File file = new File(configFileName);
            try{
                // lastModified yields 0 when the time cannot be read, and a stored 0 makes the
                // next check reload again.
                modifiedTime = file.lastModified();
            } catch (Exception e) {
                logger.warn(String.format("fail to get last modified time: %s, errMsg=%s", configFileName, e.getMessage()),e);
            }
            // Reloads on the first check or on any change of timestamp, newer or older. The
            // timestamp is stored before parsing, so a file that fails to read is not retried
            // until it changes again.
            if (0 == lastModifiedConfigFileMs || (modifiedTime != lastModifiedConfigFileMs)) {
                lastModifiedConfigFileMs = modifiedTime;
                ArrayList<String> content = new ArrayList<String>();
                if (FileUtil.getFileContent(configFileName, content) && !content.isEmpty()) {
                    String line = null;
                    Method method = null;
                    for(int i =0; i < content.size(); i++) {
                        line = content.get(i);
                        if (!line.startsWith("#") && !line.trim().isEmpty()) {
                            // A line must split into exactly two parts. setX = 5 passes, with key
                            // and value trimmed, while a=b=c or a= is skipped, so values cannot
                            // contain '='.
                            String[] pair = line.split("=");
                            if (null != pair && 2 == pair.length) {
                                // Keys with no matching setter are ignored silently; a setter that
                                // throws is logged, and the remaining lines are still applied.
                                if (null != (method = methodMap.get(pair[0].trim()))) {
                                    try {
                                        logger.info(String.format("modify config: %s = %s", pair[0], pair[1]));
                                        method.invoke(obGlobalConfig, pair[1].trim());
                                    } catch (Exception e) {
                                        logger.warn(String.format("fail to modify config: %s=%s, errMsg=%s",
                                                pair[0], pair[1], e.getMessage()), e);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
