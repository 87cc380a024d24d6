/*
 * Models a PostgreSQL index and renders it as one CREATE INDEX statement in a CreateObjectDefine,
 * which also carries the index type and the simple index name. Uniqueness, method and the column
 * list come from fields set before the build. compareTo only checks the other index's class and
 * returns null on a match.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;

import java.util.List;

public class PostgresIndex extends AbstractIndex {
    /**
     * "UNIQUE" or "NONUNIQUE".
     */
    private String uniqueness;

    public PostgresIndex(PostgresSchema schema) {
        super(schema);
    }

    /**
     * Builds "CREATE [UNIQUE] INDEX name ON schema.table USING method (columns)". PostgreSQL puts
     * the index in the table's schema, so the index name is never qualified. Expression columns
     * are written as they are.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder("CREATE");
        // The match ignores case, so "NONUNIQUE", null or any other text gives a plain index.
        if ("UNIQUE".equalsIgnoreCase(getUniqueness())) {
            sb.append(" UNIQUE");
        }
        sb.append(" INDEX ").append(getWrappedIndexName()).append(" ON ").append(getDefinitionSchemaObjectName());
        // A blank method omits USING, which leaves PostgreSQL's default btree method.
        if (StringUtils.isNotBlank(getIndexType())) {
            sb.append(" USING ").append(getIndexType());
        }
        // The column list from the base class is appended directly after the table name or the
        // USING clause, with no space added here.
        sb.append(joinIndexColumns());
        return Lists.newArrayList(new CreateObjectDefine(
                ObjectType.INDEX, getIndexType(), getSimpleIndexName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex that) {
        if (!(that instanceof PostgresIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getUniqueness() {
        return uniqueness;
    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }
}
