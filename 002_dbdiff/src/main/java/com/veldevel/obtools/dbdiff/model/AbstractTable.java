/*
 * Base model of a table: it carries a table type, a comment and an extra value, builds a DROP
 * TABLE statement, and formats the table name used in generated definitions. Global settings
 * decide whether that name has a schema prefix and how its case is changed.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;
import com.veldevel.obtools.dbdiff.resolver.DdlMetaResolveAble;

public abstract class AbstractTable extends AbstractOwnership
        implements IDefiner, IComparable<AbstractTable>, DdlMetaResolveAble {
    /**
     * 表类型
     */
    private String tableType;

    /**
     * 表备注信息
     */
    private String tableComment;
    /**
     * 额外信息
     */
    private String extra;

    public AbstractTable(AbstractSchema schema) {
        super(schema);
    }

    /**
     * The statement uses getSchemaObjectName and is unaffected by the Global case and withSchema
     * settings that getDefinitionSchemaObjectName applies.
     */
    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ").append(getSchemaObjectName());
        return new DropObjectDefine(ObjectType.TABLE, getSimpleObjectName(), terminate(sb));
    }

    /**
     * Each part goes through wrapAndEscape on its own and the parts are joined by a dot. For
     * example, with withSchema true, schema s and table t, the result is the wrapped cased s, a
     * dot, then the wrapped cased t. With withSchema false it is the wrapped cased t alone.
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

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getTableComment() {
        return tableComment;
    }

    public void setTableComment(String tableComment) {
        this.tableComment = tableComment;
    }

    /**
     * Only a setter exists for extra here; this class never reads it.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }
}
