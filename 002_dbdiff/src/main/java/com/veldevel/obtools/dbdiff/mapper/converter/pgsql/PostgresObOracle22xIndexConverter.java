/*
 * Converts a PostgreSQL index into an OB Oracle index. convertByRule builds a target schema from
 * the source's settings and copies the index type, name, schema and comment. It marks unique
 * indexes as UNIQUE in both uniqueness and index type, and moves the key columns over with their
 * order set to ascending.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.pgsql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xIndex;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresIndex;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.Collection;

@Conversion(sourceDbType = DbType.PGSQL_10, targetDbType = DbType.OBORACLE_22)
public class PostgresObOracle22xIndexConverter extends AbstractRuleBasedConverter<PostgresIndex, ObOracle22xIndex> {

    public PostgresObOracle22xIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xIndex convertByRule(PostgresIndex source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xIndex target = new ObOracle22xIndex(schema);
        target.setIndexType(source.getIndexType());
        target.setObjectName(source.getObjectName());
        target.setIndexName(source.getIndexName());
        target.setIndexSchema(source.getIndexSchema());
        target.setComment(source.getComment());
        // A uniqueness of "unique" in any letter case matches. Otherwise the target's uniqueness
        // is not set, and its index type stays the value copied from the source.
        String uniqueness = source.getUniqueness();
        // 唯一索引同时将索引类型设为 UNIQUE
        if (StringUtils.isNotBlank(uniqueness) && "UNIQUE".equalsIgnoreCase(uniqueness)) {
            target.setUniqueness("UNIQUE");
            target.setIndexType("UNIQUE");
        }
        Collection<KeyColumn> indexColumns = source.getIndexColumns();
        // This sets ASC on the source's own KeyColumn objects, and addAll then places those same
        // objects in the target. Any descending order read from PostgreSQL is therefore lost on
        // both sides.
        indexColumns.forEach(e -> {
            e.setColumnOrder("ASC");
        });
        target.getIndexColumns().addAll(indexColumns);
        return target;
    }

}
