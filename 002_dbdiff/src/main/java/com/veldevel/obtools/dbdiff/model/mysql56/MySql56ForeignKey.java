/*
 * Renders a MySQL foreign key as the CONSTRAINT clause of a table definition. compareTo only
 * checks that the other constraint is also a MySql56ForeignKey.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;

import java.util.List;

public class MySql56ForeignKey extends AbstractMySqlConstraint {

    public MySql56ForeignKey(MySql56Schema schema) {
        super(schema);
    }

    /**
     * e.g. "CONSTRAINT `fk` FOREIGN KEY (`a`) REFERENCES `s`.`t` (`id`) ON DELETE CASCADE ON UPDATE
     * RESTRICT"
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // Only the constraint name passes through wrapAndEscape; the referenced table text from
        // getRefOwnerTableName is appended as it comes.
        sb.append("CONSTRAINT ").append(wrapAndEscape(getConstraintName()));
        sb.append(" FOREIGN KEY").append(joinForeignConstraintColumns());
        sb.append(" REFERENCES ").append(getRefOwnerTableName()).append(joinRefConstraintColumns());
        // The delete rule is written before the update rule, and each is looked up through
        // safetyMapping in its own mapping. This gives clauses such as ON DELETE CASCADE ON UPDATE
        // RESTRICT.
        sb.append(safetyMapping(DELETE_RULE_MAPPING, getDeleteRule()));
        sb.append(safetyMapping(UPDATE_RULE_MAPPING, getUpdateRule()));
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // Only another MySql56ForeignKey is accepted; for one, the result is null.
        if (!(other instanceof MySql56ForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
