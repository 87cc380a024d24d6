/*
 * Marks an object missing from one side: status is fixed to MISSING, so its DDL type is CREATE.
 * The constructors differ only in whether they carry a sub type, child definitions and
 * prerequisite definitions, and the base constructor sorts each list it is given in place.
 */
package com.veldevel.obtools.dbdiff.compare.result;

import com.veldevel.obtools.dbdiff.enums.ObjectType;

import java.util.List;

public class CreateObjectDefine extends ObjectDefine {
    public CreateObjectDefine(ObjectType objectType, String objectName, String objectGrammar) {
        super(objectType, objectName, ObjectStatus.MISSING, objectGrammar);
    }

    public CreateObjectDefine(ObjectType objectType, String subType, String objectName, String objectGrammar) {
        super(objectType, subType, objectName, ObjectStatus.MISSING, objectGrammar);
    }

    public CreateObjectDefine(ObjectType objectType, String objectName, String objectGrammar
            , List<ObjectDefine> subObjectDefines) {
        super(objectType, objectName, ObjectStatus.MISSING, objectGrammar, subObjectDefines);
    }

    /**
     * Prerequisites go into their own list, apart from the children, and subType is left null.
     */
    public CreateObjectDefine(ObjectType objectType, String objectName, String objectGrammar
            , List<ObjectDefine> subObjectDefines, List<ObjectDefine> preObjectDefines) {
        super(objectType, objectName, ObjectStatus.MISSING, objectGrammar, subObjectDefines, preObjectDefines);
    }

    /**
     * Passes a null origin grammar and no prerequisites.
     */
    public CreateObjectDefine(ObjectType objectType, String subType, String objectName, String objectGrammar
            , List<ObjectDefine> subObjectDefines) {
        super(objectType, subType, objectName, ObjectStatus.MISSING, objectGrammar, null, subObjectDefines);
    }
}
