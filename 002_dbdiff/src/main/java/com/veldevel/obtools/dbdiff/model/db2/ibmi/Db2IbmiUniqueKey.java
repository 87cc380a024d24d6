/*
 * Renders a DB2 for IBM i unique constraint as a CONSTRAINT ... UNIQUE clause, using the
 * constraint name and column list held by AbstractDb2IbmiConstraint.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class Db2IbmiUniqueKey extends AbstractDb2IbmiConstraint {
    public Db2IbmiUniqueKey(Db2IbmiSchema schemaInfo) {
        super(schemaInfo);
    }
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder g = new StringBuilder();
        g.append("CONSTRAINT ").append(wrap(getConstraintName()));
        // The column text from joinConstraintColumns follows UNIQUE with no space added here; the
        // clause contains no table name or terminator.
        g.append(" UNIQUE").append(joinConstraintColumns());
        return g;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint raw) {
        if (!(raw instanceof Db2IbmiUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
