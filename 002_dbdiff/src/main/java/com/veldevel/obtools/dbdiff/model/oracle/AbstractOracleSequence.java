/*
 * Builds the Oracle-style CREATE SEQUENCE statement from the sequence attributes held by the
 * parent model. buildDefinition prefixes the clause text from buildSequenceGrammar with the
 * schema-qualified name and wraps it in one create definition. buildIdentityGrammar reuses the
 * same clauses inside an AS IDENTITY (...) column clause. When the target type is OBORACLE_22 and
 * the origin type differs, the cache size is derived from the value range instead of copied, and
 * the ORDER setting is dropped in favour of NOORDER.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractSequence;

import java.math.BigDecimal;
import java.util.List;

/**
 * Sequence模型抽象类
 */
public abstract class AbstractOracleSequence extends AbstractSequence {

    /**
     * Upper bound for an emitted MAXVALUE; any larger max, such as one above 9223372036854775807,
     * is written as NOMAXVALUE.
     */
    private final static BigDecimal MAX_VALUE = BigDecimal.valueOf(Long.MAX_VALUE);

    public AbstractOracleSequence(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE SEQUENCE ").append(getSchemaObjectName()).append(buildSequenceGrammar());

        DbType originDbType = super.getDbType();
        // For an ORACLE_11GR1 type the statement is returned as built; every other type, including
        // null, passes it through terminate.
        if (originDbType != null && DbType.ORACLE_11GR1.getType().equals(originDbType.getType())) {
            return Lists
                    .newArrayList(
                            new CreateObjectDefine(ObjectType.SEQUENCE, getSimpleObjectName(), sb.toString()));
        }
        return Lists
                .newArrayList(new CreateObjectDefine(ObjectType.SEQUENCE, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public StringBuilder buildSequenceGrammar() {
        StringBuilder sb = new StringBuilder(32);
        BigDecimal start;
        if (null != (start = getStart())) {
            BigDecimal min = getMinValue(), max = getMaxValue();
            // START WITH is kept only when both bounds are known and start is not below min; start
            // 0 with min 1 is dropped, so the database default applies.
            if (min != null && start.compareTo(min) > -1 && max != null) {
                sb.append(" START WITH ").append(start);
            }
        }

        BigDecimal incr = getIncrement();
        if (null != incr) {
            sb.append(" INCREMENT BY ").append(incr);
        }

        BigDecimal min = getMinValue();
        if (min != null) {
            sb.append(" MINVALUE ").append(min);
        } else {
            sb.append(" NOMINVALUE");
        }

        BigDecimal max = getMaxValue();
        // CYCLE or NOCYCLE is emitted only together with an explicit MAXVALUE; with NOMAXVALUE no
        // cycle clause is written.
        if (max != null && max.compareTo(MAX_VALUE) <= 0) {
            sb.append(" MAXVALUE ").append(max);

            String cycle = getCycle();
            if ("Y".equals(cycle) || "YES".equals(cycle)) {
                sb.append(" CYCLE");
            } else {
                sb.append(" NOCYCLE");
            }
        } else {
            sb.append(" NOMAXVALUE");
        }

        // 目标是 OB 而且 SOURCE 不是 OB
        if (DbType.OBORACLE_22.getType().equals(this.getDbType().getType())
                && !DbType.OBORACLE_22.getType().equals(this.getOriginDbType().getType())) {

            // The cache is derived as (max - min) / |increment|, with min and increment defaulting
            // to 1 and truncated to int; min 1, increment 1, max 100 gives 99 / 1 = CACHE 99. max
            // is the value read above, so a max beyond MAX_VALUE still takes this branch.
            if (max != null) {
                BigDecimal tmpMin = (min == null) ? BigDecimal.ONE : min;
                double tmpIncr = (incr == null) ? BigDecimal.ONE.doubleValue() : incr.doubleValue();
                int tmpCache =
                        (int) (Math.ceil(max.subtract(tmpMin).doubleValue()) / Math.abs(tmpIncr));
                // A result of 0 or 1, e.g. min 1 and max 1, becomes 20, and anything above 3000,
                // e.g. max 100000, is capped at 3000.
                tmpCache = tmpCache <= 1 ? 20 : tmpCache;
                tmpCache = Math.min(tmpCache, 3000);
                return sb.append(" CACHE ").append(tmpCache).append(" NOORDER");
            }
            return sb.append(" NOCACHE NOORDER");

        }

        BigDecimal cache = getCache();
        // A null cache or one of 1 or less gives NOCACHE, and so does a cache equal to max, e.g.
        // cache 20 with max 20.
        if (cache != null && cache.compareTo(BigDecimal.ONE) > 0) {
            // cache 与 max 相等时改用 NOCACHE
            if (max != null && (cache.compareTo(max) == 0)) {
                sb.append(" NOCACHE");
            } else {
                sb.append(" CACHE ").append(cache);
            }
        } else {
            sb.append(" NOCACHE");
        }

        String order = getOrder();
        // Only the exact strings "Y" or "YES" give ORDER; null or any other value gives NOORDER.
        if ("Y".equals(order) || "YES".equals(order)) {
            sb.append(" ORDER");
        } else {
            sb.append(" NOORDER");
        }
        return sb;
    }

    @Override
    public StringBuilder buildIdentityGrammar() {
        StringBuilder sb = new StringBuilder(32);
        sb.append(" AS IDENTITY (");
        // trim drops the leading space of the first clause, giving e.g. " AS IDENTITY (INCREMENT
        // BY 1 ... NOORDER)".
        sb.append(buildSequenceGrammar().toString().trim());
        return sb.append(")");
    }

}
