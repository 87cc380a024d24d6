package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractType;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Type;

import java.sql.Timestamp;
import java.util.List;

/**
 * Holds the attributes of one DB2 for z/OS user-defined type, filled through the setters.
 * buildDefinition turns them into a CREATE TYPE statement and attaches a COMMENT ON TYPE statement
 * to it.
 */
public class Db2ZosType extends AbstractDb2Type {


    /* What owns this type? */
    private String owner;

    /* What is the name of this type? */
    private String name;

    /* Who created this type? */
    private String createdBy;

    /* What is the name of the schema bound with the source type? */
    private String sourceSchema;

    /* What is the name of the source type? */
    private String sourceType;

    /* What is the meta type of this type? */
    private String metaType;

    /* What is the builtin type ID of this type? */
    private Integer dataTypeId;

    private Integer sourceTypeId;

    /* What is the length attribute of the source type? */
    private Integer length;

    /* What is the scale attribute of the source type? */
    private Integer scale;

    /* What is the sub type? */
    private String subType;

    /* When is this type created? */
    private Timestamp createdTs;

    /* What encoding scheme is the source type? */
    private String encodingScheme;

    /* Is this an IBM required type? */
    private String ibmreqd;

    /* What remarks are for this type? */
    private String remarks;

    /* What type is the owner of this type? */
    private String ownerType;

    private String relCreated;

    /* What is the inline length of this type? */
    private Integer inlineLength;

    /* What is the array length of this type? */
    private Integer arrayLength;

    /* What is the built in ID of the array index type? */
    private Integer arrayIndexTypeId;

    /* What is the array index type length? */
    private Integer arrayIndexTypeLen;

    /* What is the sub type of the array index type? */
    private String arrayIndexSubType;

    public Db2ZosType(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        String objectName = getSchemaObjectName();
        sb.append("CREATE TYPE ").append(objectName).append(" AS ");
        sb.append(getSourceType());
        Integer length = getLength();
        // A null or non-positive length drops the whole parenthesis, and the scale with it. A null
        // or zero scale drops only the ",scale" part, so length 9 with scale 0 renders as "(9)".
        if (length != null && length > 0) {
            sb.append(" (").append(length);
            Integer scale = getScale();
            if (scale != null && scale > 0) {
                sb.append(",").append(scale);
            }
            sb.append(")");
        }
        // 数组类型
        if ("A".equals(getMetaType()) || "L".equals(getMetaType())) {
            sb.append(" ARRAY [");
            Integer arrayLength = getArrayLength();
            // The array length is written only when it is positive. Otherwise the bracket holds
            // only the index part, or is empty.
            if (arrayLength != null && arrayLength > 0) {
                sb.append(arrayLength);
            }
            String subType = getSubType();
            String arrayIndexSubType = getArrayIndexSubType();
            // The index part is gated on arrayIndexSubType being non-blank. Its length is appended in
            // parentheses only when it is positive, e.g. length 10 gives "(10)".
            if (StringUtils.isNotBlank(arrayIndexSubType)) {
                sb.append(arrayIndexSubType); // 此处应该使用 SubType 还是 ArrayIndexSubType?
                Integer arrayIndexTypeLen = getArrayIndexTypeLen();
                if (arrayIndexTypeLen != null && arrayIndexTypeLen > 0) {
                    sb.append("(").append(arrayIndexTypeLen).append(")");
                }
            }
            sb.append("]");
        }
        // 结构类型
        Integer inlineLength = getInlineLength();
        // INLINE LENGTH is written only for meta type T with a positive inline length. For every
        // other meta type the inline length is ignored.
        if ("T".equals(getMetaType()) && inlineLength != null && inlineLength > 0) {
            sb.append(" INLINE LENGTH ").append(inlineLength);
        }

        /* Define TYPE comment, doubling single quotes inside the remarks literal */
        String remarks = getRemarks();
        // For example, the remarks "it's" become the literal 'it''s', so the statement stays one
        // SQL string.
        String comment = String.format("COMMENT ON TYPE %s IS '%s'", objectName,
                remarks == null ? "" : remarks.replace("'", "''"));
        ObjectDefine commentDefine = new CreateObjectDefine(ObjectType.COMMENT, objectName, comment);
        // The COMMENT statement is attached as a sub-definition of the TYPE entry, not returned as
        // a separate list element.
        List<ObjectDefine> subDefines = Lists.newArrayList(commentDefine);

        // The TYPE entry is keyed by getSimpleObjectName, while the COMMENT entry uses the name
        // from getSchemaObjectName.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TYPE, getSimpleObjectName(), terminate(sb), subDefines));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractType other) {
        if (!(other instanceof Db2ZosType)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }


    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getMetaType() {
        return metaType;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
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

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Timestamp getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(Timestamp createdTs) {
        this.createdTs = createdTs;
    }

    public String getEncodingScheme() {
        return encodingScheme;
    }

    public void setEncodingScheme(String encodingScheme) {
        this.encodingScheme = encodingScheme;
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

    public Integer getInlineLength() {
        return inlineLength;
    }

    public void setInlineLength(Integer inlineLength) {
        this.inlineLength = inlineLength;
    }

    public Integer getArrayLength() {
        return arrayLength;
    }

    public void setArrayLength(Integer arrayLength) {
        this.arrayLength = arrayLength;
    }

    public Integer getArrayIndexTypeId() {
        return arrayIndexTypeId;
    }

    public void setArrayIndexTypeId(Integer arrayIndexTypeId) {
        this.arrayIndexTypeId = arrayIndexTypeId;
    }

    public Integer getArrayIndexTypeLen() {
        return arrayIndexTypeLen;
    }

    public void setArrayIndexTypeLen(Integer arrayIndexTypeLen) {
        this.arrayIndexTypeLen = arrayIndexTypeLen;
    }

    public String getArrayIndexSubType() {
        return arrayIndexSubType;
    }

    public void setArrayIndexSubType(String arrayIndexSubType) {
        this.arrayIndexSubType = arrayIndexSubType;
    }

}
