package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTrigger;

import java.util.List;

public class MySql56Trigger extends AbstractMySqlTrigger {

    public MySql56Trigger(MySql56Schema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Only a trigger whose origin type is a MySQL type, or one regarded as the same (MariaDB,
        // TiDB), can be written as a MySQL trigger; any other origin fails before any text is built.
        final DbType originType = getOriginDbType();
        if (!originType.isMySqlType() && !originType.isRegardAsSameType(DbType.MYSQL_56)) {
            throw new UnsupportedGrammarException(getSchemaObjectName(),
                "Origin dbType is not allowed to convert to Mysql trigger: " + originType);
        }
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTrigger other) {
        // Only another MySql56Trigger is accepted; for one, the result is null.
        if (!(other instanceof MySql56Trigger)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

}
