package com.veldevel.obtools.dbdiff.builder;

import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

/**
 * Builds the metadata model of one database from a `Configure`.
 */
public interface DatabaseBuilder {

    public AbstractDatabase build(Configure configure);

}
