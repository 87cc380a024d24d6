/*
 * Converts a DB2 LUW view into an ObMySql14xView whose text is the source view definition, marked
 * as full text. The origin schema name in the text is replaced by the target schema name, then
 * double quotes are replaced with backticks to match MySQL identifier quoting.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.luw;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwView;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xView;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.TextUtils;

@Conversion(sourceDbType = DbType.DB2LUW_1050, targetDbType = DbType.OBMYSQL_14)
public class Db2LuwObMySql14xViewConverter extends AbstractRuleBasedConverter<Db2LuwView, ObMySql14xView> {

    public Db2LuwObMySql14xViewConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xView convertByRule(Db2LuwView source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());

        ObMySql14xView target = new ObMySql14xView(schema);
        target.setObjectName(source.getObjectName());
        target.setFullText(true);
        // The schema swap runs before the quote swap, so it matches the schema name as written in
        // the DB2 text, with its double quotes still in place.
        String targetText = TextUtils.replace(source.getText(), source.getOriginSchemaName(), target.getSchemaName());
        targetText = TextUtils.replace(targetText, "\"", "`");
        target.setText(targetText);
        return target;
    }
}
