package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Synonym;

import java.sql.Timestamp;
import java.util.List;

/**
 * Models a DB2 for z/OS synonym. The extra fields hold SYSSYNONYMS catalog columns, and the DDL
 * built below does not use them.
 */
public class Db2ZosSynonym extends AbstractDb2Synonym {

    /**
     * Identifies the IBMREQD column of the SYSSYNONYMS catalog table.
     */
    private String ibmreqd;
    /**
     * Identifies the CREATEDBY column of the SYSSYNONYMS catalog table.
     */
    private String createdBy;
    /**
     * Identifies the CREATEDTS column of the SYSSYNONYMS catalog table.
     */
    private Timestamp createdTs;
    /**
     * Identifies the CREATORTYPE column of the SYSSYNONYMS catalog table.
     */
    private String creatorType;
    /**
     * Indicates whether the synonym was created during DB2 version migration. Possible values are:
     * Y The synonym was created during DB2 version migration 12 The synonym was created using a DB2 12 version
     */
    private String relCreated;

    public Db2ZosSynonym(Db2ZosSchema schema) {
        super(schema);
    }

    /**
     * Produces exactly one CREATE SYNONYM statement. The target is written as owner.table, or as
     * the bare table name when the owner is blank.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE SYNONYM ").append(getSchemaObjectName());

        sb.append(" FOR ");
        // The owner qualifier and its dot are emitted only for a non-blank owner, so a null or
        // blank owner never yields a leading dot.
        if (StringUtils.isNotBlank(this.getTableOwner())) {
            sb.append(wrap(this.getTableOwner())).append(".");
        }
        sb.append(wrap(this.getTableName()));

        return Lists.newArrayList(new CreateObjectDefine(
                ObjectType.SYNONYM, this.getSimpleObjectName(), terminate(sb)));
    }

    /**
     * Throws UnmatchedObjectTypeException when other is not a Db2ZosSynonym. For a matching type
     * it returns null rather than a list.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractSynonym other) {
        if (!(other instanceof Db2ZosSynonym)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getIbmreqd() {
        return ibmreqd;
    }

    public void setIbmreqd(String ibmreqd) {
        this.ibmreqd = ibmreqd;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Timestamp getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(Timestamp createdTs) {
        this.createdTs = createdTs;
    }

    public String getCreatorType() {
        return creatorType;
    }

    public void setCreatorType(String creatorType) {
        this.creatorType = creatorType;
    }

    public String getRelCreated() {
        return relCreated;
    }

    public void setRelCreated(String relCreated) {
        this.relCreated = relCreated;
    }
}
