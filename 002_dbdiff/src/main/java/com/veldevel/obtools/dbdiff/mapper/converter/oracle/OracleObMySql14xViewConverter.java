/*
 * Converts an Oracle view definition into an OceanBase MySQL-mode view. It keeps the source's
 * global settings, schema name and both database types, copies the object name, and rewrites the
 * view text in two passes: first the source's simple object name becomes the target's simple
 * object name, then identifier quoting changes.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.oracle;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xView;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gView;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.TextUtils;

@Conversion(sourceDbType = DbType.ORACLE_11GR1, targetDbType = DbType.OBMYSQL_14)
public class OracleObMySql14xViewConverter extends AbstractRuleBasedConverter<Oracle11gView, ObMySql14xView> {

    public OracleObMySql14xViewConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xView convertByRule(Oracle11gView source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // The schema is built with the source's own dbType, not the target type, and the origin
        // type is then copied across as well.
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObMySql14xView target = new ObMySql14xView(schema);
        target.setObjectName(source.getObjectName());
        target.setFullText(false);
        // This reads the target's simple name only after setObjectName above, so it sees the name
        // just copied; the quote rewrite below runs on this already renamed text.
        String targetText = TextUtils.replace(source.getText(),
                source.getSimpleObjectName(), target.getSimpleObjectName());
        // Double quotes become backticks, the MySQL way of quoting identifiers. Those inside
        // single-quoted string literals are kept, as TextUtils.replace skips literals.
        targetText = TextUtils.replace(targetText, "\"", "`");
        target.setText(targetText);
        return target;
    }
}
