/*
 * Converts an ObOracle22xIndex into a MySql56Index attached to a newly built MySql56Schema.
 * convertByRule copies the names and uniqueness, maps visibility, then walks the source key
 * columns, turning descending order into ascending and switching expression quoting to backticks.
 * Each feature that is changed or dropped is recorded through ChangeUtils.info.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.oboracle;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Index;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xIndex;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;

/**
 * @describe ObOracle22x 转 MySql56 索引转换器
 */
@Conversion(sourceDbType = DbType.OBORACLE_22, targetDbType = DbType.MYSQL_56)
public class ObOracle22xMySql56IndexConverter extends AbstractRuleBasedConverter<ObOracle22xIndex, MySql56Index> {

    public ObOracle22xMySql56IndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public MySql56Index convertByRule(ObOracle22xIndex source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // A new MySql56Schema is built on every call from the source's Global, db type and schema
        // name, with the origin db type copied over; the target index hangs off this schema.
        MySql56Schema schema = new MySql56Schema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        MySql56Index target = new MySql56Index(schema);
        target.setObjectName(source.getObjectName());
        String uniqueness = source.getUniqueness();
        // A blank uniqueness leaves both nonunique and index type unset. Otherwise the match
        // ignores case: "unique" gives nonunique 0 and type UNIQUE, while any other text, such as
        // NONUNIQUE, gives nonunique 1.
        if (StringUtils.isNotBlank(uniqueness)) {
            if ("UNIQUE".equalsIgnoreCase(uniqueness)) {
                target.setNonunique(0);
                target.setIndexType("UNIQUE");
            } else {
                target.setNonunique(1);
            }
        }
        String visibility = source.getVisibility();
        // The visibility check is case-sensitive. An INVISIBLE index keeps its flag, as visible
        // NO, only when the source db type passes isSubsequentFrom(MYSQL_80); otherwise the flag
        // is dropped and the change is logged against the table.
        if ("INVISIBLE".equals(visibility)) {
            if (dbType.isSubsequentFrom(DbType.MYSQL_80)) {
                target.setVisible("NO");
            } else {
                ChangeUtils.info(ObjectType.TABLE, source.getSimpleObjectName(),
                        ChangeInfo.ChangeType.CONVERT, "INVISIBLE INDEX -> VISIBLE INDEX");
            }
        }
        target.setIndexSchema(source.getIndexSchema());
        target.setIndexName(source.getIndexName());
        // Column change messages use the target's simple name, which is read only after the object
        // name was set above.
        String objectName = target.getSimpleObjectName();
        Collection<KeyColumn> indexColumns = source.getIndexColumns();
        // Each KeyColumn from the source is changed in place, and the same object is added to the
        // target.
        for (KeyColumn indexColumn : indexColumns) {
            String columnName = indexColumn.getColumnName();
            String columnOrder = indexColumn.getColumnOrder();
            // Descending order becomes ascending. For example, AMOUNT DESC is logged as "AMOUNT
            // DESC -> AMOUNT ASC", because the message uses columnOrder as it was captured before
            // the update.
            if ("DESC".equals(columnOrder)) {
                indexColumn.setColumnOrder("ASC");
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT
                        , columnName + " " + columnOrder + " -> " + columnName + " " + "ASC");
            }
            // Expression columns have every double quote swapped for a backtick, so UPPER("NAME")
            // becomes UPPER(`NAME`); plain column names are left as they are.
            if (indexColumn.isExpression()) {
                indexColumn.setColumnName(columnName.replace('"', '`'));
            }
            target.getIndexColumns().add(indexColumn);
        }
        return target;
    }
}
