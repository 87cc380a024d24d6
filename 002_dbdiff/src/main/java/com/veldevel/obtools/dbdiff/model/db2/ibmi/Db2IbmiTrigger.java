/*
 * Models one DB2 for IBM i trigger as a set of String attributes and turns it into a CREATE OR
 * REPLACE TRIGGER statement. The fields are filled through the setters after construction with the
 * owning Db2IbmiSchema. buildDefinition then reads eight of them, together with the naming,
 * quoting and terminating helpers from the parent classes, and returns the text in a single
 * CreateObjectDefine. compareTo only checks that the other trigger has the same concrete type.
 * Nothing is validated, so the values used reach the SQL as set, apart from trimming of the
 * condition and the action statement.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Trigger;

import java.util.List;

/**
 * Holds the attributes of one trigger. Only actionTiming, eventManipulation, eventObjectSchema,
 * eventObjectTable, actionOrientation, triggerMode, actionCondition and actionStatement are read
 * when building DDL. The rest, such as sqlPath, enabled, triggerText or the eventInsert,
 * eventUpdate and eventDelete values, are stored and returned by their accessors but not read by
 * any method in this class.
 */
public class Db2IbmiTrigger extends AbstractDb2Trigger {

    /**
     * DDL类型（INSERT、UPDATE、DELETE）
     */
    private String eventManipulation;
    /**
     * 模式名
     */
    private String eventObjectSchema;
    /**
     * 表名
     */
    private String eventObjectTable;
    /**
     * 触发顺序 - 1、2、3...
     */
    private String actionOrder;
    /**
     * WHEN子句 - 包含 IS DISTINCT FROM、IS NOT NULL、EXISTS SELECT
     */
    private String actionCondition;
    /**
     * 触发器动作语句，如 BEGIN ... END 块或存储过程调用
     */
    private String actionStatement;
    /**
     * 触发器行语句 - ROW、STATEMENT
     */
    private String actionOrientation;
    /**
     * 生效时间 - AFTER、BEFORE
     */
    private String actionTiming;
    /**
     * 触发器类型 - FIELDPROC、ROW、STATEMENT
     */
    private String triggerMode;
    /**
     * 未使用
     */
    private String actionReferenceOldRow;
    /**
     * 未使用
     */
    private String actionReferenceNewRow;
    /**
     * 未使用
     */
    private String actionReferenceOldTable;
    /**
     * 未使用
     */
    private String actionReferenceNewTable;
    /**
     * SQL路径
     */
    private String sqlPath;
    /**
     * 创建时间
     */
    private String created;
    /**
     * 触发器程序名
     */
    private String triggerProgramName;
    /**
     * 触发器程序归属的库
     */
    private String triggerProgramLibrary;
    /**
     * 状态，有效、无效、挂起
     */
    private String operative;
    /**
     * 启用触发器-是否生效
     */
    private String enabled;
    /**
     * 线程安全-是否线程安全
     */
    private String threadsafe;
    /**
     * 多线程作业操作
     */
    private String multithreadedJobAction;
    /**
     * 是否允许重复的更改
     */
    private String allowRepeatedChange;
    /**
     * 更新行状态类型-是 A（任意列）， C（变更的列），S（选定的列）
     */
    private String triggerUpdateCondition;
    /**
     * 触发器定义者
     */
    private String triggerDefiner;
    /**
     * 触发器主体
     */
    private String triggerText;
    /**
     * 长注释
     */
    private String longComment;
    /**
     * 舍入方式 - 用于浮点值的四舍五入 - 银行家，四舍五入
     */
    private String roundingMode;
    /**
     * 触发器的系统模式名
     */
    private String systemTriggerSchema;
    /**
     * SYSTRIGGERS中的EVENT_OBJECT_SCHEMA字段
     */
    private String systemEventObjectSchema;
    /**
     * SYSTRIGGERS中的EVENT_OBJECT_TABLE字段
     */
    private String systemEventObjectTable;
    /**
     * SYSTRIGGERS中的EVENT_UPDATE字段
     */
    private String eventUpdate;
    /**
     * SYSTRIGGERS中的EVENT_INSERT字段
     */
    private String eventInsert;
    /**
     * SYSTRIGGERS中的EVENT_DELETE字段
     */
    private String eventDelete;

    /**
     * All fields start out null. At least actionStatement must be set before buildDefinition runs,
     * because it is trimmed without a null check.
     */
    public Db2IbmiTrigger(Db2IbmiSchema schemaInfo) {
        super(schemaInfo);
    }

    /**
     * Builds one CREATE OR REPLACE TRIGGER statement from timing, event, target table,
     * orientation, mode, WHEN condition and action statement. The actionOrder field is not
     * written. Example: AFTER, INSERT, ROW and mode DB2SQL give the name line, then "AFTER INSERT
     * ON <schema>.<table> FOR EACH ROW MODE DB2SQL", then the trimmed action statement.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder str = new StringBuilder();
        // The trigger's own name comes from getSchemaObjectName unchanged, while the target schema
        // and table below are each passed through wrap; a newline separates the name line from the
        // event clause.
        str.append("CREATE OR REPLACE TRIGGER ").append(getSchemaObjectName()).append("\n");
        // Timing and event are appended verbatim with one space between them; a null value would
        // be written as the text null by StringBuilder.append.
        str.append(getActionTiming()).append(" ").append(getEventManipulation());
        str.append(" ON ").append(wrap(getEventObjectSchema())).append(".").append(wrap(getEventObjectTable()));
        String actionOrientation = getActionOrientation();
        // The comparison is exact and case-sensitive: only ROW or STATEMENT add a FOR EACH clause,
        // and any other value, including null or lowercase row, adds nothing.
        if ("ROW".equals(actionOrientation)) {
            str.append(" FOR EACH ROW");
        } else if ("STATEMENT".equals(actionOrientation)) {
            str.append(" FOR EACH STATEMENT");
        }
        String triggerMode = getTriggerMode();

        // When the mode is blank as judged by StringUtils.isNotBlank, no MODE clause is written;
        // otherwise the mode follows as set, for example MODE DB2SQL.
        if (StringUtils.isNotBlank(triggerMode)) {
            str.append(" MODE ").append(triggerMode);
        }
        String actionCondition = getActionCondition();
        // The condition goes on its own line inside parentheses added here, so a stored value
        // should not carry its own WHEN keyword; for example " x > 0 " becomes WHEN (x > 0).
        if (StringUtils.isNotBlank(actionCondition)) {
            str.append("\nWHEN (").append(actionCondition.trim()).append(")");
        }
        // The action statement is always appended last on a new line; trim removes only leading
        // and trailing whitespace, and a null statement raises NullPointerException here.
        str.append("\n").append(getActionStatement().trim());
        // The whole text passes through terminate before it is wrapped; the result is a
        // one-element list tagged TRIGGER and named by getSimpleObjectName.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TRIGGER, getSimpleObjectName(), terminate(str)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTrigger raw) {
        // Any argument that is not a Db2IbmiTrigger raises UnmatchedObjectTypeException before
        // anything else is done; this includes null, because instanceof is false for null.
        if (!(raw instanceof Db2IbmiTrigger)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // A matching trigger returns null rather than a list, so callers must check for null
        // before iterating.
        return null;
    }

    public String getEventManipulation() {
        return eventManipulation;
    }

    /**
     * Written verbatim between the timing and the ON keyword, so a value such as INSERT OR UPDATE
     * appears exactly as stored.
     */
    public void setEventManipulation(String eventManipulation) {
        this.eventManipulation = eventManipulation;
    }

    public String getEventObjectSchema() {
        return eventObjectSchema;
    }

    public void setEventObjectSchema(String eventObjectSchema) {
        this.eventObjectSchema = eventObjectSchema;
    }

    public String getEventObjectTable() {
        return eventObjectTable;
    }

    /**
     * Together with the event schema this names the table in the ON clause; each part is passed
     * separately through wrap and the two are joined with a dot.
     */
    public void setEventObjectTable(String eventObjectTable) {
        this.eventObjectTable = eventObjectTable;
    }

    public String getActionOrder() {
        return actionOrder;
    }

    public void setActionOrder(String actionOrder) {
        this.actionOrder = actionOrder;
    }

    public String getActionCondition() {
        return actionCondition;
    }

    /**
     * Store the bare condition; buildDefinition adds the WHEN keyword and the parentheses and
     * trims surrounding whitespace.
     */
    public void setActionCondition(String actionCondition) {
        this.actionCondition = actionCondition;
    }

    public String getActionStatement() {
        return actionStatement;
    }

    /**
     * Must be non-null before buildDefinition runs; it forms the trigger body, written after the
     * optional WHEN line.
     */
    public void setActionStatement(String actionStatement) {
        this.actionStatement = actionStatement;
    }

    public String getActionOrientation() {
        return actionOrientation;
    }

    /**
     * buildDefinition matches this value exactly, so only uppercase ROW or STATEMENT produce a FOR
     * EACH clause.
     */
    public void setActionOrientation(String actionOrientation) {
        this.actionOrientation = actionOrientation;
    }

    public String getActionTiming() {
        return actionTiming;
    }

    public void setActionTiming(String actionTiming) {
        this.actionTiming = actionTiming;
    }

    public String getTriggerMode() {
        return triggerMode;
    }

    /**
     * The mode text is written verbatim after MODE when it is not blank.
     */
    public void setTriggerMode(String triggerMode) {
        this.triggerMode = triggerMode;
    }

    public String getActionReferenceOldRow() {
        return actionReferenceOldRow;
    }

    public void setActionReferenceOldRow(String actionReferenceOldRow) {
        this.actionReferenceOldRow = actionReferenceOldRow;
    }

    public String getActionReferenceNewRow() {
        return actionReferenceNewRow;
    }

    public void setActionReferenceNewRow(String actionReferenceNewRow) {
        this.actionReferenceNewRow = actionReferenceNewRow;
    }

    public String getActionReferenceOldTable() {
        return actionReferenceOldTable;
    }

    public void setActionReferenceOldTable(String actionReferenceOldTable) {
        this.actionReferenceOldTable = actionReferenceOldTable;
    }

    public String getActionReferenceNewTable() {
        return actionReferenceNewTable;
    }

    public void setActionReferenceNewTable(String actionReferenceNewTable) {
        this.actionReferenceNewTable = actionReferenceNewTable;
    }

    public String getSqlPath() {
        return sqlPath;
    }

    public void setSqlPath(String sqlPath) {
        this.sqlPath = sqlPath;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getTriggerProgramName() {
        return triggerProgramName;
    }

    public void setTriggerProgramName(String triggerProgramName) {
        this.triggerProgramName = triggerProgramName;
    }

    public String getTriggerProgramLibrary() {
        return triggerProgramLibrary;
    }

    public void setTriggerProgramLibrary(String triggerProgramLibrary) {
        this.triggerProgramLibrary = triggerProgramLibrary;
    }

    public String getOperative() {
        return operative;
    }

    public void setOperative(String operative) {
        this.operative = operative;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getThreadsafe() {
        return threadsafe;
    }

    public void setThreadsafe(String threadsafe) {
        this.threadsafe = threadsafe;
    }

    public String getMultithreadedJobAction() {
        return multithreadedJobAction;
    }

    public void setMultithreadedJobAction(String multithreadedJobAction) {
        this.multithreadedJobAction = multithreadedJobAction;
    }

    public String getAllowRepeatedChange() {
        return allowRepeatedChange;
    }

    public void setAllowRepeatedChange(String allowRepeatedChange) {
        this.allowRepeatedChange = allowRepeatedChange;
    }

    public String getTriggerUpdateCondition() {
        return triggerUpdateCondition;
    }

    public void setTriggerUpdateCondition(String triggerUpdateCondition) {
        this.triggerUpdateCondition = triggerUpdateCondition;
    }

    public String getTriggerDefiner() {
        return triggerDefiner;
    }

    public void setTriggerDefiner(String triggerDefiner) {
        this.triggerDefiner = triggerDefiner;
    }

    public String getTriggerText() {
        return triggerText;
    }

    public void setTriggerText(String triggerText) {
        this.triggerText = triggerText;
    }

    public String getLongComment() {
        return longComment;
    }

    public void setLongComment(String longComment) {
        this.longComment = longComment;
    }

    public String getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(String roundingMode) {
        this.roundingMode = roundingMode;
    }

    public String getSystemTriggerSchema() {
        return systemTriggerSchema;
    }

    public void setSystemTriggerSchema(String systemTriggerSchema) {
        this.systemTriggerSchema = systemTriggerSchema;
    }

    public String getSystemEventObjectSchema() {
        return systemEventObjectSchema;
    }

    public void setSystemEventObjectSchema(String systemEventObjectSchema) {
        this.systemEventObjectSchema = systemEventObjectSchema;
    }

    public String getSystemEventObjectTable() {
        return systemEventObjectTable;
    }

    public void setSystemEventObjectTable(String systemEventObjectTable) {
        this.systemEventObjectTable = systemEventObjectTable;
    }

    public String getEventUpdate() {
        return eventUpdate;
    }

    public void setEventUpdate(String eventUpdate) {
        this.eventUpdate = eventUpdate;
    }

    public String getEventInsert() {
        return eventInsert;
    }

    public void setEventInsert(String eventInsert) {
        this.eventInsert = eventInsert;
    }

    public String getEventDelete() {
        return eventDelete;
    }

    public void setEventDelete(String eventDelete) {
        this.eventDelete = eventDelete;
    }
}
