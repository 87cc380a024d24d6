/*
 * Produces the CREATE OR REPLACE VIEW statement for a MySQL 5.6 view from its definer, security
 * type, name, query text and check option.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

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

public class MySql56View extends AbstractMySqlView {

    public MySql56View(MySql56Schema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {

        final StringBuilder sb = new StringBuilder();
        // CREATE OR REPLACE lets the statement run whether or not the view already exists.
        sb.append("CREATE OR REPLACE");

        // DEFINER
        String definer = getDefiner();
        // Definer and security type are optional and are written as given when non-blank.
        if (StringUtils.isNotBlank(definer)) {
            sb.append(" DEFINER = ").append(definer);
        }

        // SQL SECURITY
        String securityType = getSecurityType();
        if (StringUtils.isNotBlank(securityType)) {
            sb.append(" SQL SECURITY ").append(securityType);
        }

        // VIEW
        sb.append(" VIEW ").append(getDefinitionSchemaObjectName());

        // AS
        sb.append(" AS ").append(getText());

        // check
        String checkOption = getCheckOption();
        // NONE means no check option. For example, CASCADED yields WITH CASCADED CHECK OPTION,
        // while NONE or a blank value adds nothing.
        if (StringUtils.isNotBlank(checkOption) && !"NONE".equals(checkOption)) {
            sb.append(" WITH ")
                .append(checkOption)
                .append(" CHECK OPTION");
        }

        // Unlike a table, a view yields a single definition with no sub-definitions and no change
        // infos attached.
        return Lists.newArrayList(new ObjectDefine[]{new CreateObjectDefine(ObjectType.VIEW, getSimpleObjectName(),
            terminate(sb))});
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView other) {
        if (!(other instanceof MySql56View)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

}
