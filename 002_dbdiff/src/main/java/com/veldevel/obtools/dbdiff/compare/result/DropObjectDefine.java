/*
 * Marks an object present where it is not expected: status is fixed to UNEXPECTED, giving a DROP
 * DDL type, whose negative weight sorts drops of mapped object types ahead of alters and creates.
 */
package com.veldevel.obtools.dbdiff.compare.result;

import com.veldevel.obtools.dbdiff.enums.ObjectType;

import java.util.List;

public class DropObjectDefine extends ObjectDefine {
    public DropObjectDefine(ObjectType objectType, String objectName, String objectGrammar) {
        super(objectType, objectName, ObjectStatus.UNEXPECTED, objectGrammar);
    }

    public DropObjectDefine(ObjectType objectType, String objectName, String objectGrammar
            , List<ObjectDefine> subObjectDefines) {
        super(objectType, objectName, ObjectStatus.UNEXPECTED, objectGrammar, subObjectDefines);
    }
}
