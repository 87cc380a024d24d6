/*
 * Renders a PostgreSQL sequence in two forms from one set of options: a standalone CREATE SEQUENCE
 * define, and the identity clause of a column. buildSequenceGrammar produces the option list with
 * a leading space on each item. buildDefinition appends that list after the name and optional AS
 * type. buildIdentityGrammar trims the list and wraps it in parentheses. The option values
 * themselves (increment, bounds, start, cache, cycle) come from AbstractSequence; the fields here
 * are the catalog columns read alongside them.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSequence;

import java.math.BigDecimal;
import java.util.List;

/**
 * PostgreSQL sequence, with the columns of information_schema.sequences. The same class carries
 * the options of a serial column's sequence and of an identity column.
 */
public class PostgresSequence extends AbstractSequence {
    private String sequenceCatalog;
    private String sequenceSchema;
    private String sequenceName;
    private String dataType;
    private Integer numericPrecision;
    private Integer numericPrecisionRadix;
    private Integer numericScale;

    public PostgresSequence(PostgresSchema schema) {
        super(schema);
    }

    /**
     * Builds "CREATE SEQUENCE name [AS type]" followed by the options.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The statement uses the schema-qualified name, while the define below is keyed by the
        // simple name.
        sb.append("CREATE SEQUENCE ").append(getSchemaObjectName());
        // With a blank data type the AS clause is left out and PostgreSQL uses its own default
        // type.
        if (StringUtils.isNotBlank(getDataType())) {
            sb.append(" AS ").append(getDataType());
        }
        sb.append(buildSequenceGrammar());
        // Returns a one-element list with no sub-defines; terminate ends the statement.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.SEQUENCE, getSimpleObjectName(), terminate(sb)));
    }

    /**
     * Each option is written only when it is set, so PostgreSQL's defaults fill the rest. The
     * cycle flag is the "YES"/"NO" text of information_schema.
     */
    @Override
    public StringBuilder buildSequenceGrammar() {
        StringBuilder sb = new StringBuilder();
        // The order of options is fixed. For example, increment 1 and start 100 with the others
        // null give " INCREMENT BY 1 START WITH 100".
        appendOption(sb, " INCREMENT BY ", getIncrement());
        appendOption(sb, " MINVALUE ", getMinValue());
        appendOption(sb, " MAXVALUE ", getMaxValue());
        appendOption(sb, " START WITH ", getStart());
        appendOption(sb, " CACHE ", getCache());
        if (StringUtils.isNotBlank(getCycle())) {
            // Any non-blank value other than YES, compared case-insensitively, gives NO CYCLE, so
            // "no" and "No" both do.
            sb.append("YES".equalsIgnoreCase(getCycle()) ? " CYCLE" : " NO CYCLE");
        }
        return sb;
    }

    /**
     * Gives " AS IDENTITY (...)" with the same options, for GENERATED {ALWAYS|BY DEFAULT}.
     */
    @Override
    public StringBuilder buildIdentityGrammar() {
        // The trim drops the leading space of the first option. Increment 1 and cache 20 give " AS
        // IDENTITY (INCREMENT BY 1 CACHE 20)"; with no options set it gives " AS IDENTITY ()".
        return new StringBuilder(" AS IDENTITY (").append(buildSequenceGrammar().toString().trim()).append(")");
    }

    private static void appendOption(StringBuilder sb, String option, BigDecimal value) {
        if (value != null) {
            // toPlainString avoids exponent notation, so a value held as 1E+3 is written 1000.
            sb.append(option).append(value.toPlainString());
        }
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractSequence that) {
        // A sequence of another class or dialect is refused before any comparison.
        if (!(that instanceof PostgresSequence)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getSequenceCatalog() {
        return sequenceCatalog;
    }

    public void setSequenceCatalog(String sequenceCatalog) {
        this.sequenceCatalog = sequenceCatalog;
    }

    public String getSequenceSchema() {
        return sequenceSchema;
    }

    public void setSequenceSchema(String sequenceSchema) {
        this.sequenceSchema = sequenceSchema;
    }

    public String getSequenceName() {
        return sequenceName;
    }

    public void setSequenceName(String sequenceName) {
        this.sequenceName = sequenceName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getNumericPrecision() {
        return numericPrecision;
    }

    public void setNumericPrecision(Integer numericPrecision) {
        this.numericPrecision = numericPrecision;
    }

    public Integer getNumericPrecisionRadix() {
        return numericPrecisionRadix;
    }

    public void setNumericPrecisionRadix(Integer numericPrecisionRadix) {
        this.numericPrecisionRadix = numericPrecisionRadix;
    }

    public Integer getNumericScale() {
        return numericScale;
    }

    public void setNumericScale(Integer numericScale) {
        this.numericScale = numericScale;
    }
}
