/*
 * Defines an ObKV metadata accessor in the AbstractMetadataAccessor hierarchy, whose constructor
 * passes the given Configure unchanged to the base class.
 */
package com.veldevel.obtools.dbdiff.accessor.obkv;

import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

public class ObKVMetadataAccessor extends AbstractMetadataAccessor {

    public ObKVMetadataAccessor(Configure configure) {
        super(configure);
    }

    @Override
    public AbstractDatabase queryMetadata() throws Exception {
        return null;
    }
}
