/*
 * Models a user-defined type whose definition is its stored source text. The CREATE statement
 * always puts "CREATE OR REPLACE " in front of that text, with no flag to skip it, and the drop
 * uses DROP TYPE. Both results carry ObjectType.TYPE and the simple object name.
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

public abstract class AbstractType extends AbstractOwnership implements IDefiner, IDelimiter, IComparable<AbstractType> {
    /**
     * Source text that is appended right after "CREATE OR REPLACE ", so it has to read as the rest
     * of that statement.
     */
    private String text;

    public AbstractType(AbstractSchema schema) {
        super(schema);
    }

    /**
     * For example, "TYPE t AS OBJECT (...)" becomes "CREATE OR REPLACE TYPE t AS OBJECT (...)".
     * That string passes through terminate and is returned as a one-element list.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE ").append(getText());
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TYPE, getSimpleObjectName(), terminate(sb)));
    }

    /**
     * The statement names the type with getSchemaObjectName; the tag uses the simple name.
     */
    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TYPE ").append(getSchemaObjectName());
        return new DropObjectDefine(ObjectType.TYPE, getSimpleObjectName(), terminate(sb));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
