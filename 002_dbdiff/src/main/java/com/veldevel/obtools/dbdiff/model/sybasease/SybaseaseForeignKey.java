/*
 * Foreign key constraint model that renders its clause from the inherited column, table and rule
 * helpers, and checks only the argument's type in compareTo.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseConstraint;

import java.util.List;

public class SybaseaseForeignKey extends AbstractSybaseConstraint {

    public SybaseaseForeignKey(SybaseaseSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // Parts are joined with no separators except the spaces around references, so spacing
        // between the other parts comes from the helper outputs. Delete and update rules go
        // through safetyMapping with the inherited rule mapping tables.
        sb.append("foreign key")
                .append(this.joinForeignConstraintColumns())
                .append(" references ")
                .append(this.getRefOwnerTableName())
                .append(this.joinRefConstraintColumns())
                .append(safetyMapping(DELETE_RULE_MAPPING, this.getDeleteRule()))
                .append(safetyMapping(UPDATE_RULE_MAPPING, this.getUpdateRule()));

        return sb;
    }


    @Override
    public List<ObjectDefine> compareTo(
            AbstractConstraint o) {
        // Any other constraint class throws UnmatchedObjectTypeException, while a matching one
        // returns null rather than a list.
        if (!(o instanceof SybaseaseForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
