/*
 * Holds one index's metadata and turns it into SQL text for the diff output. Names, type and
 * comment are set from outside, and the key columns are added through the list that
 * getIndexColumns returns. joinIndexColumns renders that list into a bracketed column clause,
 * using collationMapping for sort-order suffixes. buildDropDefinition and buildRenameDefinition
 * qualify the index through getSchemaIndexName, and the schema part appears only when the global
 * settings ask for it. addUniqueAttribute folds uniqueness into the indexType string.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;
import com.veldevel.obtools.dbdiff.model.base.IGrammar;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Abstract Index <br> 索引抽象类，包含所有索引需要的属性
 *
 */
public abstract class AbstractIndex extends AbstractOwnership implements IDefiner, IGrammar, IComparable<AbstractIndex> {
    /**
     * Per-instance map from catalog sort-order codes, short or full, to a suffix with a leading
     * space. joinIndexColumns uses it for each column; for example "D" and "DESC" both give "
     * DESC".
     */
    private final Map<String, String> collationMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 3188302206792580519L;

        {
            put("A", " ASC");
            put("D", " DESC");
            put("ASC", " ASC");
            put("DESC", " DESC");
            put("R", " RANDOM");
        }
    };
    /**
     * Maps single-letter or full uniqueness codes to keyword text with a leading space, so a
     * caller can append the value directly after other text.
     */
    private final Map<String, String> uniqueRuleMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 3188302206792580519L;

        {
            put("U", " UNIQUE");
            put("UNIQUE", " UNIQUE");
            put("V", " UNIQUE WHERE NOT NULL");
            put("E", " ENCODED VECTOR");
        }
    };
    /**
     * Maps index method names to a " USING ..." clause with a leading space. Several catalog names
     * share one clause, so the mapping is many-to-one.
     */
    private final Map<String, String> indexTypeMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = -1637246424096953846L;

        {
            put("HASH", " USING HASH");
            put("BTREE", " USING BTREE");
            put("NORMAL", " USING HASH");
            put("FUNCTION-BASED NORMAL", " USING HASH");
            put("BITMAP", " USING HASH");
            put("HEAP", " USING HEAP");
            put("GIST", " USING GIST");
            put("GIN", " USING GIN");
            put("SPGIST", " USING SPGIST");
            put("BRIN", " USING BRIN");
        }
    };
    /**
     * There is no setter, so columns are added by changing the list that getIndexColumns returns.
     * Their order is the order in which joinIndexColumns renders them.
     */
    private final List<KeyColumn> indexColumns = new ArrayList<>();
    private String indexSchema;
    private String indexName;
    private String indexType;
    private String comment;

    public AbstractIndex(AbstractSchema schema) {
        super(schema);
    }

    public String getWrappedIndexName() {
        return this.wrap(this.getIndexName());
    }

    /**
     * The schema part is adjusted by the schemaCase setting before it is wrapped, but the index
     * name is only wrapped and not re-cased. The owning schema's name is used here, not
     * indexSchema.
     */
    public String getSchemaIndexName() {
        StringBuilder sb = new StringBuilder();
        if (this.getGlobal().withSchema()) {
            sb.append(this.wrapAndCase(this.getSchemaName(), "schemaCase")).append(".");
        }
        return sb.append(this.getWrappedIndexName()).toString();
    }

    /**
     * Unquoted counterpart of getSchemaIndexName, for labels rather than SQL text.
     */
    public String getSimpleIndexName() {
        if (this.getGlobal().withSchema()) {
            return this.getSchemaName() + "." + this.getIndexName();
        } else {
            return this.getIndexName();
        }
    }

    /**
     * Builds the key-column clause. For a plain column "name" with subPart "10" and order "D",
     * with quoting on, the result is ("name"(10) DESC). Columns are joined by ", " and enclose
     * adds a leading space and brackets, so an empty list gives " ()".
     */
    public StringBuilder joinIndexColumns() {
        return this.enclose(this.getIndexColumns().stream()
                .map(e -> {
                    String columnName = e.getColumnName();
                    // Expression columns are left unquoted so that function text is not turned
                    // into a quoted identifier.
                    if (!e.isExpression()) {
                        columnName = this.wrap(columnName);
                    }
                    String subPart = e.getSubPart();
                    // Prefix lengths are appended for every index type except exactly "SPATIAL".
                    if (!"SPATIAL".equals(this.getIndexType())) {
                        if (StringUtils.isNotBlank(subPart)) {
                            columnName = columnName + "("
                                    + subPart + ")";
                        }
                    }
                    // Codes that are missing from collationMapping give no sort suffix, so the
                    // database default order applies.
                    String columnOrder = this.getCollationMapping().get(e.getColumnOrder());
                    if (StringUtils.isNotBlank(columnOrder)) {
                        columnName = columnName + columnOrder;
                    }
                    return columnName;
                })
                .collect(Collectors.joining(", ")));
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        // The result is labelled with getSimpleObjectName, which is built from objectName and not
        // from indexName.
        sb.append("DROP INDEX ").append(this.getSchemaIndexName());
        return new DropObjectDefine(ObjectType.INDEX, this.getSimpleObjectName(), this.terminate(sb));
    }

    /**
     * 构建rename 定义
     * @param dstIndexName 新索引名
     */
    public ObjectDefine buildRenameDefinition(String dstIndexName) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER INDEX ").append(this.getSchemaIndexName());
        // The new name is wrapped but not schema-qualified. wrap throws IllegalArgumentException
        // if dstIndexName is null.
        sb.append(" RENAME TO ").append(this.wrap(dstIndexName));

        return new AlterObjectDefine(ObjectType.INDEX, this.getSimpleObjectName(), this.terminate(sb));
    }

    /**
     * A null type becomes "UNIQUE". A type that already contains "UNIQUE" (a case-sensitive check)
     * is kept as it is. Any other type gets the word appended, so "BTREE" becomes "BTREE UNIQUE".
     */
    protected void addUniqueAttribute() {
        String indexType = this.getIndexType();
        if (indexType == null) {
            this.setIndexType("UNIQUE");
        } else if (indexType.contains("UNIQUE")) {
            this.setIndexType(indexType);
        } else {
            this.setIndexType(indexType + " " + "UNIQUE");
        }
    }

    /**
     * Unlike the inherited version, this uses the definition schema name and applies tableCase to
     * objectName before quoting. wrapAndEscape trims each part and doubles any embedded quote
     * characters.
     */
    @Override
    public String getDefinitionSchemaObjectName() {
        StringBuilder sb = new StringBuilder();
        if (this.getGlobal().withSchema()) {
            sb.append(this.wrapAndEscape(this.getDefinitionSchemaName())).append(".");
        }
        String table = this.getGlobal().getTableCase().apply(this.getObjectName());
        return sb.append(this.wrapAndEscape(table)).toString();
    }

    /**
     * Collation Getter
     */
    public Map<String, String> getCollationMapping() {
        // Returns the live per-instance map, so a caller's changes affect later joinIndexColumns
        // output.
        return this.collationMapping;
    }

    /**
     * UniqueRule Getter
     */
    public Map<String, String> getUniqueRuleMapping() {
        return this.uniqueRuleMapping;
    }

    /**
     * IndexType Getter
     */
    public Map<String, String> getIndexTypeMapping() {
        return this.indexTypeMapping;
    }

    /**
     * IndexColumns list Getter
     */
    public List<KeyColumn> getIndexColumns() {
        return this.indexColumns;
    }

    /**
     * IndexSchema getter
     */
    public String getIndexSchema() {
        return this.indexSchema;
    }

    /**
     * IndexSchema Setter
     */
    public void setIndexSchema(String indexSchema) {
        this.indexSchema = indexSchema;
    }

    /**
     * IndexName getter
     */
    public String getIndexName() {
        return this.indexName;
    }

    /**
     * IndexName Setter
     */
    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    /**
     * IndexType getter
     */
    public String getIndexType() {
        return this.indexType;
    }


    /**
     * IndexType Setter
     */
    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
