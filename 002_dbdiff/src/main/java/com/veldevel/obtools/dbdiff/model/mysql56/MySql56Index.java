/*
 * Builds a standalone CREATE INDEX statement for a MySQL secondary index. buildDefinition joins
 * three pieces: the kind word from buildKind, the wrapped index and table names, and the tail from
 * buildTail. The tail holds the columns, the index method, the visibility and the comment.
 * compareTo only checks the other index's type.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlIndex;

import java.util.List;

/**
 * Secondary index, rendered as a standalone CREATE INDEX statement.
 */
public class MySql56Index extends AbstractMySqlIndex {

    public MySql56Index(MySql56Schema schema) {
        super(schema);
    }

    /**
     * e.g. "CREATE UNIQUE INDEX `idx` ON `s`.`t` (`a`(10), `b` DESC) USING BTREE COMMENT 'c';" or
     * "CREATE FULLTEXT INDEX `ft` ON `s`.`t` (`body`);"
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // buildKind returns text that is either empty or starts with a space, so it joins "CREATE"
        // without a double space.
        sb.append("CREATE").append(buildKind()).append(" INDEX ").append(getWrappedIndexName());
        sb.append(" ON ").append(getDefinitionSchemaObjectName()).append(buildTail());
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.INDEX, getIndexType(), getSimpleIndexName(),
                terminate(sb)));
    }

    private StringBuilder buildKind() {
        StringBuilder sb = new StringBuilder();
        // FULLTEXT and SPATIAL are tested first and take precedence over uniqueness. Otherwise a
        // nonunique of 0 writes UNIQUE and any other value writes nothing; for example, nonunique
        // 1 on a BTREE index gives plain CREATE INDEX.
        if ("FULLTEXT".equals(getIndexType()) || "SPATIAL".equals(getIndexType())) {
            sb.append(" ").append(getIndexType());
        } else if (getNonunique() == 0) {
            sb.append(" ").append(ObjectType.UNIQUE.getName());
        }
        return sb;
    }

    private StringBuilder buildTail() {
        StringBuilder sb = new StringBuilder(joinIndexColumns());
        // The index type is looked up through safetyMapping after the column list, giving tails
        // such as USING BTREE.
        sb.append(safetyMapping(getIndexTypeMapping(), getIndexType()));
        // only the value NO hides an index
        if ("NO".equals(getVisible())) {
            sb.append(" INVISIBLE");
        }
        if (StringUtils.isNotBlank(getIndexComment())) {
            // The comment is escaped with the same literal rule used for table and event comments
            // before it is quoted.
            sb.append(" COMMENT '").append(AbstractMySqlColumn.escapeLiteral(getIndexComment())).append("'");
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex other) {
        // Only another MySql56Index is accepted; for one, the result is null.
        if (!(other instanceof MySql56Index)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
