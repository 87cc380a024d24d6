/*
 * Builds the database model through the accessor that `MetadataAccessorFactory` picks for the
 * configuration. If no object types are included, it returns an empty database without any query.
 * Any failure during the query is wrapped in `DatabaseAccessException`.
 */
package com.veldevel.obtools.dbdiff.builder;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.accessor.factory.MetadataAccessorFactory;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.exception.DatabaseAccessException;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDatabaseBuilderImpl implements DatabaseBuilder {

    private static final Logger log = LoggerFactory.getLogger(DefaultDatabaseBuilderImpl.class);

    @Override
    public AbstractDatabase build(Configure configure) {

        // With no included object types, nothing would be compared, so an empty database model is
        // returned and no accessor is created.
        if (CollectionUtils.isEmpty(configure.getIncludeObjectTypes())){
            log.warn("Include types is empty. Ignore schema: {}",configure.getSchemaName());
            return MetadataAccessorFactory.emptyDatabase(configure);
        }

        // `build` declares no checked exceptions, so `DatabaseAccessException` must be unchecked;
        // every exception from creating or querying the accessor surfaces as that one type.
        try {
            return MetadataAccessorFactory.get(configure).queryMetadata();
        } catch (Exception ex) {
            throw new DatabaseAccessException(ex);
        }
    }
}
