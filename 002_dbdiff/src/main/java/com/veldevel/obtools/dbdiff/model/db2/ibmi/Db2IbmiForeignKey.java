/*
 * Models a foreign key constraint of a DB2 for IBM i table and renders it as a constraint clause.
 * buildGrammar puts the wrapped constraint name, the local columns, the referenced table and
 * columns and the mapped delete and update rules together. compareTo rejects any constraint that
 * is not of this type.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class Db2IbmiForeignKey extends AbstractDb2IbmiConstraint {
    private String systemColumnName;
    private String matchOption;

    public Db2IbmiForeignKey(Db2IbmiSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // Pieces are concatenated with no separators added between the column lists and rule
        // mappings, so those helpers must supply their own spacing. The result carries no
        // statement terminator.
        StringBuilder sb = new StringBuilder();
        sb.append("CONSTRAINT ").append(wrap(getConstraintName()));
        sb.append(" FOREIGN KEY").append(joinForeignConstraintColumns());
        sb.append(" REFERENCES ").append(getRefOwnerTableName());
        sb.append(joinRefConstraintColumns());
        sb.append(safetyMapping(DELETE_RULE_MAPPING, getDeleteRule()));
        return sb.append(safetyMapping(UPDATE_RULE_MAPPING, getUpdateRule()));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // A null argument also fails instanceof, so it raises the same exception as a wrong type.
        if (!(other instanceof Db2IbmiForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }



    public String getSystemColumnName() {
        return systemColumnName;
    }

    public void setSystemColumnName(String systemColumnName) {
        this.systemColumnName = systemColumnName;
    }

    public String getMatchOption() {
        return matchOption;
    }

    public void setMatchOption(String matchOption) {
        this.matchOption = matchOption;
    }
}
