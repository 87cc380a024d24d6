/*
 * Builds the unique-key clause for a Db2 z/OS table constraint: an optional CONSTRAINT name, then
 * UNIQUE and the column list from the inherited helper. compareTo accepts only another unique key.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class Db2ZosUniqueKey extends AbstractDb2ZosConstraint {
    public Db2ZosUniqueKey(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // A blank or null name leaves the constraint unnamed, so the clause starts directly with
        // UNIQUE.
        if (StringUtils.isNotBlank(getConstraintName())) {
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        // No space is added before the joined column text.
        sb.append("UNIQUE").append(joinConstraintColumns());

        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // Any other constraint class raises UnmatchedObjectTypeException.
        if (!(other instanceof Db2ZosUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}
