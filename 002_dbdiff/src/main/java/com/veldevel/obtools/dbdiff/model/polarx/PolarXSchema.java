/*
 * Represents a PolarX schema by reusing the MySQL 5.6 schema model, through two constructors: one
 * with a catalog name and one without. Rendering the schema itself as DDL is refused with an
 * UnsupportedOperationException.
 */
package com.veldevel.obtools.dbdiff.model.polarx;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;

public class PolarXSchema extends MySql56Schema {
    public PolarXSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    public PolarXSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        throw new UnsupportedOperationException("Not Implement");
    }
}
