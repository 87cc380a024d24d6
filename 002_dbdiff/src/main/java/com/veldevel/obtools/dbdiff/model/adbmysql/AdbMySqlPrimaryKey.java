/*
 * Renders the PRIMARY KEY clause that AdbMySqlTable appends to CREATE TABLE, whether the key was
 * declared or promoted from a unique key.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;

import java.util.List;

public class AdbMySqlPrimaryKey extends AbstractMySqlConstraint {

    public AdbMySqlPrimaryKey(AdbMySqlSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // No constraint name is written, only the keyword followed by the joined constraint
        // columns.
        sb.append("PRIMARY KEY");
        return sb.append(joinConstraintColumns());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // Only another AdbMySqlPrimaryKey is accepted; other types throw.
        if (!(other instanceof AdbMySqlPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
