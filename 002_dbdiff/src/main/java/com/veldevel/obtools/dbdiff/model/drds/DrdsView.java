/*
 * Renders a DRDS view as a single CREATE OR REPLACE VIEW statement from its definer, SQL security,
 * name, query text and check option, and limits comparison to other DrdsView objects.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlView;

import java.util.List;

public class DrdsView extends AbstractMySqlView {

    public DrdsView(DrdsSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE");

        String definer = getDefiner();
        if (StringUtils.isNotBlank(definer)) {
            // The definer is appended verbatim, without wrapping or escaping, so it is emitted
            // exactly as stored.
            sb.append(" DEFINER = ").append(definer);
        }
        String securityType = getSecurityType();
        if (StringUtils.isNotBlank(securityType)) {
            sb.append(" SQL SECURITY ").append(securityType);
        }
        sb.append(" VIEW ").append(getDefinitionSchemaObjectName());
        sb.append(" AS ").append(getText());

        String checkOption = getCheckOption();
        // NONE is treated like an absent option: checkOption CASCADED gives the tail " WITH
        // CASCADED CHECK OPTION", while NONE or a blank value adds nothing.
        if (StringUtils.isNotBlank(checkOption) && !"NONE".equals(checkOption)) {
            sb.append(" WITH ").append(checkOption).append(" CHECK OPTION");
        }

        // terminate finishes the statement, and the result is a one-element list labelled with the
        // simple view name, while the SQL text uses the definition-qualified name.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.VIEW, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView abstractView) {
        if (!(abstractView instanceof DrdsView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
