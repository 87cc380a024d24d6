/*
 * Tracks congestion for one server address: failures reported through setDeadFailedAt and
 * setAliveFailedAt are counted in two sliding-window histories, and once a count reaches the
 * configured threshold the matching dead or alive flag turns on. Threshold, window and retry
 * intervals are read from ObGlobalConfig in the constructor, before the histories are sized. Flags
 * are cleared by setAlive, resetAliveCongested or checkAndSetAlive after a minimum hold time, and
 * delayRetryInterval doubles the retry interval up to a configured maximum. Zone and server states
 * add forced congestion during upgrades.
 */
package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.exception.UnexpectedException;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class ObCongestionEntry {
    private static final Log    logger                      = LogFactory.getLog("commonLogger");

    /**
     * Millisecond times of the last change into alive or dead congestion; checkAndSetAlive reads
     * both, aliveNeedUpdate the alive one.
     */
    private long                lastAliveCongestedMs        = 0;
    private long                lastDeadCongestedMs         = 0;

    /**
     * aliveFailHist counts alive failures and connFailHist dead failures, in seconds;
     * registerEvent on them runs only under lock.
     */
    private CongestionFailHistory  aliveFailHist               = new CongestionFailHistory();
    private CongestionFailHistory  connFailHist                = new CongestionFailHistory();

    /**
     * Totals of every reported failure, raised even when a negative threshold turns detection off.
     */
    private AtomicInteger          statAliveFailures           = new AtomicInteger(0);
    private AtomicInteger          statDeadFailures            = new AtomicInteger(0);

    private AtomicBoolean          aliveCongested              = new AtomicBoolean(false);
    private AtomicBoolean          deadCongested               = new AtomicBoolean(false);

    private long                lastRevalidateTimeMs        = 0;

    private ObCongestionZoneState zoneState                   = null;
    private ObServerState          serverState                 = ObServerState.ACTIVE;
    private ObServerAddr           addr                        = null;

    private ReentrantLock       lock                        = new ReentrantLock();

    /**
     * Defaults, overwritten by the constructor from ObGlobalConfig.
     */
    private long                minKeepCongestionIntervalMs = 20000;
    private long                congestionFailureThreshold  = 5;
    private long                congestionFailWindowMs      = 120000;
    private long                congestionRetryIntervalMs   = 20000;

    /**
     * ACTIVE_CONGESTED reports the name ALIVE_CONGESTED, which toString shows; setName and
     * setIndex change the shared constant for every holder.
     */
    public static enum ObServerState {
        ACTIVE("ACTIVE",0),
        INACTIVE("INACTIVE",1),
        ACTIVE_CONGESTED("ALIVE_CONGESTED",2),
        DELETING("DELETING",3),
        DELETED("DELETED",4),
        UPGRADE("UPGRADE",5),
        REPLAY("REPLAY",6),
        UNKNOWN("UNKNOWN",7);

        private String name;
        private long index;

        private ObServerState(String name, long index) {
            this.name = name;
            this.index = index;
        }

        public long getIndex() {
            return index;
        }

        public void setIndex(long index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Config must be read before resetFailHistory, because the histories are sized from
     * congestionFailWindowMs.
     */
    public ObCongestionEntry(ObServerAddr addr, ObCongestionZoneState zoneState) {
        this.addr = addr;
        this.zoneState = zoneState;

        congestionFailureThreshold = ObGlobalConfig.getInstance()
            .getCongestionFailureThreshold();

        congestionFailWindowMs = ObGlobalConfig.getInstance()
            .getCongestionFailWindow(TimeUnit.MILLISECONDS);

        congestionRetryIntervalMs = ObGlobalConfig.getInstance()
            .getCongestionRetryInterval(TimeUnit.MILLISECONDS);

        minKeepCongestionIntervalMs = ObGlobalConfig.getInstance()
            .getMinKeepCongestionInterval(TimeUnit.MILLISECONDS);

        resetFailHistory();
    }

    /**
     * Holds only until setAlive or resetAliveCongested clears alive congestion, which reloads the
     * value from config.
     */
    public void setCongestionRetryIntervalMs(int congestionRetryIntervalMs) {
        this.congestionRetryIntervalMs = congestionRetryIntervalMs;
    }

    @Override
    public String toString() {
        long lastAliveCongestedInFailHistoryMs = aliveFailHist.getLastEvent(TimeUnit.MILLISECONDS);
        StringBuffer sb = new StringBuffer();
        sb.append("ObCongestionEntry [addr=").append(this.addr).append(", zoneState=")
                .append(this.zoneState).append(", aliveCongested=")
                .append(this.aliveCongested.get()).append(", deadCongested=")
                .append(this.deadCongested.get()).append(", serverState=")
                .append(this.serverState.getName()).append(", lastRevalidateTimeMs=")
                .append(TimeUtils.formatTimeMsToDate(this.lastRevalidateTimeMs))
                .append(", lastAliveCongestedMs=")
                .append(TimeUtils.formatTimeMsToDate(this.lastAliveCongestedMs))
                .append(", lastAliveCongestedInFailHistoryMs=")
                .append(TimeUtils.formatTimeMsToDate(lastAliveCongestedInFailHistoryMs))
                .append(", lastDeadCongestedMs=")
                .append(TimeUtils.formatTimeMsToDate(this.lastDeadCongestedMs))
                .append(", congestionFailureThreshold=")
                .append(this.congestionFailureThreshold).append(", congestionFailWindowMs=")
                .append(this.congestionFailWindowMs).append(", congestionRetryIntervalMs=")
                .append(this.congestionRetryIntervalMs).append(", minKeepCongestionIntervalMs=")
                .append(this.minKeepCongestionIntervalMs).append("]");

        return sb.toString();
    }

    /**
     * Hash and equality cover addr, serverState and zoneState, so setServerState and validateZone
     * change them during the entry's life.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((null == addr) ? 0 : addr.hashCode());
        result = prime * result + ((null == serverState) ? 0 : serverState.hashCode());
        result = prime * result + ((null == zoneState) ? 0 : zoneState.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ObCongestionEntry other = (ObCongestionEntry) obj;
        if (null != addr) {
            if (!addr.equals(other.addr)) {
                return false;
            }
        } else if (null != other.addr) {
            return false;
        }
        if (serverState != other.serverState) {
            return false;
        }
        if (null != zoneState) {
            if (!zoneState.equals(other.zoneState)) {
                return false;
            }
        } else if (null != other.zoneState) {
            return false;
        }
        return true;
    }

    public String getZoneName() {
        return zoneState.getZoneName();
    }

    public String getRegionName() {
        return zoneState.getRegionName();
    }

    public String getIdcName() {
        return zoneState.getIdcName();
    }

    public ObCongestionZoneState getCongestionZoneState() {
        return zoneState;
    }

    public ObCongestionZoneState.ObZoneState getZoneState() {
        return zoneState.getZoneState();
    }

    public void setServerState(ObServerState serverState) {
        this.serverState = serverState;
    }

    public ObServerState getServerState() {
        return serverState;
    }

    public void renewLastRevalidateTime() {
        lastRevalidateTimeMs = TimeUtils.getCurrentTimeMs();
    }

    public long getLastRevalidateTimeMs() {
        return lastRevalidateTimeMs;
    }

    /**
     * Clearing alive congestion restores the configured retry interval, undoing growth from
     * delayRetryInterval; the dead flag is cleared with no other effect.
     */
    public void setAlive() {
        if (aliveCongested.compareAndSet(true, false)) {
            congestionRetryIntervalMs = ObGlobalConfig.getInstance()
                .getCongestionRetryInterval(TimeUnit.MILLISECONDS);
        }

        if (deadCongested.compareAndSet(true, false)) {
            ;
        }
        logger.info(String.format("setAlive, %s", this));
    }

    public void resetAliveCongested() {
        if (aliveCongested.compareAndSet(true, false)) {
            congestionRetryIntervalMs = ObGlobalConfig.getInstance()
                .getCongestionRetryInterval(TimeUnit.MILLISECONDS);
        }
        logger.info(String.format("resetAliveCongested, %s", this));
    }

    /**
     * Going alive-congested always drops dead congestion; the time is recorded only on the
     * false-to-true change, so repeated calls keep the first time.
     */
    public void setAliveCongested() {
        if (deadCongested.compareAndSet(true, false)) {
            ;
        }
        if (aliveCongested.compareAndSet(false, true)) {
            lastAliveCongestedMs = TimeUtils.getCurrentTimeMs();
        }
        logger.info(String.format("setAliveCongested, %s", this));
    }

    public void setDeadCongested() {
        if (deadCongested.compareAndSet(false, true)) {
            lastDeadCongestedMs = TimeUtils.getCurrentTimeMs();
        }
        logger.info(String.format("setDeadCongested, %s", this));
    }

    public void setDeadFailedAt(long timeMs) {
        statDeadFailures.incrementAndGet();

        // A negative threshold turns detection off, though statDeadFailures above still counts the
        // call.
        if (congestionFailureThreshold < 0) {
            return;
        }
        // The history works in whole seconds, so lastDeadCongestedMs taken from it is whole
        // seconds too: 12345678 ms is stored as 12345 and read back as 12345000.
        long timeSec = TimeUnit.SECONDS.convert(timeMs, TimeUnit.MILLISECONDS);
        logger
            .info(String.format("dead failed, at timeMs=%d, time=%s, server=%s", timeMs,
                TimeUtils.formatTimeMsToDate(timeMs), addr));

        int count = 1;

        try {
            lock.lock();

            connFailHist.registerEvent(timeSec, count);
            // Only a flag still off is re-evaluated; with threshold 5 the fifth failure inside the
            // window turns it on, and compareAndSet lets only one caller record the time.
            if (!deadCongested.get()) {
                boolean newCongested = checkDeadCongested();
                if (newCongested && deadCongested.compareAndSet(false, true)) {
                    lastDeadCongestedMs = connFailHist.getLastEvent(TimeUnit.MILLISECONDS);
                    logger.info(String.format("setDeadFailedAt, %s", this));
                }
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * An existing flag means true; otherwise a negative threshold means false, and any other is
     * met once the windowed count reaches it, so threshold 0 is met with no failures.
     */
    public boolean checkDeadCongested() {
        boolean ret = false;
        if (deadCongested.get()) {
            ret = true;
        } else {
            if (congestionFailureThreshold < 0) {
                ret = false;
            } else {
                ret = (congestionFailureThreshold <= connFailHist.getCount());
            }
        }

        return ret;
    }

    /**
     * Mirrors setDeadFailedAt for the alive history and flag, under the same lock.
     */
    public void setAliveFailedAt(long timeMs) {
        statAliveFailures.incrementAndGet();
        if (congestionFailureThreshold < 0) {
            return;
        }
        long timeSec = TimeUnit.SECONDS.convert(timeMs, TimeUnit.MILLISECONDS);
        logger.info(String.format("alive failed, at timeMs=%s, server=%s", TimeUtils.formatTimeMsToDate(timeMs), addr));

        int count = 1;

        try {
            lock.lock();

            aliveFailHist.registerEvent(timeSec, count);
            if (!isAliveCongested()) {
                boolean newCongested = checkAliveCongested();
                if (newCongested && aliveCongested.compareAndSet(false, true)){
                    lastAliveCongestedMs = aliveFailHist.getLastEvent(TimeUnit.MILLISECONDS);
                    logger.info(String.format("setAliveFailedAt, %s", this));
                }
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * Doubles and caps at the configured maximum: 20000 becomes 40000 unless the maximum is lower;
     * a zero interval, or a shift that gives a non-positive value, jumps straight to the maximum.
     */
    public void delayRetryInterval() {
        long intervalMs = congestionRetryIntervalMs << 1;
        if (intervalMs > 0) {
            congestionRetryIntervalMs = Math.min(intervalMs, ObGlobalConfig.getInstance()
                .getMaxCongestionRetryInterval(TimeUnit.MILLISECONDS));
        } else {
            congestionRetryIntervalMs = ObGlobalConfig.getInstance()
                .getMaxCongestionRetryInterval(TimeUnit.MILLISECONDS);
        }

        logger.info(String.format(
            "this entry will expand congestionRetryInterval, current retry interval=%dms, "
                    + " max retry interval=%dms, entry=%s", congestionRetryIntervalMs,
            ObGlobalConfig.getInstance().getMaxCongestionRetryInterval(TimeUnit.MILLISECONDS),
            this));
    }

    public boolean checkAliveCongested() {
        boolean ret = false;
        if (aliveCongested.get()) {
            ret = true;
        } else {
            if (congestionFailureThreshold < 0) {
                ret = false;
            } else {
                ret = (congestionFailureThreshold <= aliveFailHist.getCount());
            }
        }

        return ret;
    }

    /**
     * Restarts both histories and clears both flags without touching recorded congestion times or
     * the retry interval.
     */
    public void resetFailHistory() {
        connFailHist.init(congestionFailWindowMs);
        deadCongested.set(false);

        aliveFailHist.init(congestionFailWindowMs);
        aliveCongested.set(false);
    }

    /**
     * An upgrading zone or a server in UPGRADE state counts as congested even with neither failure
     * flag set.
     */
    public boolean isCongested() {
        return isDeadCongested() || isForceAliveCongested() || isAliveCongested();
    }

    public boolean isDeadCongested() {
        return deadCongested.get();
    }

    public boolean isAliveCongested() {
        return aliveCongested.get();
    }

    public boolean isForceAliveCongested() {
        return isZoneUpgrading() || isServerUpgrading();
    }

    public boolean isCongestedFromServer() {
        return isForceAliveCongested();
    }

    /**
     * Measured from the last alive failure in the history, in whole seconds, not from when the
     * flag was set: interval 20000 and a last failure at 100000 ms allow a retry from 120000 ms.
     */
    public boolean aliveNeedRetry(long timeMs) {
        return ((timeMs - aliveFailHist.getLastEvent(TimeUnit.MILLISECONDS)) >= congestionRetryIntervalMs);
    }

    /**
     * Measured from lastAliveCongestedMs against the minimum hold interval, not the retry
     * interval.
     */
    public boolean aliveNeedUpdate(long timeMs) {
        return ((timeMs - lastAliveCongestedMs) >= minKeepCongestionIntervalMs);
    }

    public boolean isZoneUpgrading() {
        boolean ret = false;
        if(null != zoneState){
            ret = zoneState.isUpgrading();
        }
        return ret;
    }

    public boolean isZoneMerging() {
        boolean ret = false;
        if(null != zoneState){
            return zoneState.isMerging();
        }
        return ret;
    }

    public boolean isServerUpgrading() {
        return (ObServerState.UPGRADE == serverState);
    }

    public boolean isServerReplaying() {
        return (ObServerState.REPLAY == serverState);
    }

    public boolean isReadonlyZone() {
        boolean isROZone = false;
        if(null != zoneState) {
            isROZone = zoneState.isReadoneyZone();
        }
        return isROZone;
    }

    /**
     * A dead-congested entry held longer than the minimum interval is cleared entirely; held for
     * less, it records an alive failure now and switches to alive congestion, which drops the dead
     * flag. An alive-only entry is cleared once its hold interval has passed.
     */
    public void checkAndSetAlive() {
        if (isDeadCongested()) {
            long currentTimeMs = TimeUtils.getCurrentTimeMs();
            if ((currentTimeMs - lastDeadCongestedMs) > minKeepCongestionIntervalMs) {
                setAlive();
            } else {
                setAliveFailedAt(currentTimeMs);
                setAliveCongested();
            }
        } else {
            if (isAliveCongested()
                && ((TimeUtils.getCurrentTimeMs() - lastAliveCongestedMs) > minKeepCongestionIntervalMs)) {
                setAlive();
            }
        }
    }

    /**
     * A null state throws; the stored state is replaced only when it differs from the new one and
     * both carry the same zone name, so a new zone name or no stored state leaves it unchanged.
     */
    public void validateZone(ObCongestionZoneState zoneState) {
        if (null == zoneState) {
            throw new UnexpectedException("ObCongestionZoneState is null");
        }
        if (null != this.zoneState && !this.zoneState.equals(zoneState)) {
            if (getZoneName().equals(zoneState.getZoneName())) {
                logger
                    .info(String
                        .format(
                            "validateZone server=%s, oldZoneState=%s, newZoneState=%s",
                            addr, this.zoneState, zoneState));
                this.zoneState = zoneState;
                if (zoneState.isDeleted() || this.zoneState.isMerging()
                    || this.zoneState.isInactive()) {
                    ;
                } else {
                    if (this.zoneState.isUpgrading()) {
                        ;
                    }
                }
            }
        }
    }

}
