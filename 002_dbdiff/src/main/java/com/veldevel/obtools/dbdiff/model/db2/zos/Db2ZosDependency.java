/*
 * Db2ZosDependency is a plain mutable record for one dependency row. It has one group of fields
 * prefixed b, one group prefixed d, an ibmreqd string and an Integer bAuth. Every field starts
 * null and holds whatever its setter last stored, with no conversion or checks. The constructor
 * passes the schema to the DB2 base class.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Dependency;

public class Db2ZosDependency extends AbstractDb2Dependency {

    /**
     * These b-prefixed fields describe one side of the dependency; bColNo and bAuth are the only
     * non-String values in the class.
     */
    private String bName;
    private String bSchema;
    private String bColName;
    /**
     * bColNo is a boxed Integer, so it stays null when no column number was set. Unboxing it
     * without a null check would throw.
     */
    private Integer bColNo;
    private String bType;
    private String bOwner;
    private String bOwnerType;

    /**
     * The d-prefixed group mirrors the b group and adds dVersion.
     */
    private String dName;
    private String dSchema;
    private String dVersion;
    private String dColName;
    /**
     * Unlike bColNo, dColNo is a String, so comparing the two column numbers needs an explicit
     * conversion.
     */
    private String dColNo;
    private String dType;
    private String dOwner;
    private String dOwnerType;

    private String ibmreqd;

    /**
     * bAuth is also boxed and is null until setBAuth is called.
     */
    private Integer bAuth;

    public Db2ZosDependency(Db2ZosSchema schema) {
        super(schema);
    }

    public String getBName() {
        return bName;
    }

    public void setBName(String bName) {
        this.bName = bName;
    }

    public String getBSchema() {
        return bSchema;
    }

    /**
     * The capitalised parameter is assigned to the lower-case field bSchema, so getBSchema returns
     * it.
     */
    public void setBSchema(String BSchema) {
        this.bSchema = BSchema;
    }

    public String getBColName() {
        return bColName;
    }

    public void setBColName(String bColName) {
        this.bColName = bColName;
    }

    public Integer getBColNo() {
        return bColNo;
    }

    public void setBColNo(Integer bColNo) {
        this.bColNo = bColNo;
    }

    public String getBType() {
        return bType;
    }

    public void setBType(String bType) {
        this.bType = bType;
    }

    public String getBOwner() {
        return bOwner;
    }

    public void setBOwner(String bOwner) {
        this.bOwner = bOwner;
    }

    public String getBOwnerType() {
        return bOwnerType;
    }

    public void setBOwnerType(String bOwnerType) {
        this.bOwnerType = bOwnerType;
    }

    public String getDName() {
        return dName;
    }

    public void setDName(String dName) {
        this.dName = dName;
    }

    public String getDSchema() {
        return dSchema;
    }

    /**
     * Like setBSchema, this stores its capitalised parameter into the field dSchema.
     */
    public void setDSchema(String DSchema) {
        this.dSchema = DSchema;
    }

    public String getDVersion() {
        return dVersion;
    }

    public void setDVersion(String dVersion) {
        this.dVersion = dVersion;
    }

    public String getDColName() {
        return dColName;
    }

    public void setDColName(String dColName) {
        this.dColName = dColName;
    }

    public String getDColNo() {
        return dColNo;
    }

    public void setDColNo(String dColNo) {
        this.dColNo = dColNo;
    }

    public String getDType() {
        return dType;
    }

    public void setDType(String dType) {
        this.dType = dType;
    }

    public String getDOwner() {
        return dOwner;
    }

    public void setDOwner(String dOwner) {
        this.dOwner = dOwner;
    }

    public String getDOwnerType() {
        return dOwnerType;
    }

    public void setDOwnerType(String dOwnerType) {
        this.dOwnerType = dOwnerType;
    }

    public String getIbmreqd() {
        return ibmreqd;
    }

    public void setIbmreqd(String ibmreqd) {
        this.ibmreqd = ibmreqd;
    }

    public Integer getBAuth() {
        return bAuth;
    }

    public void setBAuth(Integer bAuth) {
        this.bAuth = bAuth;
    }

}
