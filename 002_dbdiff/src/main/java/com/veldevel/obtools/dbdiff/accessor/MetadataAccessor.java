package com.veldevel.obtools.dbdiff.accessor;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

public interface MetadataAccessor {

    /**
     * Loads the database model from its source. Failures reach the caller as checked exceptions.
     */
    AbstractDatabase queryMetadata() throws Exception;
}
