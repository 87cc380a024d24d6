package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;

import java.util.List;

public class MySql56PrimaryKey extends AbstractMySqlConstraint {

    public MySql56PrimaryKey(MySql56Schema schema) {
        super(schema);
    }

    /**
     * e.g. "PRIMARY KEY (`id`, `ts`)"; MySQL names every primary key PRIMARY, so no name is written.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("PRIMARY KEY").append(joinConstraintColumns());
        sb.append(safetyMapping(getIndexTypeMapping(), getIndexType()));
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // Only another MySql56PrimaryKey is accepted; for one, the result is null.
        if (!(other instanceof MySql56PrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
