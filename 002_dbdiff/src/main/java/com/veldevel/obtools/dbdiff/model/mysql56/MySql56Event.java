/*
 * Models a MySQL scheduled event and produces the statements to create it, or to replace an event
 * that differs. buildDefinition assembles CREATE EVENT from the schedule, completion, status,
 * comment and body fields, formatting dates through the timestamp helper. compareTo checks a fixed
 * set of those fields against the target event. On any difference it pairs the target's drop
 * grammar with this side's create definition, and if the create cannot be built, an unsupported
 * marker takes the place of the pair.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractEvent;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * MySQL scheduled event as information_schema.EVENTS describes it; the object name is the event name.
 */
public class MySql56Event extends AbstractEvent {
    private String eventBody;
    private String eventType;
    private String onCompletion;
    private String eventComment;
    private String intervalValue;
    private String intervalField;
    private String eventDefinition;
    private String databaseCollation;
    private String characterSetClient;
    private String collationConnection;
    private String status;
    private Integer originator;
    /**
     * Starts, ends and executeAt are java.util.Date values, and timestamp turns them into text
     * only at build time.
     */
    private Date starts;
    private Date ends;
    private Date executeAt;
    public MySql56Event(MySql56Schema schema) {
        super(schema);
    }

    /**
     * e.g. "CREATE EVENT `s`.`e` ON SCHEDULE EVERY 1 DAY STARTS '2024-01-01 00:00:00' ON COMPLETION
     * NOT PRESERVE ENABLE COMMENT 'c' DO DELETE FROM t;" or "... ON SCHEDULE AT '2024-01-01 00:00:00'
     * ..." for a one-time event
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE EVENT ").append(getSchemaObjectName()).append(" ON SCHEDULE");
        // Only an eventType of ONE TIME, in any letter case, takes the AT branch; any other value,
        // null included, is treated as recurring. A one-time event needs executeAt set, because
        // timestamp formats it directly.
        if ("ONE TIME".equalsIgnoreCase(getEventType())) {
            sb.append(" AT ").append(timestamp(getExecuteAt()));
        } else {
            String value = getIntervalValue();
            // A digits-only interval is written bare and anything else is quoted. For example, "5"
            // gives EVERY 5, while "1:30" gives EVERY '1:30', which is the quoted form MySQL's
            // compound interval units take.
            sb.append(" EVERY ").append(value != null && value.matches("\\d+") ? value : "'" + value + "'");
            sb.append(" ").append(getIntervalField());
            // STARTS and ENDS are optional, and each is written only when its date is set.
            if (getStarts() != null) {
                sb.append(" STARTS ").append(timestamp(getStarts()));
            }
            if (getEnds() != null) {
                sb.append(" ENDS ").append(timestamp(getEnds()));
            }
        }
        // ON COMPLETION takes the stored text as it is, e.g. NOT PRESERVE.
        if (StringUtils.isNotBlank(getOnCompletion())) {
            sb.append(" ON COMPLETION ").append(getOnCompletion());
        }
        // ENABLED becomes ENABLE and DISABLED becomes DISABLE, ignoring case. Any other non-blank
        // status becomes DISABLE ON SLAVE, and a blank status writes nothing.
        if ("ENABLED".equalsIgnoreCase(getStatus())) {
            sb.append(" ENABLE");
        } else if ("DISABLED".equalsIgnoreCase(getStatus())) {
            sb.append(" DISABLE");
        } else if (StringUtils.isNotBlank(getStatus())) {
            sb.append(" DISABLE ON SLAVE");
        }
        if (StringUtils.isNotBlank(getEventComment())) {
            sb.append(" COMMENT '").append(AbstractMySqlColumn.escapeLiteral(getEventComment())).append("'");
        }
        // The body comes from eventDefinition, not eventBody, and is appended unchanged after DO.
        sb.append(" DO ").append(getEventDefinition());
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.EVENT, getSimpleObjectName(), terminate(sb)));
    }

    /**
     * Creates a fresh SimpleDateFormat on each call, so no formatter state is shared between
     * threads. The date is rendered as yyyy-MM-dd HH:mm:ss on a 24-hour clock in the JVM's default
     * time zone, then wrapped in single quotes.
     */
    private static String timestamp(Date date) {
        return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "'";
    }

    /**
     * An event whose schedule, state, comment or body differs is dropped on the target and created
     * again from this side; equal events give an empty list.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractEvent other) {
        if (!(other instanceof MySql56Event)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        MySql56Event target = (MySql56Event) other;
        List<ObjectDefine> objectDefines = Lists.newArrayList();
        // Ten fields decide sameness. The character set, collation, originator and eventBody
        // values take no part, so a difference only there yields no statements. Objects.equals
        // treats two nulls as equal. Dates compare to the millisecond, so a difference finer than
        // the seconds that timestamp writes still counts.
        boolean same = Objects.equals(getEventDefinition(), target.getEventDefinition())
                && Objects.equals(getEventType(), target.getEventType())
                && Objects.equals(getExecuteAt(), target.getExecuteAt())
                && Objects.equals(getIntervalValue(), target.getIntervalValue())
                && Objects.equals(getIntervalField(), target.getIntervalField())
                && Objects.equals(getStarts(), target.getStarts()) && Objects.equals(getEnds(), target.getEnds())
                && Objects.equals(getOnCompletion(), target.getOnCompletion())
                && Objects.equals(getStatus(), target.getStatus())
                && Objects.equals(getEventComment(), target.getEventComment());
        if (!same) {
            // The drop grammar comes from the target event, because that is the copy being
            // replaced; the create comes from this side.
            DropObjectDefine drop = target.buildDropDefinition();
            try {
                objectDefines.add(new DropObjectDefine(ObjectType.EVENT, getSimpleObjectName(),
                        drop.getObjectGrammar(), buildDefinition()));
            } catch (UnsupportedGrammarException e) {
                // If this side cannot be rendered, an UnsupportedObjectDefine carrying the
                // exception message takes the place of the pair, so no drop is emitted without its
                // create.
                objectDefines.add(new UnsupportedObjectDefine(
                        ObjectType.EVENT, getSimpleObjectName(), e.getMessage()));
            }
        }
        return objectDefines;
    }

    @Override
    public String getQuotaCharacter() {
        return BACK_QUOTE_ESCAPE;
    }

    public String getEventBody() {
        return eventBody;
    }

    public void setEventBody(String eventBody) {
        this.eventBody = eventBody;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getOnCompletion() {
        return onCompletion;
    }

    public void setOnCompletion(String onCompletion) {
        this.onCompletion = onCompletion;
    }

    public String getEventComment() {
        return eventComment;
    }

    public void setEventComment(String eventComment) {
        this.eventComment = eventComment;
    }

    public String getIntervalValue() {
        return intervalValue;
    }

    public void setIntervalValue(String intervalValue) {
        this.intervalValue = intervalValue;
    }

    public String getIntervalField() {
        return intervalField;
    }

    public void setIntervalField(String intervalField) {
        this.intervalField = intervalField;
    }

    public String getEventDefinition() {
        return eventDefinition;
    }

    public void setEventDefinition(String eventDefinition) {
        this.eventDefinition = eventDefinition;
    }

    public String getDatabaseCollation() {
        return databaseCollation;
    }

    public void setDatabaseCollation(String databaseCollation) {
        this.databaseCollation = databaseCollation;
    }

    public String getCharacterSetClient() {
        return characterSetClient;
    }

    public void setCharacterSetClient(String characterSetClient) {
        this.characterSetClient = characterSetClient;
    }

    public String getCollationConnection() {
        return collationConnection;
    }

    public void setCollationConnection(String collationConnection) {
        this.collationConnection = collationConnection;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getOriginator() {
        return originator;
    }

    public void setOriginator(Integer originator) {
        this.originator = originator;
    }

    public Date getStarts() {
        return starts;
    }

    public void setStarts(Date starts) {
        this.starts = starts;
    }

    public Date getEnds() {
        return ends;
    }

    public void setEnds(Date ends) {
        this.ends = ends;
    }

    public Date getExecuteAt() {
        return executeAt;
    }

    public void setExecuteAt(Date executeAt) {
        this.executeAt = executeAt;
    }
}
