/*
 * Groups related definitions under one named object that has no grammar of its own; status WRAPPER
 * maps to MIXED, which weighs the same as ALTER.
 */
package com.veldevel.obtools.dbdiff.compare.result;

import com.veldevel.obtools.dbdiff.enums.ObjectType;

import java.util.List;

public class WrapperObjectDefine extends ObjectDefine {
    public WrapperObjectDefine(ObjectType objectType, String objectName, List<ObjectDefine> objectDefines) {
        super(objectType, objectName, ObjectStatus.WRAPPER, null, objectDefines);
    }
}
