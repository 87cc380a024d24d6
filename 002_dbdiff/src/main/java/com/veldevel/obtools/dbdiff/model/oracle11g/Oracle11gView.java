package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleView;

import java.util.List;

/**
 * Oracle 11g view model. The DDL is CREATE OR REPLACE VIEW name AS the stored query text, or the
 * text alone when it is already a full statement.
 */
public class Oracle11gView extends AbstractOracleView {

    public Oracle11gView(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        String text = getText();
        if (isFullText()) {
            return Lists.newArrayList(new CreateObjectDefine(ObjectType.VIEW, getSimpleObjectName(), terminate(text)));
        }
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE VIEW ").append(getDefinitionSchemaObjectName());
        sb.append(" AS ").append("\n").append(text);
        // "Y" for views declared WITH READ ONLY (they have a constraint of type O)
        if ("Y".equals(getReadOnly())) {
            sb.append(" WITH READ ONLY");
        }
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.VIEW, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView raw) {
        // Comparing against any other view type throws.
        if (!(raw instanceof Oracle11gView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
