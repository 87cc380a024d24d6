/*
 * Holds one z/OS Db2 trigger's catalog attributes and emits its stored CREATE text followed by a
 * nested COMMENT ON TRIGGER statement built from remarks. buildDefinition returns one TRIGGER
 * define whose sub-define list carries the comment. compareTo only checks the other object's class
 * and returns null.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Trigger;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTrigger;

import java.sql.Timestamp;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class Db2ZosTrigger extends AbstractDb2Trigger {

    @Getter
    @Setter
    private Integer dbId;

    @Getter
    @Setter
    private Integer obId;

    @Getter
    @Setter
    private String owner;

    @Getter
    @Setter
    private String createdBy;

    /**
     * 选取自SYSTRIGGERS.tbname
     */
    @Getter
    @Setter
    private String tbName;

    @Getter
    @Setter
    private String tbOwner;

    /**
     * B表示触发器前，A表示触发器后，如果值为R，则为替代触发器，也称为INSTEAD OF触发器(TRIGTIME)
     */
    @Getter
    @Setter
    private String trigTime;

    @Getter
    @Setter
    private String trigEvent;

    /**
     * S:STATEMENT  R:ROW
     */
    @Getter
    @Setter
    private String granularity;

    @Getter
    @Setter
    private Timestamp createDts;

    @Getter
    @Setter
    private String ibmreqd;

    /**
     * 用户提供的触发器注释
     */
    @Getter
    @Setter
    private String remarks;

    @Deprecated
    @Getter
    @Setter
    private String trigName;

    @Getter
    @Setter
    private String ownerType;

    @Getter
    @Setter
    private Integer envId;

    @Getter
    @Setter
    private String relCreated;

    @Getter
    @Setter
    private String secure;

    @Getter
    @Setter
    private Timestamp altereDts;

    @Getter
    @Setter
    private String rowId;

    /**
     * The MapField annotation ties this field to the text field of ObOracle22xTrigger.
     * buildDefinition uses its value as the whole trigger body.
     */
    @Getter
    @Setter
    @MapField(targetClass = ObOracle22xTrigger.class, targetField = "text")
    private String statement;

    /**
     * Creates a trigger belonging to the given schema.
     *
     * @param schema Schema
     */
    public Db2ZosTrigger(AbstractSchema schema) {
        super(schema);
    }

    /**
     * @return List<ObjectDefine>
     * @throws UnsupportedGrammarException 不支持的DDL语法
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The stored statement is used verbatim, so the definition holds only the text loaded into
        // this field.
        sb.append(getStatement());

        // getSchemaObjectName names the comment target and the comment define, while the trigger
        // define itself is named with getSimpleObjectName.
        String objectName = getSchemaObjectName();
        // The comment definition is built even when remarks is null, and then the literal is empty.
        // Example: remarks it's becomes 'it''s'.
        String remarks = getRemarks();
        // single quotes inside the literal are doubled
        String comment = String.format("COMMENT ON TRIGGER %s IS '%s'", objectName,
                remarks == null ? "" : remarks.replace("'", "''"));
        // The comment define has type COMMENT and is never returned on its own, only nested inside
        // the trigger define.
        ObjectDefine commentDefine = new CreateObjectDefine(ObjectType.COMMENT, objectName, comment);
        List<ObjectDefine> subDefines = Lists.newArrayList(commentDefine);
        // Only the trigger body goes through terminate. The comment text is passed as written, as
        // the single sub-define.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TRIGGER, getSimpleObjectName(), terminate(sb), subDefines));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTrigger other) {
        // A trigger of another class raises UnmatchedObjectTypeException. A matching one yields
        // null, so no trigger-level differences are produced.
        if (!(other instanceof Db2ZosTrigger)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}
