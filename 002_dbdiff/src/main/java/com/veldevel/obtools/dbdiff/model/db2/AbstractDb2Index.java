/*
 * Base for DB2 indexes that renders the key-column list for index DDL and stores catalog details
 * such as owner, uniqueness, column count, comment and definer. joinIndexColumns splits the
 * columns by order code. Columns whose order is "I" go into a separate INCLUDE list; all others go
 * into the main list with their collation suffix.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;

import java.util.stream.Collectors;

public abstract class AbstractDb2Index extends AbstractIndex {
    private String indexOwner;
    private String uniqueness;
    private Integer columnCount;
    private String indexComment;
    private String indexDefiner;

    public AbstractDb2Index(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder joinIndexColumns() {
        // If any key column is an expression and the database is a DB2 type earlier than
        // DB2LUW_1050, an empty builder is returned and no column list is produced.
        boolean isPriorDb2Luw1050 = getDbType().isDb2Type() && getDbType().isPrior(DbType.DB2LUW_1050);
        boolean isKeyExprExisted = getIndexColumns().stream().anyMatch(KeyColumn::isExpression);
        if (isKeyExprExisted && isPriorDb2Luw1050) {
            // 数据库版本低于 DB2LUW_1050 并且索引中有表达式列时
            return new StringBuilder(0);
        }
        // "I" 表示 INCLUDE 列
        StringBuilder excludes = enclose(
                getIndexColumns().stream()
                        .filter(e -> !"I".equals(e.getColumnOrder()))
                        .map(e -> {
                            String columnName = e.getColumnName();
                            if (!e.isExpression()) {
                                // Expression columns are used verbatim; only plain column names
                                // pass through wrap.
                                columnName = wrap(columnName);
                            }
                            // The order code is looked up in the collation mapping. A missing or
                            // blank result leaves the column without a suffix.
                            String columnOrder = getCollationMapping().get(e.getColumnOrder());
                            if (StringUtils.isNotBlank(columnOrder)) {
                                columnName = columnName + columnOrder;
                            }
                            return columnName;
                        }).collect(Collectors.joining(", "))
        );
        String includes = getIndexColumns().stream().filter(e -> "I".equals(e.getColumnOrder()))
                .map(e -> {
                    String columnName = e.getColumnName();
                    if (!e.isExpression()) {
                        columnName = wrap(columnName);
                    }
                    return columnName;
                }).collect(Collectors.joining(", "));
        // Example: column a with a mapped order code and column b with order "I" give the enclosed
        // list for a, then " INCLUDE", then the enclosed list for b. With no "I" columns the
        // INCLUDE part is omitted.
        StringBuilder sb = new StringBuilder(excludes);
        if (StringUtils.isNotBlank(includes)) {
            sb.append(" INCLUDE").append(enclose(includes));
        }
        return sb;
    }

    public String getIndexOwner() {
        return indexOwner;
    }

    public void setIndexOwner(String indexOwner) {
        this.indexOwner = indexOwner;
    }

    public String getUniqueness() {
        return uniqueness;
    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }

    public Integer getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(Integer columnCount) {
        this.columnCount = columnCount;
    }

    public String getIndexComment() {
        return indexComment;
    }

    public void setIndexComment(String indexComment) {
        this.indexComment = indexComment;
    }

    public String getIndexDefiner() {
        return indexDefiner;
    }

    public void setIndexDefiner(String indexDefiner) {
        this.indexDefiner = indexDefiner;
    }
}
