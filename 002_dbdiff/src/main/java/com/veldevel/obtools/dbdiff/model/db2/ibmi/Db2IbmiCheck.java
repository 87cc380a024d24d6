/*
 * Models an IBM i check constraint and renders it as a CONSTRAINT ... CHECK clause built from the
 * constraint name and the stored check text. The check text is marked to be mapped onto the
 * searchCondition field of the ObOracle22xCheck model. Comparison only verifies the other object's
 * type.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xCheck;

import java.util.List;

public class Db2IbmiCheck extends AbstractDb2IbmiConstraint {

    public Db2IbmiCheck(Db2IbmiSchema schema) {
        super(schema);
    }

    @MapField(targetClass = ObOracle22xCheck.class, targetField = "searchCondition")
    private String checkClause;
    private String roundingMode;

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {

        StringBuilder sb = new StringBuilder();
        // The name goes through wrap, but the check clause is appended unchanged. Any parentheses
        // must therefore already be in the stored text, and a null clause is appended as the
        // letters null.
        sb.append("CONSTRAINT ").append(wrap(getConstraintName()));
        sb.append(" CHECK ").append(getCheckClause());
        return sb;

    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint rawObject) {
        // Rejects any argument that is not an IBM i check, including null, because instanceof is
        // false for null.
        if (!(rawObject instanceof Db2IbmiCheck)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getCheckClause() {
        return checkClause;
    }

    public void setCheckClause(String checkClause) {
        this.checkClause = checkClause;
    }

    /**
     * roundingMode is stored only and plays no part in buildGrammar.
     */
    public String getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(String roundingMode) {
        this.roundingMode = roundingMode;
    }
}
