package com.veldevel.obtools.dbdiff.mapper.converter;

import com.veldevel.obtools.dbdiff.rules.RuleContext;

import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.MappingContext;
import ma.glasnost.orika.metadata.Type;

/**
 * A rule-based converter requires to pass in a {@link RuleContext} object
 * during initialization.
 *
 * @param <S> Source type of conversion
 * @param <D> Destination type of conversion
 */
public abstract class AbstractRuleBasedConverter<S, D> extends CustomConverter<S, D> {

    private final RuleContext ruleContext;

    public AbstractRuleBasedConverter(RuleContext ruleContext) {
        this.ruleContext = ruleContext;
    }

    /**
     * Subclasses build the destination from the source alone; any rules they apply come from
     * getRuleContext().
     */
    public abstract D convertByRule(S source);

    /**
     * Orika's entry point ignores the destination type and mapping context and hands off to
     * convertByRule.
     */
    @Override
    public D convert(S source, Type<? extends D> destinationType, MappingContext mappingContext) {
        return this.convertByRule(source);
    }

    public RuleContext getRuleContext() {
        return ruleContext;
    }
}
