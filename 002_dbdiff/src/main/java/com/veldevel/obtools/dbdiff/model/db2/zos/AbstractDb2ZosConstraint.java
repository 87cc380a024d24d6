/*
 * Shared base for DB2 z/OS constraints. It stores the catalog columns common to them alongside the
 * schema handed to AbstractDb2Constraint. Subclasses such as Db2ZosCheck inherit these fields and
 * add their own grammar and comparison. The fields are plain properties set through the setters.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Constraint;

import java.sql.Timestamp;

/**
 * DB2 zOS 约束抽象信息
 *
 */
public abstract class AbstractDb2ZosConstraint extends AbstractDb2Constraint {

    private String tbCreator;

    private String tbName;

    private String ixOwner;

    private String ixName;

    /**
     * colCount is a primitive int, so it reads as 0 until a setter supplies a value.
     */
    private int colCount;

    private String ibmreqd;

    /**
     * createDts is an object reference and stays null unless it is set.
     */
    private Timestamp createDts;

    private String relCreated;

    public AbstractDb2ZosConstraint(Db2ZosSchema schema) {
        super(schema);
    }


    ///CHECKSTYLE:OFF
    public String getTbCreator() {
        return tbCreator;
    }

    public void setTbCreator(String tbCreator) {
        this.tbCreator = tbCreator;
    }

    public String getTbName() {
        return tbName;
    }

    public void setTbName(String tbName) {
        this.tbName = tbName;
    }

    public String getIxOwner() {
        return ixOwner;
    }

    public void setIxOwner(String ixOwner) {
        this.ixOwner = ixOwner;
    }

    public String getIxName() {
        return ixName;
    }

    public void setIxName(String ixName) {
        this.ixName = ixName;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public String getIbmreqd() {
        return ibmreqd;
    }

    public void setIbmreqd(String ibmreqd) {
        this.ibmreqd = ibmreqd;
    }

    public Timestamp getCreateDts() {
        return createDts;
    }

    public void setCreateDts(Timestamp createDts) {
        this.createDts = createDts;
    }

    public String getRelCreated() {
        return relCreated;
    }

    public void setRelCreated(String relCreated) {
        this.relCreated = relCreated;
    }
    ///CHECKSTYLE:ON
}
