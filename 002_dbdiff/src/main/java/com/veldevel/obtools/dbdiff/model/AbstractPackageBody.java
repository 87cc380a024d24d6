/*
 * Models a package body stored as raw source text and builds its create and drop statements. The
 * create statement is "CREATE OR REPLACE " followed by the text, and the drop statement targets
 * the quoted, schema-qualified name. Both are tagged ObjectType.PACKAGE_BODY, labelled with the
 * unquoted simple name and passed through terminate.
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
 * Abstract Package Body <br> 包Body抽象类
 *
 */
public abstract class AbstractPackageBody extends AbstractOwnership implements IDefiner, IDelimiter, IComparable<AbstractPackageBody> {
    /**
     * Body source beginning at the object keyword. This class does not check that the text matches
     * objectName.
     */
    private String text;

    /**
     * schema constructor
     *
     * @param schema owning schema
     */
    public AbstractPackageBody(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // A single-element list is returned to satisfy the buildDefinition contract, which allows
        // several statements.
        sb.append("CREATE OR REPLACE ").append(this.getText());
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.PACKAGE_BODY, this.getSimpleObjectName(), this.terminate(sb)));
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        // "BODY" makes the statement drop only the body, which keeps it distinct from
        // AbstractPackage's drop statement.
        sb.append("DROP PACKAGE BODY ").append(this.getSchemaObjectName());
        return new DropObjectDefine(ObjectType.PACKAGE_BODY, this.getSimpleObjectName(), this.terminate(sb));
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
