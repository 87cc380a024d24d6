/*
 * Converts an Oracle 11g index description into an OceanBase MySQL-mode index model in one pass
 * through convertByRule. It copies names, uniqueness and visibility, rewrites each key column, and
 * maps partition locality, logging changes to the index definition through ChangeUtils.
 * Compression and bitmap types are only reported as discarded and set nothing on the target.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.oracle;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gIndex;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gIndexPartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;

/**
 * @see Oracle11gIndex
 * @see ObMySql14xIndex
 */
@Conversion(sourceDbType = DbType.ORACLE_11GR2, targetDbType = DbType.OBMYSQL_14)
public class OracleObMySql14xIndexConverter extends AbstractRuleBasedConverter<Oracle11gIndex, ObMySql14xIndex> {

    public OracleObMySql14xIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xIndex convertByRule(Oracle11gIndex source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObMySql14xIndex target = new ObMySql14xIndex(schema);
        target.setObjectName(source.getObjectName());

        // uniqueness
        if ("UNIQUE".equals(source.getUniqueness())) {
            // Only UNIQUE is copied; any other uniqueness value leaves the index type unset.
            target.setIndexType(source.getUniqueness());
        }

        // invisible index
        String visibility = source.getVisibility();
        // Any visibility other than INVISIBLE, including null, leaves the target's visible flag
        // untouched.
        if ("INVISIBLE".equals(visibility)) {
            target.setVisible("NO");
        }

        target.setIndexSchema(source.getIndexSchema());
        target.setIndexName(source.getIndexName());
        String objectName = target.getSchemaObjectName();

        // columns
        Collection<KeyColumn> indexColumns = source.getIndexColumns();
        // The key column objects taken from the source are modified and then added to the target
        // list, rather than new ones being built.
        for (KeyColumn indexColumn : indexColumns) {
            String columnName = indexColumn.getColumnName();
            String columnOrder = indexColumn.getColumnOrder();
            // Descending order is replaced by ascending with a change record, for example NAME
            // DESC -> NAME ASC.
            if ("DESC".equals(columnOrder)) {
                indexColumn.setColumnOrder("ASC");
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                        columnName + " " + columnOrder + " -> " + columnName + " " + "ASC");
            }
            if (indexColumn.isExpression()) {
                // Expression columns have double quotes swapped for backticks, so UPPER("NAME")
                // becomes UPPER(`NAME`).
                indexColumn.setColumnName(columnName.replace('\"', '`'));
            }
            target.getIndexColumns().add(indexColumn);
        }

        // compression
        Integer prefixLength = source.getPrefixLength();
        boolean isCompressed = "ENABLED".equals(source.getCompression());
        // Only writes a record when a positive prefix length is present; nothing about compression
        // is set on the target.
        if (isCompressed && (prefixLength != null) && (prefixLength > 0)) {
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD,
                    "CREATE INDEX .... COMPRESS " + prefixLength + " -> CREATE INDEX ...");
        }
        if ("BITMAP".equals(source.getIndexType())) {
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD,
                    "CREATE BITMAP INDEX ... -> CREATE INDEX ...");
        }

        // partition
        Oracle11gIndexPartition indexPartition = source.getIndexPartition();
        if (indexPartition != null) {
            String locality = indexPartition.getLocality();
            // Any locality other than LOCAL, including null, becomes GLOBAL, and the warning notes
            // that the partitioning type of the global index is dropped.
            if ("LOCAL".equals(locality)) {
                target.setLocality("LOCAL");
            } else {
                target.setLocality("GLOBAL");
                ChangeUtils.warn(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD,
                        "CREATE INDEX ... GLOBAL BY PARTITION " +
                                indexPartition.getPartitioningType() + " ... " +
                                "-> CREATE INDEX ... GLOBAL");
            }
        }

        return target;
    }
}
