package com.alipay.oceanbase.obproxy.data;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Ob partition entry
 */
public class ObPartitionEntry extends ObRouteEntry {

    private PartitionLocation partitionLocation = null;

    /**
     * Instantiates a new Ob partition entry.
     *
     * @param partitionLocation the partition location
     */
    public ObPartitionEntry(PartitionLocation partitionLocation) {
        this.partitionLocation = partitionLocation;
    }

    /**
     * Gets partition location.
     *
     * @return the partition location
     */
    public PartitionLocation getPartitionLocation() {
        return partitionLocation;
    }

    /**
     * Is valid boolean.
     *
     * @return the boolean
     */
    public boolean isValid() {
        // A building entry counts as valid even with no location, so a placeholder is accepted
        // before any location is attached.
        return isBuildingState() || (null != partitionLocation && partitionLocation.isValid());
    }

    /**
     * Alloc building entry ob partition entry.
     *
     * @return the ob partition entry
     */
    public static ObPartitionEntry allocBuildingEntry() {
        // The super constructor starts every entry as AVAIL. The state is then switched to
        // BUILDING, and the location stays null.
        ObPartitionEntry entry = new ObPartitionEntry( null );
        entry.setBuildingState();
        return entry;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("partitionLocation", partitionLocation)
                .append("routeEntry", super.toString())
                .toString();
    }
}
