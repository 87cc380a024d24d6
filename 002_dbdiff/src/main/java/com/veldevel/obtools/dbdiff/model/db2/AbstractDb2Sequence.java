/*
 * Base for DB2 sequences that renders the sequence options as one clause string and reuses that
 * string inside an identity-column clause. Every option except START WITH is always emitted,
 * falling back to its NO form or a default when unset.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractSequence;

import java.math.BigDecimal;

public abstract class AbstractDb2Sequence extends AbstractSequence {
    /**
     * Stored for subclasses; neither grammar builder here reads it.
     */
    private String dataType;

    public AbstractDb2Sequence(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildSequenceGrammar() {
        StringBuilder sb = new StringBuilder();
        // START WITH
        BigDecimal start = this.getStart();
        if (start != null) {
            // 不为空
            sb.append(" START WITH ").append(start);
        }

        // INCREMENT BY
        BigDecimal increment = this.getIncrement();
        if (increment != null) {
            // 不为空
            sb.append(" INCREMENT BY ").append(increment);
        } else {
            // 默认是1
            sb.append(" INCREMENT BY 1");
        }

        // MINVALUE
        BigDecimal min = this.getMinValue();
        if (min != null) {
            // 不为空
            sb.append(" MINVALUE ").append(min);
        } else {
            sb.append(" NOMINVALUE");
        }

        // MAXVALUE
        BigDecimal max = this.getMaxValue();
        if (max != null) {
            // 不为空
            sb.append(" MAXVALUE ").append(max);
        } else {
            sb.append(" NOMAXVALUE");
        }

        // CYCLE
        String cycle = this.getCycle();
        // Only "Y" or "YES" turn cycling on; null, "N" or any other text, including lowercase "y",
        // yields NO CYCLE.
        if ("Y".equals(cycle) || "YES".equals(cycle)) {
            sb.append(" CYCLE");
        } else {
            sb.append(" NO CYCLE");
        }

        // CACHE
        BigDecimal cache = this.getCache();
        // A cache of zero or below is treated the same as null and gives NO CACHE.
        if (cache != null && cache.compareTo(BigDecimal.ZERO) > 0) {
            sb.append(" CACHE ").append(cache);
        } else {
            sb.append(" NO CACHE");
        }

        // ORDER
        String order = this.getOrder();
        if ("Y".equals(order) || "YES".equals(order)) {
            sb.append(" ORDER");
        } else {
            sb.append(" NO ORDER");
        }
        // Example: start 1, increment null, min null, max 100, cycle "N", cache 20, order null
        // gives " START WITH 1 INCREMENT BY 1 NOMINVALUE MAXVALUE 100 NO CYCLE CACHE 20 NO ORDER".
        // Every part starts with a space.
        return sb;
    }

    @Override
    public StringBuilder buildIdentityGrammar() {
        StringBuilder sb = new StringBuilder();
        sb.append(" AS IDENTITY (");
        // The call goes through this, so a subclass override of buildSequenceGrammar also changes
        // the identity clause. trim drops the leading space so the options sit right after the
        // opening parenthesis.
        sb.append(this.buildSequenceGrammar().toString().trim());
        return sb.append(")");
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
