package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

public class PostgresForeignKey extends AbstractPostgresConstraint {
    /**
     * FULL, PARTIAL or NONE (information_schema's name for MATCH SIMPLE, the default).
     */
    private String matchOption;

    public PostgresForeignKey(PostgresSchema schema) {
        super(schema);
    }

    /**
     * Builds "CONSTRAINT name FOREIGN KEY (a) REFERENCES owner.table (b)", then the match option
     * when it is not the default, the delete and update rules, and the deferral clause.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CONSTRAINT ").append(wrap(getConstraintName()));
        sb.append(" FOREIGN KEY").append(joinForeignConstraintColumns());
        sb.append(" REFERENCES ").append(getRefOwnerTableName()).append(joinRefConstraintColumns());
        if ("FULL".equalsIgnoreCase(getMatchOption())) {
            sb.append(" MATCH FULL");
        }
        sb.append(safetyMapping(DELETE_RULE_MAPPING, getDeleteRule()));
        sb.append(safetyMapping(UPDATE_RULE_MAPPING, getUpdateRule()));
        return sb.append(buildDeferrable());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint that) {
        if (!(that instanceof PostgresForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getMatchOption() {
        return matchOption;
    }

    public void setMatchOption(String matchOption) {
        this.matchOption = matchOption;
    }
}
