/*
 * Throttles log output per key by counting requests in each wall-clock second. acquireLogTokenSucc
 * is the entry point: with the speed-limit switch off it always allows, otherwise it asks
 * fetchLogToken and treats a null token as refusal. The static map keeps one pair of current
 * second and request count per key and is also returned by getTokenAuthBucket.
 */
package com.alipay.oceanbase.obproxy.util.log;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.util.ObPair;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ObLogTokenAuth {
    /**
     * target_name->[time-grid, curr_log_count_within_the_second]
     */
    private static Map<String, ObPair<Long, Long>> tokenAuthBucket = new ConcurrentHashMap<String, ObPair<Long, Long>>();

    /**
     * 获取指定target名称为key的log的口令权
     * 1s 只有logLimitCount条log口令对应执行权能够使用
     */
    private static synchronized Long fetchLogToken(Logger logger, String key, long limitCount) {
        Long token = null;
        try {
            // Whole seconds since the epoch, so calls at 5123 ms and 5999 ms share grid 5 and one
            // counter.
            Long timeGrid = System.currentTimeMillis() / 1000;

            // some counters exist, increase the token count by one
            if (tokenAuthBucket.containsKey(key)) {
                ObPair<Long, Long> pair = tokenAuthBucket.get(key);
                // Same second: this request is counted; with limitCount 3, the third call logs the
                // notice that the rest will be ignored, and the fourth gets a null token and is
                // refused.
                if (timeGrid.longValue() == pair.first.longValue()) {
                    ++pair.second;
                    // within the speed limitation, hand out a log token
                    if (pair.second.intValue() <= limitCount) {
                        token = pair.second;
                        if (token == limitCount) {
                            // 打印limit detail信息，包括limit的log以及ignore的时间段
                            logger.info(String.format("limit log target, %s, the rest logs will be ignored, time span[%s, %s]", key,
                                                                    TimeUtils.formatTimeMsToDate(System.currentTimeMillis()), 
                                                                    TimeUtils.formatTimeMsToDate(timeGrid * 1000 + 1000l)));
                        }
                    }
                } else if (timeGrid > pair.first) {
                    long ignoredCount = pair.second.longValue() - limitCount;
                    if (ignoredCount > 0) {
                        logger.info(String.format("limit log target, %s, ignored logs count are:%s", key, ignoredCount));
                    }
                    // in speed limitation, reuse the counter of current time grid
                    pair.first = timeGrid;
                    pair.second = 1l;
                    token = pair.second;
                }
            } else {
                // The first request for a key starts its counter at 1 and always gets a token; the
                // method is synchronized, so the check and the put cannot race.
                ObPair<Long, Long> pair = new ObPair<Long, Long>(new Long(timeGrid), new Long(1l));
                tokenAuthBucket.put(key, pair);
                token = pair.second;
            }

        } catch (Exception e) {
            logger.error("fail to fetchLogToken", e);
            // A token of 0 is not null, so after any exception the caller is still allowed to log.
            token = 0l;
        }
        return token;
    }

    /**
     * using multi-token bucket to control the performance
     * throttle log output
     *
     * @param key                      : log指纹
     * @param logLimitCount            : log口令个数
     */
    public static boolean acquireLogTokenSucc(Logger log, String key, long logLimitCount) {
        boolean isAcquireSucc = true;

        // With the switch off no counter is touched, so the map only gains keys while limiting is
        // on.
        if (ObGlobalConfig.getInstance().isEnableLogSpeedLimit()) {
            Long token = ObLogTokenAuth.fetchLogToken(log, key, logLimitCount);
            if (null == token) {
                isAcquireSucc = false;
            }
        }

        return isAcquireSucc;
    }

    public static Map<String, ObPair<Long, Long>> getTokenAuthBucket() {
        return tokenAuthBucket;
    }

}
