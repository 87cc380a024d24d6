/*
 * Db2ZosFunction is the z/OS function model on top of the DB2 function base. Its compareTo rejects
 * any function that is not a z/OS function.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Function;

import java.util.List;

public class Db2ZosFunction extends AbstractDb2Function {


    public Db2ZosFunction(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractFunction other) {
        // Any non-Db2ZosFunction throws UnmatchedObjectTypeException. A matching function returns
        // null rather than a list.
        if (!(other instanceof Db2ZosFunction)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
