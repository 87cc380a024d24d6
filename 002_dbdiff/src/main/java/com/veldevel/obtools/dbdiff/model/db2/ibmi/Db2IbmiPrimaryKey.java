/*
 * Models a primary key constraint of a DB2 for IBM i table and renders it as a clause. compareTo
 * rejects any constraint of another type.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class Db2IbmiPrimaryKey extends AbstractDb2IbmiConstraint {
    public Db2IbmiPrimaryKey(Db2IbmiSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // Yields "CONSTRAINT <wrapped name> PRIMARY KEY" followed directly by the joined columns.
        // No terminator is added, so it is a fragment rather than a full statement.
        StringBuilder sb = new StringBuilder();
        sb.append("CONSTRAINT ").append(wrap(getConstraintName()));
        return sb.append(" PRIMARY KEY").append(joinConstraintColumns());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        if (!(other instanceof Db2IbmiPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
