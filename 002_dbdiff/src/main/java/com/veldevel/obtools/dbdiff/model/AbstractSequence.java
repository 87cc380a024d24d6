/*
 * Base model of a database sequence, holding the attributes read for one sequence and producing
 * its DROP statement. Subclasses supply the CREATE grammar, in one form for a standalone sequence
 * and in another for an identity column. Numeric attributes are BigDecimal, so values beyond the
 * long range are kept exactly, while cycle and order are kept as strings rather than booleans.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;

import java.math.BigDecimal;

public abstract class AbstractSequence extends AbstractOwnership implements IDefiner, IComparable<AbstractSequence> {
    /**
     * 增量
     */
    private BigDecimal increment;
    /**
     * 起始
     */
    private BigDecimal start;
    /**
     * 最大
     */
    private BigDecimal maxValue;
    /**
     * 最小
     */
    private BigDecimal minValue;
    /**
     * 循环
     */
    private String cycle;
    /**
     * 缓存
     */
    private BigDecimal cache;
    /**
     * 排序
     */
    private String order;

    /**
     * Subclasses return the text that creates this sequence as a standalone object.
     */
    abstract public StringBuilder buildSequenceGrammar();

    /**
     * Subclasses return the identity-column form built from the same attributes.
     */
    abstract public StringBuilder buildIdentityGrammar();

    /**
     * The owning schema goes to AbstractOwnership, which supplies the naming and Global access
     * used below.
     */
    public AbstractSequence(AbstractSchema schema) {
        super(schema);
    }

    /**
     * The statement text uses getSchemaObjectName, but the DropObjectDefine is tagged with
     * getSimpleObjectName and ObjectType.SEQUENCE. The result list is therefore keyed by the plain
     * name, whatever form the statement uses.
     */
    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP SEQUENCE ").append(getSchemaObjectName());
        return new DropObjectDefine(ObjectType.SEQUENCE, getSimpleObjectName(), terminate(sb));
    }

    public BigDecimal getIncrement() {
        return increment;
    }

    public void setIncrement(BigDecimal increment) {
        this.increment = increment;
    }

    public BigDecimal getStart() {
        return start;
    }

    public void setStart(BigDecimal start) {
        this.start = start;
    }

    public BigDecimal getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(BigDecimal maxValue) {
        this.maxValue = maxValue;
    }

    public BigDecimal getMinValue() {
        return minValue;
    }

    public void setMinValue(BigDecimal minValue) {
        this.minValue = minValue;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public BigDecimal getCache() {
        return cache;
    }

    public void setCache(BigDecimal cache) {
        this.cache = cache;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

}
