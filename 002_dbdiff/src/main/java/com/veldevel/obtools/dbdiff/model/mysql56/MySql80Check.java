/*
 * Models a CHECK constraint and writes it as a named CONSTRAINT … CHECK clause, making sure the
 * clause is enclosed by at least one outer pair of parentheses whatever form it was stored in.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xCheck;

import java.util.List;

/*
 * CHECK 内容如何抽取不同的语法
 * TODO 提供不同的数据库语法示例，进行适配
 */
public class MySql80Check extends AbstractMySqlConstraint {

    /**
     * Links this field to the searchCondition field of ObOracle22xCheck.
     */
    @MapField(targetClass = ObOracle22xCheck.class, targetField = "searchCondition")
    private String checkClause;

    public MySql80Check(MySql56Schema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CONSTRAINT `").append(getConstraintName()).append("`");
        // MySQL's clause carries its parentheses; one from Oracle, which stores it without them,
        // gets them here.
        sb.append(" CHECK ").append(parenthesize(getCheckClause())).append("");
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        if (!(other instanceof MySql80Check)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }


    /**
     * The clause must not be null, since it is trimmed first. Examples: a > 1 becomes (a > 1)
     * because depth is still 0 after the first character; (a) and (b) becomes ((a) and (b))
     * because depth returns to 0 at the first close.
     */
    public static String parenthesize(String clause) {
        String trimmed = clause.trim();
        int depth = 0;
        // the clause keeps its parentheses only when its first "(" pairs with its last ")"
        for (int i = 0; i < trimmed.length() - 1; i++) {
            depth += trimmed.charAt(i) == '(' ? 1 : trimmed.charAt(i) == ')' ? -1 : 0;
            if (depth == 0) {
                return "(" + trimmed + ")";
            }
        }
        // Reached only when depth never fell back to zero before the last character. For example,
        // (a > 1) and ((a)) are returned as given, untrimmed, while an empty clause becomes ().
        return trimmed.startsWith("(") && trimmed.endsWith(")") ? clause : "(" + trimmed + ")";
    }

    // getter and setter

    public String getCheckClause() {
        return checkClause;
    }

    public void setCheckClause(String checkClause) {
        this.checkClause = checkClause;
    }

}
