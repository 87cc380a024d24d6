/*
 * Defines a SQL Server metadata accessor in the AbstractMetadataAccessor hierarchy, whose
 * constructor passes the given Configure unchanged to the base class.
 */
package com.veldevel.obtools.dbdiff.accessor.mssql;

import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

public class SqlServerMetadataAccessor extends AbstractMetadataAccessor {

    public SqlServerMetadataAccessor(Configure configure) {
        super(configure);
    }

    @Override
    public AbstractDatabase queryMetadata() throws Exception {
        return null;
    }
}
