/*
 * Produces a CREATE OR REPLACE VIEW statement for a PolarX view from its definer, SQL security
 * type, query text and check option, and wraps it in one create definition. Optional parts are
 * added only when their values are non-blank, and compareTo rejects any view that is not a PolarX
 * view.
 */
package com.veldevel.obtools.dbdiff.model.polarx;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlView;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;

import java.util.List;

public class PolarXView extends AbstractMySqlView {
    public PolarXView(MySql56Schema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView that) {
        if (!(that instanceof PolarXView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE");
        String definer = getDefiner();
        if (StringUtils.isNotBlank(definer)) {
            // The definer is appended as stored, with no extra quoting, after DEFINER =.
            sb.append(" DEFINER = ").append(definer);
        }
        String securityType = getSecurityType();
        if (StringUtils.isNotBlank(securityType)) {
            sb.append(" SQL SECURITY ").append(securityType);
        }
        sb.append(" VIEW ").append(getDefinitionSchemaObjectName());
        // The stored query text follows AS word for word.
        sb.append(" AS ").append(getText());
        String checkOption = getCheckOption();
        // A blank check option or NONE adds nothing, while CASCADED, for example, adds WITH
        // CASCADED CHECK OPTION.
        if (StringUtils.isNotBlank(checkOption) && !"NONE".equals(checkOption)) {
            sb.append(" WITH ").append(checkOption).append(" CHECK OPTION");
        }
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.VIEW, getSimpleObjectName(), terminate(sb)));
    }
}
