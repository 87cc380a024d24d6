/*
 * Models a CHECK constraint for an ObMySql14xSchema and renders its clause text. buildGrammar
 * yields a fragment that runs from the optional constraint name to the parenthesized condition,
 * with no table name in it. checkClause is mapped through MapField to ObOracle22xCheck's
 * searchCondition, which in turn maps back to this type's MySQL counterpart.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.constants.ConvertCode;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql80Check;
import com.veldevel.obtools.dbdiff.model.obmysql.AbstractObMySqlConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xCheck;

import java.util.List;

public class ObMySql32xCheck extends AbstractObMySqlConstraint {

    @MapField(targetClass = ObOracle22xCheck.class, targetField = "searchCondition")
    private String checkClause;

    public ObMySql32xCheck(ObMySql14xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();

        // Both tests must hold for the refusal: the db type has the same type as OBMYSQL_323, and
        // OBMYSQL_323.isSubsequent accepts it. The exception carries CHECK_CONSTRAINT_NOT_SUPPORT
        // and a message naming the clause.
        if (DbType.OBMYSQL_323.getType().equals(this.getDbType().getType()) && DbType.OBMYSQL_323.isSubsequent(this.getDbType())) {
            sb.append("check ").append(this.getCheckClause()).append(" is unsupported until OBMYSQL v3.2.3.0");
            throw new UnsupportedGrammarException(ConvertCode.MysqlUnsupportedCode.CHECK_CONSTRAINT_NOT_SUPPORT,
                    getSchemaObjectName(),sb.toString());
        }
        // A blank or null name leaves the check anonymous, so the fragment is just check followed
        // by the clause.
        if (StringUtils.isNotBlank(this.getConstraintName())) {
            sb.append("constraint ")
                    .append(this.wrapAndEscape(this.getConstraintName()))
                    .append(" ");
        }
        // Keywords are written in lower case. The name goes through wrapAndEscape, and the clause
        // goes through MySql80Check.parenthesize.
        sb.append("check ").append(MySql80Check.parenthesize(this.getCheckClause()));

        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint abstractConstraint) {
        // A constraint of any other class is refused before anything is compared.
        if (!(abstractConstraint instanceof ObMySql32xCheck)) {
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
