/*
 * Base model of a view: it holds the source text, a read-only value and a fullText flag, and
 * builds DROP VIEW. The view name for definitions is formatted the same way AbstractTable formats
 * table names, with the table case function. getText rewrites quoted references to the original
 * schema name into the current schema name, so a view read from one schema can be emitted for
 * another.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;
import com.veldevel.obtools.dbdiff.utils.TextUtils;

public abstract class AbstractView extends AbstractOwnership implements IDefiner, IComparable<AbstractView> {

    private String text;
    private String readOnly;
    /**
     * 是否支持直接使用{@link AbstractView#text}
     */
    private boolean fullText;

    public AbstractView(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP VIEW ").append(getSchemaObjectName());
        return new DropObjectDefine(ObjectType.VIEW, getSimpleObjectName(), terminate(sb));
    }

    /**
     * Calls TextUtils.replace with the original schema name wrapped in the quote character as the
     * target and the wrapped current name as the replacement. An unquoted reference to the
     * original schema does not contain that target string.
     */
    public String getText() {
        return TextUtils.replace(text, getQuotaCharacter() + getOriginSchemaName() + getQuotaCharacter(), getQuotaCharacter() + getSchemaName() + getQuotaCharacter());
    }

    /**
     * Same steps as the table version: an optional wrapped schema part from
     * getDefinitionSchemaName, a dot, then the name cased by the table case function and wrapped.
     */
    @Override
    public String getDefinitionSchemaObjectName() {
        StringBuilder sb = new StringBuilder();
        if (getGlobal().withSchema()) {
            sb.append(wrapAndEscape(getDefinitionSchemaName())).append(".");
        }
        String table = getGlobal().getTableCase().apply(getObjectName());
        return sb.append(wrapAndEscape(table)).toString();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(String readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isFullText() {
        return fullText;
    }

    public void setFullText(boolean fullText) {
        this.fullText = fullText;
    }

}
