/*
 * Models an index read from DB2 for IBM i and turns it into a single CREATE INDEX statement.
 * buildDefinition builds the statement from inherited naming, uniqueness and column helpers plus
 * two local fields, the search condition and the spanning flag, then terminates it and wraps it in
 * one CreateObjectDefine of type INDEX. The other catalog fields are only filled and read through
 * setters and getters; the statement builder reads none of them. compareTo rejects any index that
 * is not of this type.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Index;

import java.util.List;

public class Db2IbmiIndex extends AbstractDb2Index {
    private String tableOwner;
    private String systemIndexName;
    private String systemIndexSchema;
    private String systemTableName;
    private String systemTableSchema;
    /**
     * Boxed so it can stay null when the catalog row supplies no value.
     */
    private Integer iaspNumber;
    private String indexText;
    private String spanningIndex;
    private String roundingMode;
    /**
     * These flags are kept as the raw strings loaded, with no conversion to booleans in this
     * class.
     */
    private String indexHasSearchCondition;
    private String searchConditionHasUdf;
    private String searchCondition;
    private String systemColumnName;
    private String columnIsExpression;
    private String expressionHasUdf;
    private String keyExpression;

    public Db2IbmiIndex(Db2IbmiSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The uniqueness value goes through the unique-rule mapping rather than being appended
        // raw.
        sb.append("CREATE").append(safetyMapping(getUniqueRuleMapping(), getUniqueness()));
        // The unique attribute is recorded only for uniqueness values that are keys of the
        // mapping; any other value leaves it unset.
        if (getUniqueRuleMapping().containsKey(getUniqueness())) {
            addUniqueAttribute();
        }
        // The table's column list follows the table name directly, so joinIndexColumns must supply
        // its own opening bracket or space.
        sb.append(" INDEX ").append(getSchemaIndexName()).append(" ON ");
        sb.append(getDefinitionSchemaObjectName()).append(joinIndexColumns());
        // Null, empty or whitespace-only conditions are skipped; any other text is appended
        // verbatim after one space.
        String searchCondition = getSearchCondition();
        if (StringUtils.isNotBlank(searchCondition)) {
            sb.append(" ").append(searchCondition);
        }
        // The comparison is exact and case-sensitive: "NO" appends PARTITIONED, "YES" or a null or
        // blank value does not, and "yes" would also append it.
        String spanningIndex = getSpanningIndex();
        // 跨区索引
        if (StringUtils.isNotBlank(spanningIndex) && !"YES".equals(spanningIndex)) {
            sb.append(" PARTITIONED");
        }
        // The list always holds exactly one definition, with the statement finished by terminate.
        return Lists.newArrayList(new CreateObjectDefine(
                ObjectType.INDEX, getIndexType(), getSimpleIndexName(), terminate(sb)
        ));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex other) {
        // A null argument also fails instanceof, so it raises the same exception as a wrong type.
        if (!(other instanceof Db2IbmiIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getTableOwner() {
        return tableOwner;
    }

    public void setTableOwner(String tableOwner) {
        this.tableOwner = tableOwner;
    }

    public String getSystemIndexName() {
        return systemIndexName;
    }

    public void setSystemIndexName(String systemIndexName) {
        this.systemIndexName = systemIndexName;
    }

    public String getSystemIndexSchema() {
        return systemIndexSchema;
    }

    public void setSystemIndexSchema(String systemIndexSchema) {
        this.systemIndexSchema = systemIndexSchema;
    }

    public String getSystemTableName() {
        return systemTableName;
    }

    public void setSystemTableName(String systemTableName) {
        this.systemTableName = systemTableName;
    }

    public String getSystemTableSchema() {
        return systemTableSchema;
    }

    public void setSystemTableSchema(String systemTableSchema) {
        this.systemTableSchema = systemTableSchema;
    }

    public Integer getIaspNumber() {
        return iaspNumber;
    }

    public void setIaspNumber(Integer iaspNumber) {
        this.iaspNumber = iaspNumber;
    }

    public String getIndexText() {
        return indexText;
    }

    public void setIndexText(String indexText) {
        this.indexText = indexText;
    }

    public String getSpanningIndex() {
        return spanningIndex;
    }

    public void setSpanningIndex(String spanningIndex) {
        this.spanningIndex = spanningIndex;
    }

    public String getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(String roundingMode) {
        this.roundingMode = roundingMode;
    }

    public String getIndexHasSearchCondition() {
        return indexHasSearchCondition;
    }

    public void setIndexHasSearchCondition(String indexHasSearchCondition) {
        this.indexHasSearchCondition = indexHasSearchCondition;
    }

    public String getSearchConditionHasUdf() {
        return searchConditionHasUdf;
    }

    public void setSearchConditionHasUdf(String searchConditionHasUdf) {
        this.searchConditionHasUdf = searchConditionHasUdf;
    }

    public String getSearchCondition() {
        return searchCondition;
    }

    public void setSearchCondition(String searchCondition) {
        this.searchCondition = searchCondition;
    }

    public String getSystemColumnName() {
        return systemColumnName;
    }

    public void setSystemColumnName(String systemColumnName) {
        this.systemColumnName = systemColumnName;
    }

    public String getColumnIsExpression() {
        return columnIsExpression;
    }

    public void setColumnIsExpression(String columnIsExpression) {
        this.columnIsExpression = columnIsExpression;
    }

    public String getExpressionHasUdf() {
        return expressionHasUdf;
    }

    public void setExpressionHasUdf(String expressionHasUdf) {
        this.expressionHasUdf = expressionHasUdf;
    }

    public String getKeyExpression() {
        return keyExpression;
    }

    public void setKeyExpression(String keyExpression) {
        this.keyExpression = keyExpression;
    }
}
