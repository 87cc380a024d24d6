package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * DB2-ZOS - Schema（Database）
 */
public class Db2ZosSchema extends AbstractSchema {

    // The name of the database.
    private String name;

    // The authorization ID of the owner of the database.
    private String creator;

    // The name of the storage group used by default for the database.
    private String stGroup;

    // The default local buffer pool for the database.
    private String bPool;

    // The internal identifier of the database.
    private Integer dbId;

    // Reserved.
    private String ibmReqd;

    // The authorization ID of the person who created the database.
    private String createdBy;

    // The type of the database (W: work file database).
    private String type;

    // For a DB2 data sharing environment, the name of the member that was specified in the CREATE DATABASE statement; blank, for non data sharing.
    private String groupMember;

    // The create date and time of the database.
    private Timestamp createDts;

    // The last altered date and time of the database.
    private Timestamp altereDts;

    // The encoding scheme of the database (A: ASCII, E: EBCDIC, U: UNICODE).
    private String encodingScheme;

    // The single byte code CCSID.
    private Integer sbcsCcsid;

    // The double byte code CCSID.
    private Integer dbcsCcsid;

    // The mixed CCSID.
    private Integer mixedCcsid;

    // The default buffer pool for index spaces for the database.
    private String indexBp;

    // Whether CREATE IMPLICIT TABLESPACE is specified,
    // blank if TYPE is W,
    // Y if IMPLICIT TABLESPACE WITH LOGGING is specified,
    // N if IMPLICIT TABLESPACE WITHOUT LOGGING is specified.
    private String implicit;

    // The owner type of the database (S: a single authorization ID, R: a role).
    private String creatorType;

    // The release in which the row in SYSDATABASE was created.
    private String relCreated;

    /**
     * This maps a one-letter encoding code to CCSID text. Each value carries a leading space
     * because buildGrammar appends it directly after "CCSID" with no separator. For example, "E"
     * becomes " CCSID EBCDIC". The map is built per instance, not shared.
     */
    private final Map<String, String> encodingSchemeMapping = new HashMap<String, String>() {
        // An anonymous HashMap subclass is Serializable, so it declares its own serialVersionUID.
        private static final long serialVersionUID = 8880739036190048294L;

        {
            this.put("E", " EBCDIC");
            this.put("A", " ASCII");
            this.put("U", " UNICODE");
        }
    };

    /**
     * This overload is for the form without a catalog name. Both constructors only pass their
     * arguments to AbstractSchema.
     */
    public Db2ZosSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    /**
     * This overload is for the form that also carries a catalog name.
     */
    public Db2ZosSchema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    /**
     * This emits clauses in a fixed order: BUFFERPOOL, INDEXBP, AS WORKFILE [FOR member],
     * STOGROUP, CCSID. Any clause whose field fails isNotBlank is omitted. The database name comes
     * from getSchemaName(), not the name field. No statement terminator is added. For example,
     * bPool BP0, stGroup SG1 and encodingScheme E yield "CREATE DATABASE <schema> BUFFERPOOL BP0
     * STOGROUP SG1 CCSID EBCDIC".
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE DATABASE ").append(this.getSchemaName());
        // Specifies an existing default buffer pool for all table spaces and index spaces that are implicitly created.
        if (StringUtils.isNotBlank(this.getBPool())) {
            sb.append(" BUFFERPOOL ").append(this.getBPool());
        }
        if (StringUtils.isNotBlank(this.getIndexBp())) {
            sb.append(" INDEXBP ").append(this.getIndexBp());
        }
        // Specify how workfiles in the database will be used
        // AS WORKFILE	Identifies the database as being used to create work files
        // AS WORKFILE FOR subsystem	Identifies the database as being used more globally
        // across multiple subsystems to create work files
        if ("W".equals(this.getType())) {
            sb.append(" AS WORKFILE");
            // The FOR clause is only reachable when type is W. A group member on any other
            // database type is ignored.
            if (StringUtils.isNotBlank(this.getGroupMember())) {
                sb.append(" FOR ").append(this.getGroupMember());
            }
        }
        // Specify what storage group to use for defining underlying VSAM data sets for user-defined or implicitly created table spaces and index spaces.
        if (StringUtils.isNotBlank(this.getStGroup())) {
            sb.append(" STOGROUP ").append(this.getStGroup());
        }
        // Specify a coded character set identifier (CCSID) for all encoding tables for the database
        String encodingSchema = this.getEncodingScheme();
        if (StringUtils.isNotBlank(encodingSchema)) {
            // No space is written after CCSID here because the mapped value already begins with
            // one.
            sb.append(" CCSID").append(this.getEncodingSchemeMapping().get(encodingSchema));
        }

        return sb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getStGroup() {
        return stGroup;
    }

    public void setStGroup(String stGroup) {
        this.stGroup = stGroup;
    }

    public String getBPool() {
        return bPool;
    }

    public void setBPool(String bPool) {
        this.bPool = bPool;
    }

    public Integer getDbId() {
        return dbId;
    }

    public void setDbId(Integer dbId) {
        this.dbId = dbId;
    }

    public String getIbmReqd() {
        return ibmReqd;
    }

    public void setIbmReqd(String ibmReqd) {
        this.ibmReqd = ibmReqd;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupMember() {
        return groupMember;
    }

    public void setGroupMember(String groupMember) {
        this.groupMember = groupMember;
    }

    public Timestamp getCreateDts() {
        return createDts;
    }

    public void setCreateDts(Timestamp createDts) {
        this.createDts = createDts;
    }

    public Timestamp getAltereDts() {
        return altereDts;
    }

    public void setAltereDts(Timestamp altereDts) {
        this.altereDts = altereDts;
    }

    public String getEncodingScheme() {
        return encodingScheme;
    }

    public void setEncodingScheme(String encodingScheme) {
        this.encodingScheme = encodingScheme;
    }

    public Integer getSbcsCcsid() {
        return sbcsCcsid;
    }

    public void setSbcsCcsid(Integer sbcsCcsid) {
        this.sbcsCcsid = sbcsCcsid;
    }

    public Integer getDbcsCcsid() {
        return dbcsCcsid;
    }

    public void setDbcsCcsid(Integer dbcsCcsid) {
        this.dbcsCcsid = dbcsCcsid;
    }

    public Integer getMixedCcsid() {
        return mixedCcsid;
    }

    public void setMixedCcsid(Integer mixedCcsid) {
        this.mixedCcsid = mixedCcsid;
    }

    public String getIndexBp() {
        return indexBp;
    }

    public void setIndexBp(String indexBp) {
        this.indexBp = indexBp;
    }

    public String getImplicit() {
        return implicit;
    }

    public void setImplicit(String implicit) {
        this.implicit = implicit;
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

    /**
     * This returns the live map, not a copy. Entries changed through it affect every later
     * buildGrammar call on this instance.
     */
    public Map<String, String> getEncodingSchemeMapping() {
        return encodingSchemeMapping;
    }
}
