/*
 * Holds the catalog attributes of one DB2 LUW trigger as strings and emits its definition by
 * passing the stored trigger text through unchanged. buildDefinition wraps the inherited getText()
 * in a single TRIGGER CreateObjectDefine named by getSimpleObjectName(); none of the fields
 * declared in this class feed into it. compareTo only checks that the other object is a
 * Db2LuwTrigger. The remaining members are plain accessors that store and return values without
 * conversion or checks.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Trigger;

import java.util.List;

/**
 * DB2 LUW触发器对象模型
 *
 */
public class Db2LuwTrigger extends AbstractDb2Trigger {
    /**
     * Every attribute, including flags, timestamps and option lists, is kept as a raw String
     * exactly as set; no field is parsed, defaulted or cross-checked here.
     */
    private String owner;           // 此触发器的所有者名称
    private String ownerType;       // 此触发器的所有者类型（"R"表示角色，"U"表示用户）
    private String tabSchema;       // 触发器定义的表或视图的架构名（如果包含INSTEAD OF触发器的视图基于父视图，则为父视图的基表的架构）
    private String tabName;         // 触发器定义的表或视图的名称（如果包含INSTEAD OF触发器的视图基于父视图，则为父视图的基表的名称）
    private String trigTime;        // 指示触发时间
    private String trigEvent;       // 指示触发事件
    /**
     * The three per-event flags are stored separately from trigEvent, and nothing in this class
     * checks that they agree with it.
     */
    private String eventUpdate;     // 指示触发事件是否包含UPDATE事件
    private String eventDelete;     // 指示触发事件是否包含DELETE事件
    private String eventInsert;     // 指示触发事件是否包含INSERT事件
    private String granularity;     // 触发器颗粒度（'S'表示语句级别，'R'表示行级别）
    private String valid;           // 指示该触发器的有效性
    private String createTime;      // 创建对象时的时间戳
    private String qualifier;       // 此触发器主体中未指定架构名称的函数的隐式限定符，默认为触发器的所有者
    private String funcPath;        // 此触发器主体中未指定架构名称的函数和未指定架构名称的变量的隐式函数路径
    private String lastRegenTime;   // 触发器上次重新生成的时间戳
    private String collationSchema; // 此触发器的排序顺序所驻留的架构名称
    private String collationName;   // 此触发器的排序顺序名称
    private String collationSchemaOrderBy;  // 此触发器的ORDER BY子句的排序顺序所驻留的架构名称
    private String collationNameOrderBy;    // 此触发器的ORDER BY子句的排序顺序的名称
    private String definer;         // 触发器的定义者
    private String secure;          // 指示对象是否安全
    private String alterTime;       // 指示创建该对象后已对该对象进行修改的最新时间
    private String debugMode;       // 调试模式
    private String enabled;         // 指示触发器是否启用
    /**
     * Stored and returned as set; it has no other use in this class.
     */
    private String libId;
    private String preCompileOptions;   // 预编译选项
    private String compileOptions;  // 编译选项
    private String envStringUnits;  // 字符串单位
    private String remarks;         // 用户提供的注释

    /**
     * The schema is only handed to the superclass constructor; this class keeps no reference of
     * its own.
     */
    public Db2LuwTrigger(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TRIGGER, getSimpleObjectName(), getText()));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTrigger other) {
        if (!(other instanceof Db2LuwTrigger)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    /**
     * Setting any of these attributes leaves buildDefinition's output unchanged, because that
     * method reads only the inherited text and name.
     */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getTabSchema() {
        return tabSchema;
    }

    public void setTabSchema(String tabSchema) {
        this.tabSchema = tabSchema;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTrigTime() {
        return trigTime;
    }

    public void setTrigTime(String trigTime) {
        this.trigTime = trigTime;
    }

    public String getTrigEvent() {
        return trigEvent;
    }

    public void setTrigEvent(String trigEvent) {
        this.trigEvent = trigEvent;
    }

    public String getEventUpdate() {
        return eventUpdate;
    }

    public void setEventUpdate(String eventUpdate) {
        this.eventUpdate = eventUpdate;
    }

    public String getEventDelete() {
        return eventDelete;
    }

    public void setEventDelete(String eventDelete) {
        this.eventDelete = eventDelete;
    }

    public String getEventInsert() {
        return eventInsert;
    }

    public void setEventInsert(String eventInsert) {
        this.eventInsert = eventInsert;
    }

    public String getGranularity() {
        return granularity;
    }

    public void setGranularity(String granularity) {
        this.granularity = granularity;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public String getFuncPath() {
        return funcPath;
    }

    public void setFuncPath(String funcPath) {
        this.funcPath = funcPath;
    }

    public String getLastRegenTime() {
        return lastRegenTime;
    }

    public void setLastRegenTime(String lastRegenTime) {
        this.lastRegenTime = lastRegenTime;
    }

    public String getCollationSchema() {
        return collationSchema;
    }

    public void setCollationSchema(String collationSchema) {
        this.collationSchema = collationSchema;
    }

    public String getCollationName() {
        return collationName;
    }

    public void setCollationName(String collationName) {
        this.collationName = collationName;
    }

    public String getCollationSchemaOrderBy() {
        return collationSchemaOrderBy;
    }

    public void setCollationSchemaOrderBy(String collationSchemaOrderBy) {
        this.collationSchemaOrderBy = collationSchemaOrderBy;
    }

    public String getCollationNameOrderBy() {
        return collationNameOrderBy;
    }

    public void setCollationNameOrderBy(String collationNameOrderBy) {
        this.collationNameOrderBy = collationNameOrderBy;
    }

    public String getDefiner() {
        return definer;
    }

    public void setDefiner(String definer) {
        this.definer = definer;
    }

    public String getSecure() {
        return secure;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public String getAlterTime() {
        return alterTime;
    }

    public void setAlterTime(String alterTime) {
        this.alterTime = alterTime;
    }

    public String getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(String debugMode) {
        this.debugMode = debugMode;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getLibId() {
        return libId;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }

    public String getPreCompileOptions() {
        return preCompileOptions;
    }

    public void setPreCompileOptions(String preCompileOptions) {
        this.preCompileOptions = preCompileOptions;
    }

    public String getCompileOptions() {
        return compileOptions;
    }

    public void setCompileOptions(String compileOptions) {
        this.compileOptions = compileOptions;
    }

    public String getEnvStringUnits() {
        return envStringUnits;
    }

    public void setEnvStringUnits(String envStringUnits) {
        this.envStringUnits = envStringUnits;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
