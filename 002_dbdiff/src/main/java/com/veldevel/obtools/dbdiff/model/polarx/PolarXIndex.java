/*
 * Builds the standalone CREATE INDEX statement for a PolarX index, extending the MySQL index model
 * with a list of covering columns. buildDefinition writes the uniqueness, name, target table and
 * key columns, then an optional COVERING list, an invisible flag and an escaped comment. It
 * returns the terminated text as one create definition.
 */
package com.veldevel.obtools.dbdiff.model.polarx;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PolarXIndex extends AbstractMySqlIndex {

    /**
     * Callers fill this through the getter, which hands out the mutable list itself; when it is
     * empty no COVERING clause is written.
     */
    private final List<KeyColumn> coveringColumns = new ArrayList<>();

    public PolarXIndex(PolarXSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex that) {
        if (!(that instanceof PolarXIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE");
        // A non-unique flag of 0 marks a unique index, so the output starts with CREATE UNIQUE
        // INDEX and the unique attribute is recorded as well.
        if (getNonunique() == 0) {
            sb.append(" ").append(ObjectType.UNIQUE);
            addUniqueAttribute();
        }
        sb.append(" INDEX ").append(getWrappedIndexName()).append(" ON ");
        sb.append(getDefinitionSchemaObjectName()).append(joinIndexColumns());
        if (CollectionUtils.isNotEmpty(coveringColumns)) {
            sb.append(" COVERING ").append(joinCoveringColumns());
        }
        String visible = getVisible();
        // Only the exact upper-case value NO makes the index invisible; a blank value, YES, or a
        // lower-case no leaves the statement as it is.
        if (StringUtils.isNotBlank(visible) &&"NO".equals(visible)) {
            sb.append(" invisible");
        }
        String indexComment = getIndexComment();

        if (StringUtils.isNotBlank(indexComment)) {
            // The comment goes inside double quotes after passing through the shared MySQL
            // double-quote escaping helper.
            sb.append(" COMMENT \"").append(AbstractMySqlColumn.escapeDoubleQuoted(indexComment)).append("\"");
        }
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.INDEX, getIndexType(), getSimpleIndexName(), terminate(sb)));
    }
    private StringBuilder joinCoveringColumns() {
        // Joins the covering column names with a comma and a space and passes the result to
        // enclose, so columns a and b become the enclosed text a, b.
        return enclose(getCoveringColumns().stream().map(e -> e.getColumnName()).collect(Collectors.joining(", ")));
    }

    public List<KeyColumn> getCoveringColumns() {
        return coveringColumns;
    }
}
