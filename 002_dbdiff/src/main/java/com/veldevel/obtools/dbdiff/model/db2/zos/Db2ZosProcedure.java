/*
 * Binds the DB2 procedure model to a Db2ZosSchema and limits comparison to other Db2ZosProcedure
 * instances; all other behaviour is inherited from AbstractDb2Procedure.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Procedure;

import java.util.List;

/**
 * DB2 zOS存储过程对象
 */
public class Db2ZosProcedure extends AbstractDb2Procedure {

    public Db2ZosProcedure(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractProcedure object) {
        // Null fails instanceof as well, so it throws rather than being compared.
        if (!(object instanceof Db2ZosProcedure)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO: 实现该方法
        return null;
    }
}
