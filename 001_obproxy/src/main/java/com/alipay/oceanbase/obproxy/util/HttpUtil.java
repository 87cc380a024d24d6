package com.alipay.oceanbase.obproxy.util;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reads the config server. Its answers are JSON objects with an envelope, for example
 * {"Code":200,"Success":true,"Message":"successful","Data":{...}}; no file defines the envelope,
 * so it is chosen here, and the stand-in config server answers the same way.
 */
public class HttpUtil {

    /**
     * GETs the URL, with the configured HTTP timeout for connecting and for reading, and returns
     * the body as UTF-8 text. Any failure, including a status other than 200, is an SQLException.
     */
    public static String getStringFromUrl(String url) throws SQLException {
        int timeoutMs = (int) ObGlobalConfig.getInstance().getHttpGetTimeout(TimeUnit.MILLISECONDS);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status) {
                throw new SQLException(String.format("http get failed, url=%s, status=%d", url, status));
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new SQLException(String.format("http get failed, url=%s, errMsg=%s", url, e.getMessage()), e);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * True when the envelope says Code 200 and Success true.
     */
    public static boolean checkHttpHeader(JSONObject json) {
        return null != json && 200 == json.optInt("Code", -1) && json.optBoolean("Success", false);
    }
}
