/*
 * Holds a function's source text and turns it into create and drop statements. buildDefinition
 * prefixes "CREATE OR REPLACE " unless fullText says the text already carries its own definition
 * header, then terminates the statement and returns a single FUNCTION CreateObjectDefine.
 * buildDropDefinition emits DROP FUNCTION with the schema-qualified name. Both results are keyed
 * by the simple object name.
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
 * 函数对象
 */
public abstract class AbstractFunction extends AbstractOwnership implements IDefiner, IDelimiter, IComparable<AbstractFunction> {

    /**
     * 是否为全文本（包含定义语句）
     */
    private boolean fullText;
    /**
     * 文本内容
     */
    private String text;

    public AbstractFunction(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // Example: text "FUNCTION F1 RETURN NUMBER IS ..." with fullText false becomes "CREATE OR
        // REPLACE FUNCTION F1 RETURN NUMBER IS ..."; with fullText true, the text is used as it
        // stands.
        if (!isFullText()) {
            sb.append("CREATE OR REPLACE ");
        }
        sb.append(getText());
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.FUNCTION, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP FUNCTION ").append(getSchemaObjectName());
        return new DropObjectDefine(ObjectType.FUNCTION, getSimpleObjectName(), terminate(sb));
    }

    public boolean isFullText() {
        return fullText;
    }

    public void setFullText(boolean fullText) {
        this.fullText = fullText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
