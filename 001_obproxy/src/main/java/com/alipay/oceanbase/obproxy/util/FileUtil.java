package com.alipay.oceanbase.obproxy.util;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Local files: the config-server answers cached beside the library's jar (read back when the
 * config server cannot be reached) and the config file. No method throws; failures are logged.
 */
public class FileUtil {
    private static final Log     logger         = LogFactory.getLog("commonLogger");
    private static final Charset UTF8           = Charset.forName("UTF-8");

    /**
     * The directory of the jar (or class directory) this class was loaded from, else the system
     * temporary directory.
     */
    public static final String  LOCAL_JAR_PATH = localJarPath();

    private static String localJarPath() {
        try {
            File location = new File(FileUtil.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI());
            return (location.isFile() ? location.getParentFile() : location).getAbsolutePath();
        } catch (Exception e) {
            return System.getProperty("java.io.tmpdir");
        }
    }

    /**
     * A file name for what is cached from a URL: the hex MD5 of the URL.
     */
    public static String getDataId(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(String.valueOf(url).hashCode());
        }
    }

    /**
     * The content of the file of that name in LOCAL_JAR_PATH, or "" when it cannot be read.
     */
    public static String loadFromFile(String fileName) {
        File file = new File(LOCAL_JAR_PATH, fileName);
        try {
            return new String(Files.readAllBytes(file.toPath()), UTF8);
        } catch (IOException e) {
            logger.warn(String.format("fail to load file, file=%s, errMsg=%s", file, e.getMessage()));
            return "";
        }
    }

    /**
     * Writes content to dir/fileName, creating dir when missing.
     */
    public static boolean updateFile(String dir, String fileName, String content) {
        File file = new File(dir, fileName);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), String.valueOf(content).getBytes(UTF8));
            return true;
        } catch (IOException e) {
            logger.warn(String.format("fail to update file, file=%s, errMsg=%s", file, e.getMessage()));
            return false;
        }
    }

    public static boolean checkFileExists(String path) {
        return new File(path).isFile();
    }

    public static boolean rmFile(String path) {
        return new File(path).delete();
    }

    /**
     * Adds the file's lines to lines; false when it cannot be read.
     */
    public static boolean getFileContent(String path, List<String> lines) {
        try {
            lines.addAll(Files.readAllLines(new File(path).toPath(), UTF8));
            return true;
        } catch (IOException e) {
            logger.warn(String.format("fail to read file, file=%s, errMsg=%s", path, e.getMessage()));
            return false;
        }
    }
}
