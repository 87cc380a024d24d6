package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * all obproxy base entry, must save state information
 */
public class ObRouteEntry {

    /**
     * The state is held in an AtomicReference so that the compare-and-set transitions below are
     * atomic across threads. The plain set methods overwrite any current state unconditionally.
     */
    protected AtomicReference<ObRouteEntryState> state           = new AtomicReference<ObRouteEntryState>();

    protected long                               createTimeUs    = 0;
    protected long                               lastValidTimeUs = 0;
    protected long                               lastAccessTimeUs = 0;
    protected long                               lastUpdateTimeUs = 0;

    /**
     * Instantiates a new Ob route entry.
     */
    public ObRouteEntry() {
        // A new entry starts AVAIL, with its create, access and valid times set to now.
        // lastUpdateTimeUs stays 0 until renewLastUpdateTimeUs is called.
        this.state.set(ObRouteEntryState.AVAIL);
        renewCreateTimeUs();
        renewLastAccessTimeUs();
        renewLastValidTimeUs();
    }

    /**
     * Sets dirty state.
     */
    public void setDirtyState() {
        this.state.set(ObRouteEntryState.DIRTY);
    }

    /**
     * Sets building state.
     */
    public void setBuildingState() {
        this.state.set(ObRouteEntryState.BUILDING);
    }

    /**
     * Sets deleted state.
     */
    public void setDeletedState() {
        this.state.set(ObRouteEntryState.DELETED);
    }

    /**
     * Is building state boolean.
     *
     * @return the boolean
     */
    public boolean isBuildingState() {
        return (ObRouteEntryState.BUILDING == state.get());
    }

    /**
     * Is avail state boolean.
     *
     * @return the boolean
     */
    public boolean isAvailState() {
        return (ObRouteEntryState.AVAIL == state.get());
    }

    /**
     * Is dirty state boolean.
     *
     * @return the boolean
     */
    public boolean isDirtyState() {
        return (ObRouteEntryState.DIRTY == state.get());
    }

    /**
     * Is deleted state boolean.
     *
     * @return the boolean
     */
    public boolean isDeletedState() {
        return (ObRouteEntryState.DELETED == state.get());
    }

    public boolean isUpdatingState() {
        return (ObRouteEntryState.UPDATING == state.get());
    }

    /**
     * Gets current state.
     *
     * @return the current state
     */
    public ObRouteEntryState getState() {
        return state.get();
    }

    /**
     * Set updating state boolean, Cas operation
     *
     * @return the boolean
     */
    public boolean setDirtyToUpdating() {
        // This succeeds only from DIRTY. When several threads race, exactly one sees true and the
        // rest see false, so there is a single updater.
        return state.compareAndSet(ObRouteEntryState.DIRTY, ObRouteEntryState.UPDATING);
    }

    /**
     * Set dirty state boolean, Cas operation
     *
     * @return the boolean
     */
    public boolean setAvailToDirty() {
        // This succeeds only from AVAIL. An entry that is already DIRTY, UPDATING, BUILDING or
        // DELETED is left unchanged, and false is returned.
        return state.compareAndSet(ObRouteEntryState.AVAIL, ObRouteEntryState.DIRTY);
    }

    /**
     * Is in delay update time boolean.
     *
     * @return the boolean
     */
    public boolean isInDelayUpdateTime() {
        // The configured delay is in milliseconds and is scaled to microseconds to match the
        // timestamps, so 200 ms becomes 200000 us.
        long delayTimeUs = ObGlobalConfig.getInstance().getDealyPunishTimeMs() * 1000L;
        long intervalUs = (TimeUtils.getCurrentTimeUs() - this.lastUpdateTimeUs);
        // A lastUpdateTimeUs of zero means never updated, so a fresh entry is never inside the
        // delay window. Example: with a delay of 200000 us, a last update 150000 us ago gives
        // true, and one 250000 us ago gives false.
        return (this.lastUpdateTimeUs > 0 && intervalUs < delayTimeUs);
    }

    /**
     * Get the create time of route entry.
     *
     * @return the create time micro seconds
     */
    public long getCreateTimeUs() {
        return createTimeUs;
    }

    /**
     * Renew the create time of route entry.
     */
    private void renewCreateTimeUs() {
        createTimeUs = TimeUtils.getCurrentTimeUs();
    }

    /**
     * Get the last success get/refresh time of route entry.
     * @return the last valid time micro seconds
     */
    public long getLastValidTimeUs() {
        return lastValidTimeUs;
    }

    /**
     * Renew the last success get/refresh time of route entry.
     */
    public void renewLastValidTimeUs() {
        lastValidTimeUs = TimeUtils.getCurrentTimeUs();
    }

    /**
     * Get the last accessed time of route entry.
     * @return the last access time micro seconds
     */
    public long getLastAccessTimeUs() {
        return lastAccessTimeUs;
    }

    /**
     * Renew the last accessed time of route entry.
     */
    public void renewLastAccessTimeUs() {
        lastAccessTimeUs = TimeUtils.getCurrentTimeUs();
    }

    /**
     * Gets last update time us.
     *
     * @return the last update time us
     */
    public long getLastUpdateTimeUs() {
        return lastUpdateTimeUs;
    }

    /**
     * Renew last update time us.
     */
    public void renewLastUpdateTimeUs() {
        lastUpdateTimeUs = TimeUtils.getCurrentTimeUs();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("createTimeUs", TimeUtils.formatTimeUsToDate(createTimeUs))
                .append("lastValidTimeUs", TimeUtils.formatTimeUsToDate(lastValidTimeUs))
                .append("lastAccessTimeUs", TimeUtils.formatTimeUsToDate(lastAccessTimeUs))
                .append("lastUpdateTimeUs", TimeUtils.formatTimeUsToDate(lastUpdateTimeUs))
                .append("state", state.get())
                .toString();
    }
}
