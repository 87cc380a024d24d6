/*
 * Adds nothing to the rule-based converter: its constructor only passes the rule context up, and
 * subclasses supply convertByRule.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2;

import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

public abstract class AbstractDb2ObMySql14xColumnConverter<S, D> extends AbstractRuleBasedConverter<S, D> {

    public AbstractDb2ObMySql14xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }
}
