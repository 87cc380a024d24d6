/*
 * Models a DB2 LUW stored procedure: buildDefinition turns the stored routine text into a CREATE
 * OR REPLACE statement, and compareTo accepts only another Db2LuwProcedure.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;

import java.util.List;

public class Db2LuwProcedure extends AbstractProcedure {

    public Db2LuwProcedure(Db2LuwSchema schema) {
        super(schema);
    }

    /**
     * Only the prefix is added, so getText must start at the object keyword: text PROCEDURE P1 ...
     * becomes CREATE OR REPLACE PROCEDURE P1 ..., which is terminated and wrapped in one PROCEDURE
     * definition keyed by the simple name.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE ");
        sb.append(getText());
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.PROCEDURE, getSimpleObjectName(), terminate(sb)));

    }

    @Override
    public List<ObjectDefine> compareTo(AbstractProcedure source) {
        // A null source also fails instanceof and throws.
        if (!(source instanceof Db2LuwProcedure)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}
