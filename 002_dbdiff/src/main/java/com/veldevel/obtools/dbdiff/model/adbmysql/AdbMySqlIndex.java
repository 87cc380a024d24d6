/*
 * Builds the text of a single index for AnalyticDB MySQL so that AdbMySqlTable can report it as
 * discarded; nothing built here goes into the CREATE TABLE statement. An index over several
 * columns produces an empty grammar and a warning. A single-column index gets a prefix chosen by
 * its index type, then "index" plus the column list from joinIndexColumns. Warnings recorded
 * through ChangeUtils along the way mark each dropped or converted feature.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlIndex;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.List;
import java.util.stream.Collectors;

public class AdbMySqlIndex extends AbstractMySqlIndex {

    public AdbMySqlIndex(AdbMySqlSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // With more than one column, the warning names the column list and the returned definition
        // carries an empty string, which the table's isNotBlank check skips.
        if (getIndexColumns().size() > 1) {
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    "MULTIPLE-COLUMNS " + "INDEX " + joinIndexColumns() + " -> [NULL]");
            return Lists.newArrayList(
                    new CreateObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), sb.toString())
            );
        }
        String indexType = getIndexType();
        // Prefix by type: UNIQUE, GLOBAL UNIQUE and LOCAL UNIQUE add "unique ". For GLOBAL and
        // LOCAL, only a warning that the scope is dropped is logged. FULLTEXT adds " FULLTEXT ".
        // Any other type, including null, adds nothing.
        if ("UNIQUE".equals(indexType)) {
            sb.append("unique ");
        } else if ("GLOBAL".equals(indexType)) {
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    "GLOBAL " + "INDEX -> [NULL]");
        } else if ("LOCAL".equals(indexType)) {
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    "LOCAL " + "INDEX -> [NULL]");
        } else if ("GLOBAL UNIQUE".equals(indexType)) {
            sb.append("unique ");
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    "GLOBAL " + "INDEX -> [NULL]");
        } else if ("LOCAL UNIQUE".equals(indexType)) {
            sb.append("unique ");
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    "LOCAL " + "INDEX -> [NULL]");
        } else if ("FULLTEXT".equals(indexType)) {
            // The hint and the suggested alter statement are logged only when the database type
            // fails the isSubsequent check of OBMYSQL_2230; the FULLTEXT prefix is added either
            // way.
            if (!DbType.OBMYSQL_2230.isSubsequent(getDbType())) {
                ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                        "The FULLTEXT index is disabled v2.2.40+ by default",
                        "alter system set _ENABLE_FULLTEXT_INDEX=true;");
            }
            sb.append(" ").append("FULLTEXT ");
        }
        // Example: a UNIQUE index on column name gives "unique index " followed by the enclosed
        // column list.
        sb.append("index ").append(joinIndexColumns());
        // Logged for every single-column index, under the INDEX type and the index's simple name
        // rather than the table's schema name.
        ChangeUtils.warn(ObjectType.INDEX, getSimpleObjectName(), ChangeInfo.ChangeType.DISCARD,
                "INDEX ALL is supported in AnalyticDB MySQL");
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), sb.toString())
        );
    }

    @Override
    public StringBuilder joinIndexColumns() {
        // Each column becomes one element of a comma-separated list that is passed to enclose.
        return enclose(getIndexColumns().stream().map(e -> {
            String columnName = e.getColumnName();
            // Expression columns are kept verbatim; plain names go through wrap.
            if (!e.isExpression()) {
                columnName = wrap(columnName);
            }
            String subPart = e.getSubPart();
            // A prefix length is appended except for SPATIAL indexes, so column name with subPart
            // 10 becomes wrap(name) followed by (10).
            if (!"SPATIAL".equals(getIndexType()) &&
                    StringUtils.isNotBlank(subPart)) {
                columnName += ("(" + subPart + ")");
            }
            return columnName;
        }).collect(Collectors.joining(", ")));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex other) {
        // Only another AdbMySqlIndex is accepted; other types throw.
        if (!(other instanceof AdbMySqlIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
