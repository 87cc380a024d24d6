/*
 * Collects IBM i constraint catalog attributes shared by the concrete IBM i constraint types.
 * These cover deferral flags, system table and constraint schema names, the IASP number, state,
 * enabled and check-pending flags, constraint text and long comment. The constructor accepts only
 * an IBM i schema, which ties every subclass to that schema type. Every field is a plain property
 * with no validation. Flags are held as strings as they were set, and iaspNumber is an Integer, so
 * an unset value stays null.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Constraint;

public abstract class AbstractDb2IbmiConstraint extends AbstractDb2Constraint {

    public AbstractDb2IbmiConstraint(Db2IbmiSchema schema) {
        super(schema);
    }
    /**
     * DEFERRABLE ，约束条件可延期
     */
    private String deferrable;

    /**
     * INITIALLY_DEFERRED ，约束条件是否有初始延期
     */
    private String initiallyDeferred;

    /**
     * 系统表名称
     */
    private String systemTableName;

    /**
     * 系统表schema
     */
    private String systemTableSchema;

    /**
     * IASP编号
     */
    private Integer iaspNumber;

    /**
     * 检查条件状态
     */
    private String constraintState;

    /**
     * 执行检查
     */
    private String enabled;

    /**
     * 约束检查挂起
     */
    private String checkPending;

    /**
     * 检查子句
     */
    private String constraintText;

    /**
     * 长注释
     */
    private String longComment;

    /**
     * 系统约束schema
     */
    private String systemConstraintSchema;

    /**
     * deferrable and initiallyDeferred are independent strings; nothing here checks that they
     * agree with each other.
     */
    public String getDeferrable() {
        return deferrable;
    }

    public void setDeferrable(String deferrable) {
        this.deferrable = deferrable;
    }

    public String getInitiallyDeferred() {
        return initiallyDeferred;
    }

    public void setInitiallyDeferred(String initiallyDeferred) {
        this.initiallyDeferred = initiallyDeferred;
    }

    public String getSystemTableName() {
        return systemTableName;
    }

    public void setSystemTableName(String systemTableName) {
        this.systemTableName = systemTableName;
    }

    public String getSystemTableSchema() {
        return systemTableSchema;
    }

    public void setSystemTableSchema(String systemTableSchema) {
        this.systemTableSchema = systemTableSchema;
    }

    /**
     * Returns null when no IASP number was set, so a caller that unboxes the result to int gets a
     * NullPointerException.
     */
    public Integer getIaspNumber() {
        return iaspNumber;
    }

    public void setIaspNumber(Integer iaspNumber) {
        this.iaspNumber = iaspNumber;
    }

    public String getConstraintState() {
        return constraintState;
    }

    public void setConstraintState(String constraintState) {
        this.constraintState = constraintState;
    }

    /**
     * enabled and checkPending are strings rather than booleans, so callers must compare against
     * the exact flag text.
     */
    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getCheckPending() {
        return checkPending;
    }

    public void setCheckPending(String checkPending) {
        this.checkPending = checkPending;
    }

    /**
     * constraintText is a separate property from the check clause that subclasses render, and
     * setting one does not change the other.
     */
    public String getConstraintText() {
        return constraintText;
    }

    public void setConstraintText(String constraintText) {
        this.constraintText = constraintText;
    }

    public String getLongComment() {
        return longComment;
    }

    public void setLongComment(String longComment) {
        this.longComment = longComment;
    }

    public String getSystemConstraintSchema() {
        return systemConstraintSchema;
    }

    public void setSystemConstraintSchema(String systemConstraintSchema) {
        this.systemConstraintSchema = systemConstraintSchema;
    }

}
