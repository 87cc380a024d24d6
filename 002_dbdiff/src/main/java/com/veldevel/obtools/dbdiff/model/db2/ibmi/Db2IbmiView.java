/*
 * Models one DB2 for IBM i view and renders it as a CREATE OR REPLACE VIEW statement whose body is
 * the stored view text. The extra catalog attributes held here are set and read through accessors
 * but are not used by buildDefinition. compareTo only checks that the other view has the same
 * concrete type.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2View;

import java.util.List;

public class Db2IbmiView extends AbstractDb2View {

    /**
     * 视图是否支持UPDATE
     */
    private String isUpdatable;
    /**
     * 系统视图名
     */
    private String systemViewName;
    /**
     * 系统视图模式
     */
    private String systemViewSchema;
    /**
     * 视图是否支持INSERT
     */
    private String isInsertableInto;
    /**
     * ASP number(该表或视图的iASP域)
     */
    private String iaspNumber;
    /**
     * 是否可删除
     */
    private String isDeletable;
    /**
     * 舍入方式
     */
    private String roundingMode;

    public Db2IbmiView(Db2IbmiSchema schemaInfo) {
        super(schemaInfo);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {

        StringBuilder str = new StringBuilder();
        str.append("CREATE OR REPLACE");
        str.append(" VIEW ").append(getDefinitionSchemaObjectName());
        // The query text from getText is appended verbatim after AS, so it must already be a
        // complete query; no parentheses or trimming are applied.
        str.append(" AS ").append(getText());
        String checkOption = getCheckOption();
        // Only the exact value N skips the check clause. Any other value, null included, is looked
        // up through safetyMapping in getCheckOptionMapping, and the mapped text is appended right
        // after the query with no separator added here.
        if (!"N".equals(checkOption)) {
            str.append(safetyMapping(getCheckOptionMapping(), checkOption));
        }
        // The text passes through terminate and becomes a single VIEW definition named by
        // getSimpleObjectName.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.VIEW, getSimpleObjectName(), terminate(str)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView raw) {
        // Rejects any argument that is not a Db2IbmiView, null included; a matching view returns
        // null instead of a list.
        if (!(raw instanceof Db2IbmiView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getIsUpdatable() {
        return isUpdatable;
    }

    public void setIsUpdatable(String isUpdatable) {
        this.isUpdatable = isUpdatable;
    }

    public String getSystemViewName() {
        return systemViewName;
    }

    public void setSystemViewName(String systemViewName) {
        this.systemViewName = systemViewName;
    }

    public String getSystemViewSchema() {
        return systemViewSchema;
    }

    public void setSystemViewSchema(String systemViewSchema) {
        this.systemViewSchema = systemViewSchema;
    }

    public String getIsInsertableInto() {
        return isInsertableInto;
    }

    public void setIsInsertableInto(String isInsertableInto) {
        this.isInsertableInto = isInsertableInto;
    }

    public String getIaspNumber() {
        return iaspNumber;
    }

    public void setIaspNumber(String iaspNumber) {
        this.iaspNumber = iaspNumber;
    }

    public String getIsDeletable() {
        return isDeletable;
    }

    public void setIsDeletable(String isDeletable) {
        this.isDeletable = isDeletable;
    }

    public String getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(String roundingMode) {
        this.roundingMode = roundingMode;
    }
}
