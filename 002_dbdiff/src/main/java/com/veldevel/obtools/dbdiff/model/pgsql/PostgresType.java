/*
 * Binds a type to a PostgresSchema; compareTo throws UnmatchedObjectTypeException for any
 * AbstractType that is not a PostgresType and otherwise returns null.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractType;

import java.util.List;

public class PostgresType extends AbstractType {

    public PostgresType(PostgresSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractType that) {
        if (!(that instanceof PostgresType)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}
