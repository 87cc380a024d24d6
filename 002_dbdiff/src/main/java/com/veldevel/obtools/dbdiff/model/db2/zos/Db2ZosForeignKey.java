/*
 * Db2ZosForeignKey builds the SQL text of a foreign-key constraint. The clauses go in this order:
 * an optional named CONSTRAINT prefix, FOREIGN KEY with its columns, REFERENCES with the target
 * table and columns, then the mapped delete rule and the mapped enforcement setting. compareTo
 * only checks the type of the other constraint.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class Db2ZosForeignKey extends AbstractDb2ZosConstraint {

    public Db2ZosForeignKey(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // A blank or null name skips the CONSTRAINT clause entirely. A name of FK1 instead adds
        // "CONSTRAINT ", the wrapped name, and a trailing space before "FOREIGN KEY".
        if (StringUtils.isNotBlank(getConstraintName())) {
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        sb.append("FOREIGN KEY").append(joinForeignConstraintColumns());
        sb.append(" REFERENCES ").append(getRefOwnerTableName()).append(joinRefConstraintColumns());

        // Both mapped fragments are appended with no separator, so any space before them must come
        // from the mapped values themselves.
        sb.append(safetyMapping(DELETE_RULE_MAPPING, getDeleteRule()));
        return sb.append(safetyMapping(getEnforceMapping(), getEnforced()));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // A constraint of any other class throws UnmatchedObjectTypeException. A matching foreign
        // key gets null instead of a list of differences.
        if (!(other instanceof Db2ZosForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
