/*
 * Produces the CHECK constraint clause that AdbMySqlTable appends inside its CREATE TABLE body for
 * each entry of its check map. It also logs that such a constraint is flagged as a conversion for
 * AnalyticDB MySQL.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.List;

public class AdbMySqlCheck extends AbstractMySqlConstraint {

    private String checkClause;

    public AdbMySqlCheck(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder(256);
        // The name goes between literal backticks as is, not through the wrap helper that the
        // foreign key class uses. The warning is recorded while the clause is being built, and the
        // clause is still returned.
        sb.append("constraint ").append("`").append(getConstraintName()).append("`");
        ChangeUtils.warn(ObjectType.TABLE, getSimpleObjectName(), ChangeInfo.ChangeType.CONVERT,
                "Check constraint is invalid in AnalyticDB MySQL.");
        // Result for a constraint named ck1 with clause a > 0: constraint `ck1` check (a > 0).
        return sb.append(" check (").append(getCheckClause()).append(")");
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // Only another AdbMySqlCheck is accepted; any other type throws, and a matching type
        // yields null rather than a list of differences.
        if (!(other instanceof AdbMySqlCheck)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getCheckClause() {
        return checkClause;
    }

    public void setCheckClause(String checkClause) {
        this.checkClause = checkClause;
    }

}
