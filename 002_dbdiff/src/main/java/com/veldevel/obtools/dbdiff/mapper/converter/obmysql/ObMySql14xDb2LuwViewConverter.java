/*
 * Turns an OceanBase MySQL view model into a DB2 LUW view model. The @Conversion annotation
 * declares OBMYSQL_3X as the source and DB2LUW_1050 as the target. convertByRule builds a fresh
 * target schema from the source's global settings, dbType and schema name, and attaches a new view
 * to it. It then copies the object name and rewrites the view text for DB2.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwSchema;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwView;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xView;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.TextUtils;

/**
 * 将 {@link ObMySql14xView obmysql14x.View} 转换为 {@link Db2LuwView db2luw.View}
 */
@Conversion(sourceDbType = DbType.OBMYSQL_3X, targetDbType = DbType.DB2LUW_1050)
public class ObMySql14xDb2LuwViewConverter extends AbstractRuleBasedConverter<ObMySql14xView, Db2LuwView> {

    /**
     * 构造方法
     *
     * @param ruleContext 规则上下文
     */
    public ObMySql14xDb2LuwViewConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public Db2LuwView convertByRule(ObMySql14xView source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        Db2LuwSchema schema = new Db2LuwSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        Db2LuwView target = new Db2LuwView(schema);
        target.setObjectName(source.getObjectName());
        // The name rewrite runs on the raw text first. Backquotes become double quotes only
        // afterwards, so a view referenced as `v` ends up as "v" in the DB2 text.
        String targetText = TextUtils.replace(source.getText(), source.getSimpleObjectName(), target.getSimpleObjectName());
        targetText = TextUtils.replace(targetText, "`", "\"");
        target.setText(targetText);
        return target;
    }

}
