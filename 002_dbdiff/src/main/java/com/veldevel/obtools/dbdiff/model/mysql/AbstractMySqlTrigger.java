/*
 * Models a MySQL trigger from its catalog attributes and renders it as one CREATE TRIGGER
 * statement. buildDefinition joins the trigger name, timing, event, target table and body, then
 * wraps the text in a single CreateObjectDefine. The setters must fill timing, event, table and
 * body before the build, because each of these is appended as it stands.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;

import java.util.List;

/**
 * MySQL trigger as information_schema.TRIGGERS describes it; the object name is the trigger name.
 */
public abstract class AbstractMySqlTrigger extends AbstractTrigger {
    private String actionTiming;
    private String eventManipulation;
    private String eventObjectSchema;
    private String eventObjectTable;
    private String actionStatement;
    public AbstractMySqlTrigger(AbstractSchema schema) {
        super(schema);
    }

    /**
     * CREATE TRIGGER name timing event ON table FOR EACH ROW statement, e.g. {@code CREATE TRIGGER
     * `t_bi` BEFORE INSERT ON `s`.`t` FOR EACH ROW SET NEW.a = 1;}
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The trigger's own name comes from getSchemaObjectName, while the table name is wrapped
        // separately below.
        sb.append("CREATE TRIGGER ").append(getSchemaObjectName());
        // Timing and event are written verbatim, so values such as BEFORE and INSERT go straight
        // into the statement.
        sb.append(" ").append(getActionTiming()).append(" ").append(getEventManipulation());
        sb.append(" ON ");
        // a trigger's table is always in the trigger's own schema
        if (getGlobal().withSchema()) {
            // The schema prefix is added only when getGlobal().withSchema() is true. Otherwise the
            // table name stands alone, e.g. ON `t`.
            sb.append(wrapAndEscape(getSchemaName())).append(".");
        }
        sb.append(wrapAndEscape(getEventObjectTable()));
        // The action statement is appended unchanged, so the body reaches the output exactly as it
        // was loaded.
        sb.append(" FOR EACH ROW ").append(getActionStatement());
        // The returned list holds exactly one create entry, keyed by the simple trigger name.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TRIGGER, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public String getQuotaCharacter() {
        return BACK_QUOTE_ESCAPE;
    }

    public String getActionTiming() {
        return actionTiming;
    }

    public void setActionTiming(String actionTiming) {
        this.actionTiming = actionTiming;
    }

    public String getEventManipulation() {
        return eventManipulation;
    }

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

    public void setEventObjectTable(String eventObjectTable) {
        this.eventObjectTable = eventObjectTable;
    }

    public String getActionStatement() {
        return actionStatement;
    }

    public void setActionStatement(String actionStatement) {
        this.actionStatement = actionStatement;
    }
}
