/*
 * Maps each comparison outcome to the kind of DDL that resolves it; ObjectDefine stores both names
 * and takes its sort weight from the DDL type.
 */
package com.veldevel.obtools.dbdiff.compare.result;

import com.veldevel.obtools.dbdiff.enums.DdlType;

public enum ObjectStatus {
    MISSING(DdlType.CREATE),
    MISMATCH(DdlType.ALTER),
    UNEXPECTED(DdlType.DROP),
    UNSUPPORTED(DdlType.MANUAL),
    WRAPPER(DdlType.MIXED),
    ;
    private DdlType ddlType;

    ObjectStatus(DdlType ddlType) {
        this.ddlType = ddlType;
    }

    public DdlType getDdlType() {
        return ddlType;
    }
}
