/*
 * Metadata accessor built on AbstractMetadataAccessor whose queryMetadata is narrowed to return an
 * AdbMySqlDatabase.
 */
package com.veldevel.obtools.dbdiff.accessor.adb;

import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.model.adbmysql.AdbMySqlDatabase;

public class AnalyticMetadataAccessor extends AbstractMetadataAccessor {

    public AnalyticMetadataAccessor(Configure configure) {
        super(configure);
    }

    /**
     * This is a covariant override: its return type narrows the interface's AbstractDatabase.
     */
    @Override
    public AdbMySqlDatabase queryMetadata() throws Exception {
        return null;
    }
}
