/*
 * Models the body of a user-defined type, kept as its stored source text. Its CREATE statement
 * always puts "CREATE OR REPLACE " in front of the text. Both built statements are tagged with
 * ObjectType.TYPE_BODY and the simple object name.
 */
package com.veldevel.obtools.dbdiff.model;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;
import com.veldevel.obtools.dbdiff.model.base.IDelimiter;

import java.util.List;

public abstract class AbstractTypeBody extends AbstractOwnership implements IDefiner, IDelimiter, IComparable<AbstractTypeBody> {

    /**
     * Source text appended after "CREATE OR REPLACE "; it carries everything that follows those
     * words.
     */
    private String text;

    public AbstractTypeBody(AbstractSchema schema) {
        super(schema);
    }

    /**
     * For example, "TYPE BODY t AS ..." becomes "CREATE OR REPLACE TYPE BODY t AS ...". That
     * string passes through terminate and is returned as a one-element list.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE ").append(getText());
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TYPE_BODY, getSimpleObjectName(), terminate(sb)));
    }

    /**
     * Uses the words DROP TYPE BODY with getSchemaObjectName, so the statement differs from the
     * one AbstractType builds for the same name.
     */
    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TYPE BODY ").append(getSchemaObjectName());
        return new DropObjectDefine(ObjectType.TYPE_BODY, getSimpleObjectName(), terminate(sb));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
