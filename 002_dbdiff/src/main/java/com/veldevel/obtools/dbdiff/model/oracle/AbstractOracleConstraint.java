/*
 * Base for Oracle-family constraints. It stores the ALL_CONSTRAINTS state values and builds ALTER
 * TABLE statements that add, drop or rename a constraint. buildAddDefinition depends on the
 * subclass grammar. A blank grammar counts as a deliberate omission. It becomes an unsupported
 * define that copies the table's notices from ChangeUtils, so those notices must be recorded
 * before this method runs. OPTION_MAPPING holds the clause text for the state values. The
 * search-condition accessors are no-op hooks at this level.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constraint模型抽象类（ORACLE 及其兼容库），状态字段取自 ALL_CONSTRAINTS
 */
public abstract class AbstractOracleConstraint extends AbstractConstraint {

    /**
     * ALL_CONSTRAINTS 中 DEFERRABLE / DEFERRED / RELY / STATUS / VALIDATED 的取值到约束子句的映射，
     * 值以空格开头，可直接追加。默认取值（NOT DEFERRABLE、IMMEDIATE）不写出。
     */
    public static final Map<String, String> OPTION_MAPPING;

    static {
        // Keys must equal the dictionary text exactly. For example, "NOT VALIDATED" gives "
        // NOVALIDATE". A value with no key, such as NOT DEFERRABLE or IMMEDIATE, gives null from
        // get.
        Map<String, String> mapping = new HashMap<>();
        mapping.put("DEFERRABLE", " DEFERRABLE");
        mapping.put("DEFERRED", " INITIALLY DEFERRED");
        mapping.put("RELY", " RELY");
        mapping.put("ENABLED", " ENABLE");
        mapping.put("DISABLED", " DISABLE");
        mapping.put("VALIDATED", " VALIDATE");
        mapping.put("NOT VALIDATED", " NOVALIDATE");
        // The static map is shared by every constraint. Wrapping it makes any put through
        // OPTION_MAPPING throw UnsupportedOperationException.
        OPTION_MAPPING = Collections.unmodifiableMap(mapping);
    }

    /**
     * USER NAME 或 GENERATED NAME
     */
    private String generated;
    private String deferrable;
    private String deferred;
    private String rely;
    private String status;
    private String validated;
    /**
     * 表上的索引，建表时交给主键和唯一约束
     */
    private Map<String, ? extends AbstractIndex> usingIndexMapping;

    public AbstractOracleConstraint(AbstractSchema schema) {
        super(schema);
    }

    /**
     * ALTER TABLE t ADD constraint. A constraint whose grammar comes out empty was left out with a
     * change notice (e.g. a foreign key or check that is added later); the define then reports it
     * as unsupported and carries the notices recorded for the table.
     */
    public ObjectDefine buildAddDefinition() {
        try {
            // The grammar is built once. Its content decides between the omission path and the
            // ALTER statement.
            StringBuilder grammar = buildGrammar();
            // Both empty and whitespace-only grammar take this path.
            if (StringUtils.isBlank(grammar)) {
                ObjectDefine discarded = new UnsupportedObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(),
                        "-- The constraint " + wrap(getConstraintName()) + " is left out");
                // getSchemaObjectName is the owning table here, since it follows ALTER TABLE
                // below. So this collects notices recorded under that table's key, such as the
                // DISCARD notice from AbstractOracleTable.preCheck.
                discarded.getChangeInfos().addAll(ChangeUtils.findByKey(ObjectType.TABLE, getSchemaObjectName()));
                return discarded;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(getSchemaObjectName());
            // The subclass grammar comes after ADD without parentheses, unlike the column add.
            sb.append(" ADD ").append(grammar);
            return new AlterObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), terminate(sb));
        } catch (UnsupportedGrammarException e) {
            // An exception from buildGrammar becomes an unsupported define carrying its message,
            // so no statement is produced.
            return new UnsupportedObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), e.getMessage());
        }
    }

    /**
     * ALTER TABLE t DROP CONSTRAINT c CASCADE
     */
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(getSchemaObjectName());
        // CASCADE also drops constraints that depend on this one, such as foreign keys that
        // reference a primary or unique key.
        sb.append(" DROP CONSTRAINT ").append(wrap(getConstraintName())).append(" CASCADE");
        return new DropObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), terminate(sb));
    }

    /**
     * ALTER TABLE schema.t RENAME CONSTRAINT c TO dstConstraintName
     *
     * @param dstConstraintName 新约束名
     * @param schemaName        表所在的 schema
     */
    public ObjectDefine buildRenameDefinition(String dstConstraintName, String schemaName) {
        // Delegates to the generic rename in the base class, with CONSTRAINT as the object
        // keyword.
        return buildRenameDefinition("CONSTRAINT", dstConstraintName, schemaName);
    }

    /**
     * 外键除名字外的标识：本表列、被参照表与被参照列，用于匹配改名的外键
     */
    public String buildUniqueReference() {
        // The result leaves out the constraint name. Two foreign keys with the same local columns,
        // owner, referenced table and referenced columns produce the same string even when their
        // names differ.
        return joinForeignConstraintColumns() + " REFERENCES " + getRefTableOwner() + "." + getRefTableName()
                + joinRefConstraintColumns();
    }

    /**
     * CHECK 约束覆盖
     */
    public String getSearchCondition() {
        // This returns null at this level, so a constraint type that does not override it has no
        // search condition.
        return null;
    }

    /**
     * The value is ignored here. A subclass must override this setter to keep it.
     */
    public void setSearchCondition(String searchCondition) {
    }

    public String getGenerated() {
        return generated;
    }

    public void setGenerated(String generated) {
        this.generated = generated;
    }

    public String getDeferrable() {
        return deferrable;
    }

    public void setDeferrable(String deferrable) {
        this.deferrable = deferrable;
    }

    public String getDeferred() {
        return deferred;
    }

    public void setDeferred(String deferred) {
        this.deferred = deferred;
    }

    public String getRely() {
        return rely;
    }

    public void setRely(String rely) {
        this.rely = rely;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValidated() {
        return validated;
    }

    public void setValidated(String validated) {
        this.validated = validated;
    }

    public Map<String, ? extends AbstractIndex> getUsingIndexMapping() {
        return usingIndexMapping;
    }

    public void setUsingIndexMapping(Map<String, ? extends AbstractIndex> usingIndexMapping) {
        this.usingIndexMapping = usingIndexMapping;
    }
}
