package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IGrammar;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A table constraint (primary, unique, foreign key or check). The object name is the owning table.
 */
public abstract class AbstractConstraint extends AbstractOwnership implements IGrammar, IComparable<AbstractConstraint> {
    /**
     * Referential delete rule, by name or by one-letter dictionary code, to its clause.
     */
    public static final Map<String, String> DELETE_RULE_MAPPING = ruleMapping(" ON DELETE");
    public static final Map<String, String> UPDATE_RULE_MAPPING = ruleMapping(" ON UPDATE");

    private final List<KeyColumn> constraintColumns = new ArrayList<>();
    private final List<KeyColumn> foreignColumns = new ArrayList<>();
    private final List<KeyColumn> referencedColumns = new ArrayList<>();
    private String constraintSchema;
    private String constraintName;
    private String constraintType;
    private String refTableOwner;
    private String refTableName;
    private String deleteRule;
    private String updateRule;

    public AbstractConstraint(AbstractSchema schema) {
        super(schema);
    }

    private static Map<String, String> ruleMapping(String prefix) {
        Map<String, String> map = new HashMap<>();
        map.put("CASCADE", prefix + " CASCADE");
        map.put("SET NULL", prefix + " SET NULL");
        map.put("SET DEFAULT", prefix + " SET DEFAULT");
        map.put("RESTRICT", prefix + " RESTRICT");
        map.put("NO ACTION", prefix + " NO ACTION");
        map.put("C", prefix + " CASCADE");
        map.put("N", prefix + " SET NULL");
        map.put("R", prefix + " RESTRICT");
        map.put("A", prefix + " NO ACTION");
        return Collections.unmodifiableMap(map);
    }

    /**
     * @return " (a, b)" from the constraint columns
     */
    public StringBuilder joinConstraintColumns() {
        return this.joinColumns(this.getConstraintColumns());
    }

    /**
     * @return " (a, b)" from the referencing columns of a foreign key
     */
    public StringBuilder joinForeignConstraintColumns() {
        return this.joinColumns(this.getForeignColumns());
    }

    /**
     * @return " (a, b)" from the referenced columns of a foreign key
     */
    public StringBuilder joinRefConstraintColumns() {
        return this.joinColumns(this.getReferencedColumns());
    }

    protected StringBuilder joinColumns(List<KeyColumn> columns) {
        // expression columns stay as written; plain names are quoted
        return this.enclose(columns.stream()
                .map(e -> e.isExpression() ? e.getColumnName() : this.wrap(e.getColumnName()))
                .collect(Collectors.joining(", ")));
    }

    /**
     * @return the referenced table, owner-qualified when schemas are written. A table of this
     * object's origin schema is named in the schema this object now belongs to.
     */
    public String getRefOwnerTableName() {
        StringBuilder sb = new StringBuilder();
        String owner = this.getRefTableOwner();
        if (owner != null && owner.equals(this.getOriginSchemaName())) {
            owner = this.getSchemaName();
        }
        if (this.getGlobal().withSchema() && StringUtils.isNotBlank(owner)) {
            sb.append(this.wrapAndEscape(owner)).append(".");
        }
        return sb.append(this.wrapAndEscape(this.getRefTableName())).toString();
    }

    /**
     * @return ALTER TABLE schema.t RENAME keyword c TO newName, for this constraint held by a table of
     * the given schema
     */
    protected ObjectDefine buildRenameDefinition(String keyword, String newName, String schemaName) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ");
        if (this.getGlobal().withSchema()) {
            sb.append(this.wrapAndEscape(schemaName)).append(".");
        }
        sb.append(this.wrapAndEscape(this.getObjectName()));
        sb.append(" RENAME ").append(keyword).append(" ").append(this.wrap(this.getConstraintName()));
        sb.append(" TO ").append(this.wrap(newName));
        return new AlterObjectDefine(ObjectType.CONSTRAINT, this.getSimpleObjectName(), terminate(sb));
    }

    public List<KeyColumn> getConstraintColumns() {
        return constraintColumns;
    }

    public List<KeyColumn> getForeignColumns() {
        return foreignColumns;
    }

    public List<KeyColumn> getReferencedColumns() {
        return referencedColumns;
    }

    public String getConstraintSchema() {
        return constraintSchema;
    }

    public void setConstraintSchema(String constraintSchema) {
        this.constraintSchema = constraintSchema;
    }

    public String getConstraintName() {
        return constraintName;
    }

    public void setConstraintName(String constraintName) {
        this.constraintName = constraintName;
    }

    public String getConstraintType() {
        return constraintType;
    }

    public void setConstraintType(String constraintType) {
        this.constraintType = constraintType;
    }

    public String getRefTableOwner() {
        return refTableOwner;
    }

    public void setRefTableOwner(String refTableOwner) {
        this.refTableOwner = refTableOwner;
    }

    public String getRefTableName() {
        return refTableName;
    }

    public void setRefTableName(String refTableName) {
        this.refTableName = refTableName;
    }

    public String getDeleteRule() {
        return deleteRule;
    }

    public void setDeleteRule(String deleteRule) {
        this.deleteRule = deleteRule;
    }

    public String getUpdateRule() {
        return updateRule;
    }

    public void setUpdateRule(String updateRule) {
        this.updateRule = updateRule;
    }
}
