/*
 * Models a MySQL key constraint with its index attributes and produces the ALTER TABLE text to
 * add, drop or rename it. joinConstraintColumns and keyPart render the key column list, and
 * buildUniqueReference combines it with the foreign and referenced columns into a description that
 * ignores the key's name. buildAddDefinition wraps the subclass's grammar. The drop form is chosen
 * from the key's own data: foreign columns first, then the name.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * MySQL primary, unique or foreign key (or check), with the attributes of its backing index. The object
 * name is the table.
 */
public abstract class AbstractMySqlConstraint extends AbstractConstraint {
    /**
     * Per-instance map from index type to the USING clause, e.g. BTREE to USING BTREE; built as a
     * double-brace anonymous subclass, which is why it carries a serialVersionUID.
     */
    private final Map<String, String> indexTypeMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = -2473410658925096815L;

        {
            put("BTREE", " USING BTREE");
            put("HASH", " USING HASH");
        }
    };
    private String indexName;
    private String indexSchema;
    private String indexType;
    private String indexComment;
    private String comment;
    private String cardinality;
    /**
     * Kept as the text read; nothing here parses it as a number or flag.
     */
    private String nonunique;
    private String nullable;
    private String matchOption;
    public AbstractMySqlConstraint(AbstractSchema schema) {
        super(schema);
    }

    /**
     * Key columns with their prefix length, e.g. " (`a`(10), `b`)".
     */
    @Override
    public StringBuilder joinConstraintColumns() {
        // Parts keep the order of getConstraintColumns and are joined with a comma and a space
        // before enclose; an empty column list hands enclose an empty string.
        return this.enclose(getConstraintColumns().stream().map(this::keyPart).collect(Collectors.joining(", ")));
    }

    private String keyPart(KeyColumn column) {
        // Expression parts are written as they are, since wrapping would turn the expression into
        // a column name; plain names go through wrap.
        String part = column.isExpression() ? column.getColumnName() : wrap(column.getColumnName());
        // A non-blank sub-part adds a prefix length, e.g. name with sub-part 10 becomes
        // `name`(10).
        if (StringUtils.isNotBlank(column.getSubPart())) {
            part += "(" + column.getSubPart() + ")";
        }
        return part;
    }

    public ObjectDefine buildAddDefinition() {
        try {
            StringBuilder sb = new StringBuilder();
            // The key clause comes from the subclass's buildGrammar; a failure there becomes an
            // UnsupportedObjectDefine carrying the exception message.
            sb.append("ALTER TABLE ").append(getSchemaObjectName()).append(" ADD ").append(buildGrammar());
            return new CreateObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), terminate(sb));
        } catch (UnsupportedGrammarException e) {
            return new UnsupportedObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), e.getMessage());
        }
    }

    /**
     * A key with referencing columns is a foreign key; one without a name, or named PRIMARY, is the
     * primary key; any other is dropped as an index.
     */
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(getSchemaObjectName());
        String name = getConstraintName();
        // Foreign columns are tested first, so a foreign key with a blank name or named PRIMARY
        // still drops as a foreign key; a key uk_a without foreign columns gives DROP INDEX
        // `uk_a`.
        if (!getForeignColumns().isEmpty()) {
            sb.append(" DROP FOREIGN KEY ").append(wrap(name));
        } else if (StringUtils.isBlank(name) || "PRIMARY".equalsIgnoreCase(name)) {
            sb.append(" DROP PRIMARY KEY");
        } else {
            sb.append(" DROP INDEX ").append(wrap(name));
        }
        return new DropObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), terminate(sb));
    }

    /**
     * Renames this key, held by a table of the given schema, to the given name.
     */
    public ObjectDefine buildRenameDefinition(String newName, String schemaName) {
        // Passes INDEX as the object keyword to the inherited three-argument form.
        return buildRenameDefinition("INDEX", newName, schemaName);
    }

    /**
     * @return what the key covers, whatever its name: its columns and, for a foreign key, the
     * referenced table and columns
     */
    public String buildUniqueReference() {
        // Leaves the constraint name out, so two keys on the same columns and references yield the
        // same string whatever they are called; the REFERENCES part is added only when a
        // referenced table name is set.
        StringBuilder sb = new StringBuilder();
        sb.append(joinConstraintColumns()).append(joinForeignConstraintColumns());
        if (getRefTableName() != null) {
            sb.append(" REFERENCES ").append(getRefTableOwner()).append(".").append(getRefTableName())
                    .append(joinRefConstraintColumns());
        }
        return sb.toString();
    }

    @Override
    public String getQuotaCharacter() {
        return BACK_QUOTE_ESCAPE;
    }

    /**
     * Returns the live map; no copy is made.
     */
    public Map<String, String> getIndexTypeMapping() {
        return indexTypeMapping;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexSchema() {
        return indexSchema;
    }

    public void setIndexSchema(String indexSchema) {
        this.indexSchema = indexSchema;
    }

    public String getIndexType() {
        return indexType;
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    public String getIndexComment() {
        return indexComment;
    }

    public void setIndexComment(String indexComment) {
        this.indexComment = indexComment;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCardinality() {
        return cardinality;
    }

    public void setCardinality(String cardinality) {
        this.cardinality = cardinality;
    }

    public String getNonunique() {
        return nonunique;
    }

    public void setNonunique(String nonunique) {
        this.nonunique = nonunique;
    }

    public String getNullable() {
        return nullable;
    }

    public void setNullable(String nullable) {
        this.nullable = nullable;
    }

    public String getMatchOption() {
        return matchOption;
    }

    public void setMatchOption(String matchOption) {
        this.matchOption = matchOption;
    }
}
