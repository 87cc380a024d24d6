/*
 * Models a package whose full source is stored as text. buildDefinition emits that text after a
 * CREATE OR REPLACE prefix, and buildDropDefinition emits a DROP PACKAGE statement for the quoted,
 * schema-qualified name. Both outputs are labelled with the unquoted simple object name and are
 * passed through terminate.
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

/**
 * Abstract Package <br> 包抽象类
 *
 */
public abstract class AbstractPackage extends AbstractOwnership implements IDefiner, IDelimiter, IComparable<AbstractPackage> {
    /**
     * Source text starting at the object keyword. If it is null, StringBuilder appends the literal
     * "null".
     */
    private String text;

    /**
     * schema constructor
     *
     * @param schema owning schema
     */
    public AbstractPackage(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The prefix is always added, so text that already begins with CREATE would produce a
        // doubled keyword.
        sb.append("CREATE OR REPLACE ").append(this.getText());
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.PACKAGE, this.getSimpleObjectName(), this.terminate(sb)));
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        // The object name comes from objectName in the owning class, not from the package text.
        sb.append("DROP PACKAGE ").append(this.getSchemaObjectName());
        return new DropObjectDefine(ObjectType.PACKAGE, this.getSimpleObjectName(), this.terminate(sb));
    }


    /**
     * text getter
     */
    public String getText() {
        return this.text;
    }

    /**
     * text Setter
     */
    public void setText(String text) {
        this.text = text;
    }
}
