/*
 * Rebuilds a package specification as CREATE OR REPLACE followed by its stored source text, and
 * returns it as one PACKAGE CreateObjectDefine keyed by the simple object name. compareTo accepts
 * only another Oracle11gPackage.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractPackage;

import java.util.List;

public class Oracle11gPackage extends AbstractPackage {

    /**
     * <pre>
     * |    EDITIONABLE             |
     * --------------------------------------
     * | VARCHAR2(7 BYTE)           |
     * </pre>
     */
    private String editionable;

    public Oracle11gPackage(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // Unlike the function and procedure models, the header is always added, with no
        // origin-type or full-text check.
        sb.append("CREATE OR REPLACE ");
        // Only the exact value N adds NONEDITIONABLE; null or Y keep the default editionable form.
        if ("N".equals(this.getEditionable())) {
            sb.append("NONEDITIONABLE ");
        }
        sb.append(this.getText());
        // Unlike the index and materialized view models, this text is not passed through
        // terminate.
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.PACKAGE, this.getSimpleObjectName(), sb.toString()));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractPackage source) {
        if (!(source instanceof Oracle11gPackage)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getEditionable() {
        return editionable;
    }

    public void setEditionable(String editionable) {
        this.editionable = editionable;
    }
}
