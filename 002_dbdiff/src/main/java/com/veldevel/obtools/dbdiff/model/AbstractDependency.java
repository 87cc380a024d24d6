/*
 * Holds one dependency row, that is an object's type and name plus the type, owner and name of the
 * object it references. It renders the dependent end and the referenced end as graph keys of the
 * form "[TYPE]name". AbstractDatabase.sortByDependencies uses these two keys as the predecessor
 * and successor of an edge.
 */
package com.veldevel.obtools.dbdiff.model;

public abstract class AbstractDependency extends AbstractOwnership {

    private String objType;
    private String objName;
    private String refObjType;
    private String refObjOwner;
    private String refObjName;

    public AbstractDependency(AbstractSchema schema) {
        super(schema);
    }

    public StringBuilder buildPredecessor() {
        StringBuilder sb = new StringBuilder();
        sb.append("[" + getObjType() + "]");
        // With the global withSchema setting on, type VIEW, name V1 and schema APP give
        // "[VIEW]APP.V1"; with it off, the key is "[VIEW]V1".
        if (super.getGlobal().withSchema()) {
            sb.append(getSchemaName()).append(".");
        }
        return sb.append(getObjName());
    }

    public StringBuilder buildSuccessor() {
        StringBuilder sb = new StringBuilder();
        sb.append("[" + getRefObjType() + "]");
        // Both keys take their schema prefix from this row's own getSchemaName(), not from
        // refObjOwner.
        if (super.getGlobal().withSchema()) {
            sb.append(getSchemaName()).append(".");
        }
        return sb.append(getRefObjName());
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getRefObjType() {
        return refObjType;
    }

    public void setRefObjType(String refObjType) {
        this.refObjType = refObjType;
    }

    public String getRefObjOwner() {
        return refObjOwner;
    }

    public void setRefObjOwner(String refObjOwner) {
        this.refObjOwner = refObjOwner;
    }

    public String getRefObjName() {
        return refObjName;
    }

    public void setRefObjName(String refObjName) {
        this.refObjName = refObjName;
    }

}
