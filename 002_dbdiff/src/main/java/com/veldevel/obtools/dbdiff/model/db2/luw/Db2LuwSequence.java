/*
 * Models a DB2 LUW sequence: buildDefinition assembles a CREATE OR REPLACE SEQUENCE statement from
 * the schema-qualified name, an optional data type and the option clauses built by the parent, and
 * getMaxValue clamps the inherited maximum to a fixed ceiling. The remaining fields hold catalog
 * metadata that this class only stores and returns through its accessors, and compareTo accepts
 * only another Db2LuwSequence.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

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

@SuppressWarnings("DuplicatedCode")
public class Db2LuwSequence extends AbstractDb2Sequence {
    /**
     * Upper bound that getMaxValue returns in place of any inherited maximum at or above it.
     */
    private static final BigDecimal MAX_VALUE = new BigDecimal("999999999999999999999999999");
    /**
     * Neither buildDefinition nor getMaxValue reads any field from here down; they are filled and
     * read only through the setters and getters below.
     */
    private String definer;
    private String definerType;
    private String owner;
    private String ownerType;
    /**
     * A primitive int, so it reads 0 until setSeqId is called, unlike the String fields, which
     * stay null.
     */
    private int seqId;
    private String seqType;
    private String baseSeqSchema;
    private String baseSeqName;
    /**
     * Kept as BigDecimal like the inherited sequence bounds, so large values keep full precision.
     */
    private BigDecimal nextCacheFirstValue;
    private String sourceTypeId;
    private String createTime;
    private String alterTime;
    private String precision;
    private String origin;
    private String remarks;
    public Db2LuwSequence(Db2LuwSchema schema) {
        super(schema);
    }

    /**
     * Builds the prefix with the schema-qualified name, adds the AS clause only when getDataType
     * is not blank, then appends the parent's option clauses; with data type BIGINT the text
     * begins CREATE OR REPLACE SEQUENCE followed by the qualified name and AS BIGINT, while a
     * blank type skips straight to the options.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE SEQUENCE ").append(getSchemaObjectName());
        final String dataType = getDataType();
        if (StringUtils.isNotBlank(dataType)) {
            sb.append(" AS ").append(dataType);
        }
        // The options come after the AS clause, matching the order in which they are emitted here.
        sb.append(super.buildSequenceGrammar());

        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.SEQUENCE, getSimpleObjectName(), terminate(sb)));
    }


    /**
     * A null source also fails instanceof and throws.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractSequence source) {
        if (!(source instanceof Db2LuwSequence)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    @Override
    public BigDecimal getMaxValue() {
        // cap the max value at MAX_VALUE
        BigDecimal bigDecimal = super.getMaxValue();
        // compareTo > -1 means greater than or equal, and BigDecimal comparison ignores scale, so
        // 1E30 or this ceiling written with two decimal places both return MAX_VALUE, 1000 returns
        // 1000, and a null maximum stays null.
        if (bigDecimal != null && bigDecimal.compareTo(MAX_VALUE) > -1) {
            return MAX_VALUE;
        }
        return bigDecimal;
    }

    public String getDefiner() {
        return definer;
    }

    public void setDefiner(String definer) {
        this.definer = definer;
    }

    public String getDefinerType() {
        return definerType;
    }

    public void setDefinerType(String definerType) {
        this.definerType = definerType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    /**
     * Returns the primitive id, which is 0 when no id was set.
     */
    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public String getSeqType() {
        return seqType;
    }

    public void setSeqType(String seqType) {
        this.seqType = seqType;
    }

    public String getBaseSeqSchema() {
        return baseSeqSchema;
    }

    public void setBaseSeqSchema(String baseSeqSchema) {
        this.baseSeqSchema = baseSeqSchema;
    }

    public String getBaseSeqName() {
        return baseSeqName;
    }

    public void setBaseSeqName(String baseSeqName) {
        this.baseSeqName = baseSeqName;
    }

    public BigDecimal getNextCacheFirstValue() {
        return nextCacheFirstValue;
    }

    public void setNextCacheFirstValue(BigDecimal nextCacheFirstValue) {
        this.nextCacheFirstValue = nextCacheFirstValue;
    }

    public String getSourceTypeId() {
        return sourceTypeId;
    }

    public void setSourceTypeId(String sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAlterTime() {
        return alterTime;
    }

    public void setAlterTime(String alterTime) {
        this.alterTime = alterTime;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
