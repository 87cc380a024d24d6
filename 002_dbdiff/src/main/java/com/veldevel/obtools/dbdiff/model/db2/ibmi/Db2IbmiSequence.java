/*
 * Models a DB2 for IBM i sequence and turns it into one CREATE OR REPLACE SEQUENCE statement.
 * buildDefinition writes the schema-qualified name, an optional AS type clause, then the option
 * grammar inherited from the shared DB2 sequence model, and wraps the terminated text in a
 * CreateObjectDefine of type SEQUENCE keyed by the simple name. The extra catalog fields are only
 * stored and returned through setters and getters. compareTo rejects any sequence that is not of
 * this type.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSequence;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Sequence;

import java.math.BigDecimal;
import java.util.List;

public class Db2IbmiSequence extends AbstractDb2Sequence {
    private String numericPrecision;
    private String userDefinedTypeSchema;
    private String userDefinedTypeName;
    /**
     * BigDecimal holds the highest assigned value without the overflow a long could hit on very
     * large sequence ranges.
     */
    private BigDecimal maxAssignedVal;
    private String sequenceDefiner;
    private String sequenceCreated;
    private String lastAlteredTimestamp;
    private String sequenceText;
    private String longComment;
    private String systemSeqSchema;
    private String systemSeqName;
    /**
     * Kept as a String here, so no numeric parsing happens in this class.
     */
    private String iaspNumber;

    public Db2IbmiSequence(Db2IbmiSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // OR REPLACE lets the generated statement run even where a sequence of that name already
        // exists.
        sb.append("CREATE OR REPLACE SEQUENCE ").append(getSchemaObjectName());
        // A null or blank data type leaves out the AS clause entirely; for example a type of
        // BIGINT adds " AS BIGINT".
        if (StringUtils.isNotBlank(getDataType())) {
            sb.append(" AS ").append(getDataType());
        }
        // The shared options come after the AS clause, keeping the type ahead of the start,
        // increment and limit settings. The explicit super call uses the inherited grammar even if
        // this class later overrides it.
        sb.append(super.buildSequenceGrammar());
        // The result always contains exactly one definition; none of this class's own catalog
        // fields are read while building it.
        return Lists.newArrayList(new CreateObjectDefine(
                ObjectType.SEQUENCE, getSimpleObjectName(), terminate(sb)
        ));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractSequence other) {
        // A null argument also fails instanceof, so it raises the same exception as a wrong type.
        if (!(other instanceof Db2IbmiSequence)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }



    public String getNumericPrecision() {
        return numericPrecision;
    }

    public void setNumericPrecision(String numericPrecision) {
        this.numericPrecision = numericPrecision;
    }

    public String getUserDefinedTypeSchema() {
        return userDefinedTypeSchema;
    }

    public void setUserDefinedTypeSchema(String userDefinedTypeSchema) {
        this.userDefinedTypeSchema = userDefinedTypeSchema;
    }

    public String getUserDefinedTypeName() {
        return userDefinedTypeName;
    }

    public void setUserDefinedTypeName(String userDefinedTypeName) {
        this.userDefinedTypeName = userDefinedTypeName;
    }

    public BigDecimal getMaxAssignedVal() {
        return maxAssignedVal;
    }

    public void setMaxAssignedVal(BigDecimal maxAssignedVal) {
        this.maxAssignedVal = maxAssignedVal;
    }

    public String getSequenceDefiner() {
        return sequenceDefiner;
    }

    public void setSequenceDefiner(String sequenceDefiner) {
        this.sequenceDefiner = sequenceDefiner;
    }

    public String getSequenceCreated() {
        return sequenceCreated;
    }

    public void setSequenceCreated(String sequenceCreated) {
        this.sequenceCreated = sequenceCreated;
    }

    public String getLastAlteredTimestamp() {
        return lastAlteredTimestamp;
    }

    public void setLastAlteredTimestamp(String lastAlteredTimestamp) {
        this.lastAlteredTimestamp = lastAlteredTimestamp;
    }

    public String getSequenceText() {
        return sequenceText;
    }

    public void setSequenceText(String sequenceText) {
        this.sequenceText = sequenceText;
    }

    public String getLongComment() {
        return longComment;
    }

    public void setLongComment(String longComment) {
        this.longComment = longComment;
    }

    public String getSystemSeqSchema() {
        return systemSeqSchema;
    }

    public void setSystemSeqSchema(String systemSeqSchema) {
        this.systemSeqSchema = systemSeqSchema;
    }

    public String getSystemSeqName() {
        return systemSeqName;
    }

    public void setSystemSeqName(String systemSeqName) {
        this.systemSeqName = systemSeqName;
    }

    public String getIaspNumber() {
        return iaspNumber;
    }

    public void setIaspNumber(String iaspNumber) {
        this.iaspNumber = iaspNumber;
    }
}
