/*
 * Converts an ObOracle22xView into a MySql56View by copying the object name and rewriting the view
 * text for MySQL quoting.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.oboracle;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56View;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xView;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.TextUtils;

/**
 * @describe ObOracle22x 转 MySql56 视图转换器
 */
@Conversion(sourceDbType = DbType.OBORACLE_22, targetDbType = DbType.MYSQL_56)
public class ObOracle22xMySql56ViewConverter extends AbstractRuleBasedConverter<ObOracle22xView, MySql56View> {

    public ObOracle22xMySql56ViewConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public MySql56View convertByRule(ObOracle22xView source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // The target schema is rebuilt from the source's Global, db type and schema name, with the
        // origin db type carried over.
        MySql56Schema schema = new MySql56Schema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        MySql56View target = new MySql56View(schema);
        target.setObjectName(source.getObjectName());
        target.setFullText(false);
        // The text is passed through TextUtils.replace twice. The first pass swaps the source's
        // simple object name for the target's, and the second swaps double quotes for the
        // backticks that MySQL uses to quote identifiers.
        String targetText = TextUtils.replace(source.getText(), source.getSimpleObjectName(), target.getSimpleObjectName());
        targetText = TextUtils.replace(targetText, "\"", "`");
        target.setText(targetText);
        return target;
    }
}
