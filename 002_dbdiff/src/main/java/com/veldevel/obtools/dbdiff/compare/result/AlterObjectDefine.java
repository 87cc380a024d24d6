/*
 * Marks an object that exists on both sides but differs: status is fixed to MISMATCH, which maps
 * to an ALTER DDL type, and any child list is sorted by the base constructor.
 */
package com.veldevel.obtools.dbdiff.compare.result;

import com.veldevel.obtools.dbdiff.enums.ObjectType;

import java.util.List;

public class AlterObjectDefine extends ObjectDefine {
    public AlterObjectDefine(ObjectType objectType, String objectName, String objectGrammar) {
        super(objectType, objectName, ObjectStatus.MISMATCH, objectGrammar);
    }

    public AlterObjectDefine(ObjectType objectType, String objectName, String objectGrammar
            , List<ObjectDefine> subObjectDefines) {
        super(objectType, objectName, ObjectStatus.MISMATCH, objectGrammar, subObjectDefines);
    }
}
