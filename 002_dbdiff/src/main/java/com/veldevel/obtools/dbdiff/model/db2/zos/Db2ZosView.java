package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2View;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xView;

import java.util.List;

public class Db2ZosView extends AbstractDb2View {
    private String check;

    /* Under IBM Required tool control, read only */
    private String ibmreqd;

    /* What are the schemas in the path for this view? */
    private String pathSchemas;

    /* Indicates the release that the row changed. */
    private String relCreated;

    /* Indicates the type of view. "S" indicates a system maintained materialized query table. */
    private String type;

    /* Indicates when a system maintained materialized query table makes the data in the table available for querying.
        "D" indicates the table is deferred refresh. "I" indicates the table refresh is immediate. */
    private String refresh;

    /* Indicates if the view can be used as a replacement for a base table.
        "E" indicates the view can be used as a replacement. "D" indicates it cannot be used. */
    private String enable;

    /* Indicates when a system maintained materialized query table can be used in a cached plan for a dynamic query. A
        blank value indicates the table is not eligible. "U" indicates the table is eligible unconditionally and the
        system is always maintained. "S" indicates the table is eligible for optimization unconditionally, but the
        system is refreshed deferred. "Q" indicates eligibility is determined by the CURRENT MAINTAINED TABLE TYPES
        FOR OPTIMIZATION register. */
    private String maintenance;

    /* Indicates whether the materialized query table is computed by REFRESH TABLE (IMMEDIATE). A timestamp indicates
        the point in time when the last REFRESH TABLE statement with the IMMEDIATE option was processed. */
    private String refreshTime;

    /* Indicates the isolation level in effect when the view is created. U indicates the UR isolation level. C indicates
        the CS isolation level. R indicates the RR isolation level. */
    private String isolation;

    private String signature;

    /* SQL CCSID for application encoding scheme */
    private Integer appEncodingCcsid;

    /* Type of owner of this view. */
    private String ownerType;

    private Integer envId;

    /* The SQL statement that was specified when this view was created, or the text of the last ALTER
    statement that was processed for this view. */
    @MapField(
            targetClass = ObOracle22xView.class,
            targetField = "text"
    )
    private String statement;

    public Db2ZosView(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append(getStatement());
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.VIEW, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView other) {
        if (!(other instanceof Db2ZosView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getIbmreqd() {
        return ibmreqd;
    }

    public void setIbmreqd(String ibmreqd) {
        this.ibmreqd = ibmreqd;
    }

    public String getPathSchemas() {
        return pathSchemas;
    }

    public void setPathSchemas(String pathSchemas) {
        this.pathSchemas = pathSchemas;
    }

    public String getRelCreated() {
        return relCreated;
    }

    public void setRelCreated(String relCreated) {
        this.relCreated = relCreated;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getIsolation() {
        return isolation;
    }

    public void setIsolation(String isolation) {
        this.isolation = isolation;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getAppEncodingCcsid() {
        return appEncodingCcsid;
    }

    public void setAppEncodingCcsid(Integer appEncodingCcsid) {
        this.appEncodingCcsid = appEncodingCcsid;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public Integer getEnvId() {
        return envId;
    }

    public void setEnvId(Integer envId) {
        this.envId = envId;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }
}
