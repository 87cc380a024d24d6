/*
 * Models a DB2 LUW synonym that belongs to a Db2LuwSchema: buildDefinition produces its create
 * definition, and compareTo first checks that the other side is also a DB2 LUW synonym.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;

import java.util.List;

public class Db2LuwSynonym extends AbstractSynonym {
    public Db2LuwSynonym(Db2LuwSchema schema) {
        super(schema);
    }

    /**
     * Returns a new list with exactly one CreateObjectDefine, tagged SYNONYM and keyed by the
     * simple object name, holding the builder's text after the inherited terminate.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.SYNONYM, getSimpleObjectName(),terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractSynonym source) {
        // A null source also fails instanceof, so it throws like a synonym of another type.
        if (!(source instanceof Db2LuwSynonym)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
