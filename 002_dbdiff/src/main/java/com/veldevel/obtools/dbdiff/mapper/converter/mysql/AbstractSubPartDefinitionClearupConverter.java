/*
 * Gives key converters a shared step that drops MySQL prefix lengths (sub-parts) from key columns
 * before they go into an OceanBase Oracle target.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.mysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.Collection;

/**
 * 清除键字段的前缀长度(subPart)
 *
 */
public abstract class AbstractSubPartDefinitionClearupConverter<S, D> extends AbstractRuleBasedConverter<S, D> {

    public AbstractSubPartDefinitionClearupConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * Clears the sub-part on each column in place and returns the same collection, so the caller's
     * KeyColumn objects change too. Blank sub-parts are left untouched.
     */
    protected Collection<KeyColumn> removeSubParts(Collection<KeyColumn> keyColumns) {
        for (KeyColumn keyColumn : keyColumns) {
            if (StringUtils.isNotBlank(keyColumn.getSubPart())) {
                keyColumn.setSubPart(null);
            }
        }
        return keyColumns;
    }

}
