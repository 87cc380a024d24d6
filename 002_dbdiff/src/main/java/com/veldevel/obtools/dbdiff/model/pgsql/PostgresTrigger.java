/*
 * Binds a trigger to a PostgresSchema; compareTo throws UnmatchedObjectTypeException for any
 * AbstractTrigger that is not a PostgresTrigger and otherwise returns null.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;

import java.util.List;

public class PostgresTrigger extends AbstractTrigger {
    public PostgresTrigger(PostgresSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTrigger that) {
        if (!(that instanceof PostgresTrigger)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}
