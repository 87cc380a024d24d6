/*
 * Models a stored procedure held as source text. It builds a create statement from that text and a
 * DROP PROCEDURE statement for the quoted, schema-qualified name. The fullText flag decides
 * whether the text already carries its own CREATE clause. needTerminated decides whether the
 * create statement goes through terminate, while the drop statement always does.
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
 * Abstract Procedure <br> 存储过程抽象类，包含所有存储过程需要的属性
 *
 */
public abstract class AbstractProcedure extends AbstractOwnership implements IDefiner,
        IDelimiter, IComparable<AbstractProcedure> {
    /**
     * True when text is a complete statement. buildDefinition then adds no CREATE OR REPLACE
     * prefix.
     */
    private boolean fullText;
    private String text;

    /**
     * schema constructor
     *
     * @param schema owning schema
     */
    public AbstractProcedure(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // If text already has CREATE but fullText is false, the output would repeat the keyword,
        // so this flag must match the text.
        if (!this.isFullText()) {
            sb.append("CREATE OR REPLACE ");
        }
        sb.append(this.getText());
        // When needTerminated() is false, the builder's content is returned as is, without a
        // terminator. Procedure bodies may already end with their own delimiter.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.PROCEDURE, this.getSimpleObjectName(), this.needTerminated() ? this.terminate(sb) : sb.toString()));
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        // The drop statement is always terminated, whatever needTerminated returns.
        sb.append("DROP PROCEDURE ").append(this.getSchemaObjectName());
        return new DropObjectDefine(ObjectType.PROCEDURE, this.getSimpleObjectName(), this.terminate(sb));
    }

    /**
     * fullText getter
     */
    public boolean isFullText() {
        return this.fullText;
    }

    /**
     * fullText setter
     */
    public void setFullText(boolean fullText) {
        this.fullText = fullText;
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
