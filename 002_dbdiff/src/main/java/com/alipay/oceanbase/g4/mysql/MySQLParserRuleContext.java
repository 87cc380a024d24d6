package com.alipay.oceanbase.g4.mysql;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Base of MySQLParser's contexts. An expression's text is the statement's own text from its first to its last
 * token, so that word operators keep their spaces ("a > 0 AND b < 5", not "a>0ANDb<5"); every other context's
 * text is its tokens joined, as ANTLR gives it.
 */
public class MySQLParserRuleContext extends ParserRuleContext {

    public MySQLParserRuleContext() {
    }

    public MySQLParserRuleContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    @Override
    public String getText() {
        int rule = getRuleIndex();
        boolean expression = rule == MySQLParser.RULE_exprWithParentheses || rule == MySQLParser.RULE_expr
                || rule == MySQLParser.RULE_predicate || rule == MySQLParser.RULE_bitExpr
                || rule == MySQLParser.RULE_simpleExpr;
        if (expression && start != null && stop != null && start.getStartIndex() <= stop.getStopIndex()) {
            CharStream input = start.getInputStream();
            return input.getText(Interval.of(start.getStartIndex(), stop.getStopIndex()));
        }
        return super.getText();
    }
}
