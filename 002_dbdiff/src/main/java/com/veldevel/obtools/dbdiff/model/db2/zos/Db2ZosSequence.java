package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSequence;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Sequence;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

/**
 * DB2-ZOS - Sequence
 */
public class Db2ZosSequence extends AbstractDb2Sequence {

    // Sequence type (A: User instance, blank: Identity column instance).
    private String seqType;

    // Internal identifier of the sequence.
    private Integer sequenceId;

    // For a sequence not associated with an identity column, the definer of the sequence.For a sequence associated with an identity column, blank.
    private String createdBy;

    // SYSIBM.SYSDATATYPES.DATATYPEID of the data type.
    private Integer dataTypeId;

    // SYSIBM.SYSDATATYPES.DATATYPEID of distinct type if data type of sequence is distinct type, otherwise zero.
    private Integer sourceTypeId;

    // Create timestamp.
    private Timestamp createDts;

    // Last update ALTER timestamp.
    private Timestamp altereDts;

    // The largest value that has assigned and finish logging in table SYSSEQUENCEDEP.
    private BigDecimal maxAssignedVal;

    // Reserved.
    private String ibmreqd;

    // Arbitrary strings or notes about this user sequence (usually NULL).
    private String remarks;

    // For a DECIMAL data type, value is precision.Otherwise, value is to the number of bytes defined for the data type.For a sequence associated with an identity column, value is to the column length value.
    private Integer precision;

    // The next value to be assigned when no more cached values are available.
    private BigDecimal restartWith;

    // Type of the OWNER of the sequence (R: A role, S: A single authorization ID).
    private String ownerType;

    // Release in which the row in SYSSEQUENCES was created.
    private String relCreated;


    /**
     * The owning schema must be the z/OS schema type. It is handed to the superclass unchanged.
     */
    public Db2ZosSequence(Db2ZosSchema schema) {
        super(schema);
    }

    /**
     * This returns a single SEQUENCE definition, named by its simple object name. When remarks are
     * present, the COMMENT ON statement is attached as that definition's only child, so the two are
     * emitted together.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        String objectName = this.getSchemaObjectName();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE SEQUENCE ").append(objectName);
        if (StringUtils.isNotBlank(this.getDataType())) {
            sb.append(" AS ").append(this.getDataType());
            // The length suffix is written only for a DECIMAL type with a positive precision. For
            // other types, or when precision is null or 0, the bare type is written. The suffix is
            // also skipped whenever the data type is
            // blank, even if precision is set. For example, DECIMAL with precision 10 yields " AS
            // DECIMAL(10)".
            if ("DECIMAL".equalsIgnoreCase(this.getDataType().trim())
                    && this.getPrecision() != null && this.getPrecision() > 0) {
                sb.append("(").append(this.getPrecision()).append(")");
            }
        }
        // The superclass options are appended after the AS clause, so the data type always
        // precedes them in the statement.
        sb.append(super.buildSequenceGrammar());

        // Single quotes in the remarks are doubled so the string literal stays intact
        String remarks = this.getRemarks() == null ? null : this.getRemarks().replace("'", "''");
        // For example, remarks of it's become 'it''s' inside the COMMENT ON literal.
        String comment = String.format("COMMENT ON SEQUENCE %s IS '%s'", objectName, remarks);
        // The comment definition is keyed by the schema-qualified name, while the sequence
        // definition below uses the simple name.
        ObjectDefine commentDefine = new CreateObjectDefine(ObjectType.COMMENT, objectName, comment);
        List<ObjectDefine> subDefines = Lists.newArrayList();
        if (remarks != null) {
            subDefines.add(commentDefine);
        }

        return Lists.newArrayList(new CreateObjectDefine(ObjectType.SEQUENCE, this.getSimpleObjectName(), terminate(sb), subDefines));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractSequence other) {
        // Comparing against any other sequence class raises UnmatchedObjectTypeException before
        // anything else is done.
        if (!(other instanceof Db2ZosSequence)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getSeqType() {
        return seqType;
    }

    public void setSeqType(String seqType) {
        this.seqType = seqType;
    }

    public Integer getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(Integer sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Integer getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(Integer dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public Integer getSourceTypeId() {
        return sourceTypeId;
    }

    public void setSourceTypeId(Integer sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
    }

    public Timestamp getCreateDts() {
        return createDts;
    }

    public void setCreateDts(Timestamp createDts) {
        this.createDts = createDts;
    }

    public Timestamp getAltereDts() {
        return altereDts;
    }

    public void setAltereDts(Timestamp altereDts) {
        this.altereDts = altereDts;
    }

    public BigDecimal getMaxAssignedVal() {
        return maxAssignedVal;
    }

    public void setMaxAssignedVal(BigDecimal maxAssignedVal) {
        this.maxAssignedVal = maxAssignedVal;
    }

    public String getIbmreqd() {
        return ibmreqd;
    }

    public void setIbmreqd(String ibmreqd) {
        this.ibmreqd = ibmreqd;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public BigDecimal getRestartWith() {
        return restartWith;
    }

    public void setRestartWith(BigDecimal restartWith) {
        this.restartWith = restartWith;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getRelCreated() {
        return relCreated;
    }

    public void setRelCreated(String relCreated) {
        this.relCreated = relCreated;
    }
}
