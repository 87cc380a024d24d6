/*
 * Models a DB2 LUW database link of a schema; buildDefinition yields a one-element list holding a
 * DBLINK create definition under the link's simple object name, and compareTo accepts only another
 * link of this class.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractDatabaseLink;

import java.util.List;

public class Db2LuwDatabaseLink extends AbstractDatabaseLink {

    public Db2LuwDatabaseLink(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.DBLINK, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractDatabaseLink other) {
        // Any other subclass, or null, fails the instanceof test and throws
        // UnmatchedObjectTypeException.
        if (!(other instanceof Db2LuwDatabaseLink)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
