/*
 * Copies an ObMySql14xIndex into a new MySql56Index that sits under a freshly built MySql56Schema
 * carrying the source's global settings, db type, schema name and origin db type. Subclasses call
 * convertInternal with their source index. The name, type, uniqueness, schema, comment and columns
 * are carried over unchanged, but an invisible index keeps that flag only for db types from
 * MYSQL_80 on; otherwise the flag is dropped and an info change is recorded.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Index;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

public abstract class AbstractObMySqlMySqlIndexConverter<S, D> extends AbstractRuleBasedConverter<S, D> {
    public AbstractObMySqlMySqlIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * A new schema object is built on each call, so no schema state is shared between converted
     * indexes.
     */
    protected MySql56Index convertInternal(ObMySql14xIndex source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        MySql56Schema schema = new MySql56Schema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());

        MySql56Index target = new MySql56Index(schema);
        target.setObjectName(source.getObjectName());
        target.setIndexType(source.getIndexType());
        target.setNonunique(source.getNonunique());
        target.setIndexSchema(source.getIndexSchema());
        target.setIndexName(source.getIndexName());
        target.setIndexComment(source.getIndexComment());
        // The source's column entries are appended to the target's own collection, which starts
        // from whatever MySql56Index creates.
        target.getIndexColumns().addAll(source.getIndexColumns());
        // Only the exact value "NO" triggers this; null or any other value leaves the target's
        // visibility untouched.
        if ("NO".equals(source.getVisible())) {
            if (dbType.isSubsequentFrom(DbType.MYSQL_80)) {
                target.setVisible("NO");
            } else {
                // 转换后无当前版本数据库无此属性, 忽略
                ChangeUtils.info(ObjectType.TABLE, source.getSimpleObjectName(), ChangeInfo.ChangeType.CONVERT, "INVISIBLE INDEX -> VISIBLE INDEX");
            }
        }
        return target;
    }


}
