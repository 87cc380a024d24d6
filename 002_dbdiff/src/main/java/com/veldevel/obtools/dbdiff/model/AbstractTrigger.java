/*
 * Models a trigger whose definition is its stored source text. buildDefinition turns that text
 * into one CREATE statement and buildDropDefinition produces DROP TRIGGER. Both are tagged with
 * ObjectType.TRIGGER and the simple object name. The status value is stored but is not written
 * into either statement.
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

public abstract class AbstractTrigger extends AbstractOwnership implements IDefiner, IDelimiter, IComparable<AbstractTrigger> {
    /**
     * text是否全部<br/>
     * true：text 为完整的 trigger 语句，不再追加 CREATE OR REPLACE
     */
    private boolean fullText;
    /**
     * trigger text
     */
    private String text;
    /**
     * trigger status<br/>
     * e.g. enable disable
     */
    private String status;

    public AbstractTrigger(AbstractSchema schema) {
        super(schema);
    }

    /**
     * Returns a one-element list. When fullText is false, text such as "TRIGGER t BEFORE INSERT
     * ..." becomes "CREATE OR REPLACE TRIGGER t BEFORE INSERT ...". When it is true, the text is
     * used unchanged. In both cases the result passes through terminate.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        if (isFullText() == false) {
            sb.append("CREATE OR REPLACE ");
        }
        sb.append(getText());
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TRIGGER, getSimpleObjectName(), terminate(sb)));
    }

    /**
     * The statement names the trigger with getSchemaObjectName, while the result tag uses the
     * simple name.
     */
    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TRIGGER ").append(getSchemaObjectName());
        return new DropObjectDefine(ObjectType.TRIGGER, getSimpleObjectName(), terminate(sb));
    }

    public boolean isFullText() {
        return fullText;
    }

    /**
     * Read on each buildDefinition call, so it must be set before definitions are built.
     */
    public void setFullText(boolean fullText) {
        this.fullText = fullText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
