/*
 * Holds the attributes of a table group and turns them into DDL fragments. buildTableGroupOptions
 * writes LOCALITY, PRIMARY_ZONE and BINDING clauses from whichever of those strings are not blank.
 * buildTablePartitionOption hands off to the attached TableGroupPartition, which also owns any
 * TableGroupSubPartition. Subclasses get StringBuilders they can append to directly. The partition
 * object must be set before its clause or its sub-partition can be reached.
 */
package com.veldevel.obtools.dbdiff.model.ob;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTableGroup;

public abstract class AbstractObTableGroup extends AbstractTableGroup {

    private long tableGroupId;

    private String locality;

    private String primaryZone;

    private int partLevel;

    private String binding;

    private String comment;

    private int isSubPartTemplate;

    /**
     * Null when the table group is not partitioned; buildTablePartitionOption then yields an empty
     * builder and getTableGroupSubPartition throws.
     */
    private TableGroupPartition tableGroupPartition; // 分区描述

    public AbstractObTableGroup(AbstractSchema schema) {
        super(schema);
    }

    /**
     * 构造表组属性语句
     */
    protected StringBuilder buildTableGroupOptions() {
        // Each clause starts with a space so the result can follow the table group name directly;
        // only LOCALITY is quoted. Example: locality L1, primary zone Z1 and a blank binding give
        // " LOCALITY='L1' PRIMARY_ZONE=Z1".
        StringBuilder sb = new StringBuilder(128);
        // 1. build locality
        if (StringUtils.isNotBlank(this.getLocality())) {
            sb.append(" LOCALITY='").append(this.getLocality())
                .append("'");
        }
        // 2. build primary_zone
        if (StringUtils.isNotBlank(this.getPrimaryZone())) {
            sb.append(" PRIMARY_ZONE=").append(this.getPrimaryZone());
        }
        // 3. build binding
        if (StringUtils.isNotBlank(this.getBinding())) {
            sb.append(" BINDING=").append(this.getBinding());
        }
        return sb;
    }

    /**
     * 根据分区描述构造DDL
     */
    protected StringBuilder buildTablePartitionOption() throws UnsupportedGrammarException {
        TableGroupPartition tableGroupPartition = this.getTableGroupPartition();
        if (tableGroupPartition == null) {
            // Empty rather than null, so callers can append the result without a check.
            return new StringBuilder(0);
        }
        return tableGroupPartition.buildGrammar();
    }

    public TableGroupSubPartition getTableGroupSubPartition() {
        // Unlike buildTablePartitionOption, a missing partition is an error here: the call throws
        // IllegalArgumentException instead of returning null.
        if (tableGroupPartition == null) {
            throw new IllegalArgumentException("The tablegroup partition description is null");
        }
        return tableGroupPartition.getTableGroupSubPartition();
    }

    public long getTableGroupId() {
        return tableGroupId;
    }

    public void setTableGroupId(long tableGroupId) {
        this.tableGroupId = tableGroupId;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getPrimaryZone() {
        return primaryZone;
    }

    public void setPrimaryZone(String primaryZone) {
        this.primaryZone = primaryZone;
    }

    public int getPartLevel() {
        return partLevel;
    }

    public void setPartLevel(int partLevel) {
        this.partLevel = partLevel;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getIsSubPartTemplate() {
        return isSubPartTemplate;
    }

    public void setIsSubPartTemplate(int isSubPartTemplate) {
        this.isSubPartTemplate = isSubPartTemplate;
    }

    public TableGroupPartition getTableGroupPartition() {
        return tableGroupPartition;
    }

    public void setTableGroupPartition(TableGroupPartition tableGroupPartition) {
        this.tableGroupPartition = tableGroupPartition;
    }
}
