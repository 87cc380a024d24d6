/*
 * Holds MySQL index metadata and renders the index column list and the drop statement.
 * joinIndexColumns turns each index column into its SQL form, guided by the index type. The
 * remaining fields are plain holders that are set and read through their accessors.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.stream.Collectors;

public abstract class AbstractMySqlIndex extends AbstractIndex {

    /**
     * 是否非唯一索引；唯一索引为 0
     */
    private int nonunique;
    /**
     * 索引列的排序方式，一般取所有列的第一个排序方式。collation，值只能是‘A’(asc,升序)  或 NULL.   为NULL，表示不排序，一般是指哈希运算排列.
     */
    private String collation;
    /**
     * 基于统计的索引基数
     */
    private long cardinality;
    /**
     * 仅在部分字段上建立索引
     */
    private String subPart;
    /**
     * 索引键的压缩方式
     */
    private String packed;
    /**
     * 列是否允许为 NULL
     */
    private String nullable;
    /**
     * 索引注释
     */
    private String indexComment;
    /**
     * 索引是否可见
     */
    private String visible;

    public AbstractMySqlIndex(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        // Produces "drop index", the wrapped index name, "on" and the schema-qualified object
        // name, then passes the text through terminate; no column or type data is involved.
        StringBuilder sb = new StringBuilder();
        sb.append("drop index ").append(getWrappedIndexName()).append(" on ").append(getSchemaObjectName());
        return new DropObjectDefine(ObjectType.INDEX, getSimpleObjectName(), terminate(sb));
    }

    /**
     * Each column becomes its name plus an optional length prefix and an optional order suffix,
     * and the pieces are joined with ", " before enclose. For example, a plain column with subPart
     * 10 in a BTREE index gives the wrapped name, then (10), then whatever getCollationMapping
     * maps its order to.
     */
    @Override
    public StringBuilder joinIndexColumns() {
        // 索引类型
        final String indexType = getIndexType();
        // indexType is read once outside the lambda and compared case-sensitively against the
        // upper-case type names below.
        return this.enclose(getIndexColumns().stream()
                .map(e -> {
                    String columnName = e.getColumnName();
                    // Expression columns are written verbatim, because wrapping would quote the
                    // whole expression as if it were a single identifier.
                    if (!e.isExpression()) {
                        columnName = wrap(columnName);
                    }
                    String subPart = e.getSubPart();
                    // 'SPATIAL'也就是空间索引不支持限制索引长度
                    if (!"SPATIAL".equals(indexType) && StringUtils.isNotBlank(subPart)) {
                        columnName += ("(" + subPart + ")");
                    }
                    // 无论是'HASH'还是'FULLTEXT'或者'SPATIAL'都没有排序
                    if (!"HASH".equals(indexType)
                            && !"FULLTEXT".equals(indexType)
                            && !"SPATIAL".equals(indexType)) {
                        // 如果有设置排序
                        String columnOrder = getCollationMapping().get(e.getColumnOrder());
                        // An order that is absent from the mapping, or maps to blank text, adds
                        // nothing, so the column keeps the default order.
                        if (StringUtils.isNotBlank(columnOrder)) {
                            columnName += columnOrder;
                        }
                    }
                    return columnName;
                })
                .collect(Collectors.joining(", ")));
    }

    @Override
    public String getQuotaCharacter() {
        return "`";
    }

    public int getNonunique() {
        return nonunique;
    }

    public void setNonunique(int nonunique) {
        this.nonunique = nonunique;
    }

    public String getCollation() {
        return collation;
    }

    public void setCollation(String collation) {
        this.collation = collation;
    }

    public long getCardinality() {
        return cardinality;
    }

    public void setCardinality(long cardinality) {
        this.cardinality = cardinality;
    }

    public String getSubPart() {
        return subPart;
    }

    public void setSubPart(String subPart) {
        this.subPart = subPart;
    }

    public String getPacked() {
        return packed;
    }

    public void setPacked(String packed) {
        this.packed = packed;
    }

    public String getNullable() {
        return nullable;
    }

    public void setNullable(String nullable) {
        this.nullable = nullable;
    }

    public String getIndexComment() {
        return indexComment;
    }

    public void setIndexComment(String indexComment) {
        this.indexComment = indexComment;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

}
