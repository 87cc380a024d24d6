package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Routine;

import java.math.BigDecimal;

/**
 * DB2-ZOS - Routine
 */
public class Db2ZosRoutine extends AbstractDb2Routine {

    // Schema.
    private String schema;

    // Owner of the routine.
    private String owner;

    // Routine name.
    private String name;

    // Routine type (F: Function, P: Procedure).
    private String routineType;

    // Definer.
    private String createdBy;

    // Specific routine name.
    private String specificName;

    // Internal identifier of the routine.
    private Integer routineId;

    // Identifier of the return type.
    private Integer returnType;

    // Origin of the routine.
    private String origin;

    // Function type (C: Column, S: Scalar, T: Table).
    private String functionType;

    // Number of parameters.
    private String parmCount;

    // Language.
    private String language;

    // ID of the collection for routines of language SQL.
    private String collid;

    // SCHEMA name for the source function.
    private String sourceSchema;

    // Specific function name for the source function.
    private String sourceSpecific;

    // If the result is deterministic.
    private String deterministic;

    // Defines whether the function has side effects (E: Yes, N: No).
    private String externalAction;

    // Whether RETURNS NULL ON NULL INPUT is specified.
    private String nullCall;

    // Whether the function is a cast function.
    private String castFunction;

    // Whether scratchpad is specified.
    private String scratchPad;

    // Length of the scratchpad.
    private Integer scratchPadLength;

    // Whether final call is specified.
    private String finalCall;

    // What parallelism options are used.
    private String parallel;

    // How parameters are passed (A: ANSI, G: GENERAL, S: GENERAL WITH NULLS, D: DB2SQL, Q: SQL).
    private String parameterStyle;

    // If the routine is not running in a WLM-established address space, whether the function is run on a TCB or SRB.
    private String fenced;

    // The kind of SQL statements the routine can issue:
    // N - Does not use SQL statements;
    // C - Contains SQL statements that neither read nor modify data in tables;
    // R - Contains SQL statements that read data from tables, but do not modify data in tables;
    // M - Contains SQL statements that read or modify data in tables.
    private String sqlDataAccess;

    // Whether the routine uses DBINFO.
    private String dbInfo;

    // Specifies if the routine should stay loaded in the address space for reuse
    private String stayResident;

    // Runtime limit, in SUs or CPU service units, for an execution of this routine.
    private Integer asuTime;

    // WLM execution environment in which this routine executes.
    private String wlmEnvironment;

    // WLM Environment for nested activations.
    private String wlmEnvForNested;

    // Whether the program or method is reentrant.
    private String programType;

    // Value of the EXTERNAL SECURITY option (N: None, D: DB2, E: Environment, U: User).
    private String externalSecurity;

    // COMMIT ON RETURN setting (Y: Yes, N: No).
    private String commitOnReturn;

    // Maximum number of result sets the routine can return.
    private Integer resultSets;

    // Number of LOB columns used as parameters for this routine, for Java routines.
    private Integer lobColumns;

    // Reserved.
    private String ibmreqd;

    // IO cost per invocation of this routine.
    private BigDecimal iosPerInvoc;

    // Instructions per invocation cost for this routine.
    private BigDecimal instsPerInvoc;

    // Initial IO cost for this routine.
    private BigDecimal initialIos;

    // Initial instruction cost for this routine.
    private BigDecimal initialInsts;

    // Estimate of how many rows this table function will generate.
    private Integer cardinality;

    // Number of result columns for a table function.
    private Integer resultCols;

    // External name string to reference routine at run time.
    private String externalName;

    // Run OPTIONS string to use for running routine.
    private String runOpts;

    // Arbitrary strings or notes about this routine (usually NULL).
    private String remarks;

    // Java specific method signature (Java only).
    private String javaSignature;

    // Name of the class this method is in (Java only).
    private String clazz;

    // For a Java function, the jar schema used.
    private String jarSchema;

    // For a Java function, the jar id used.
    private String jarId;

    // Special register setting of the routine.
    private String specialRegs;

    // The number of deployed materialized query tables for which this routine provides data.
    private Integer numDepMqts;

    // Maximum number of failures.
    private Integer maxFailure;

    // CCSID setting of the parameters.
    private Integer parameterCcsid;

    // Version ID of the routine.
    private String version;

    // Token used for concurrency control.
    private String conToken;

    // Specifies whether or not the routine is active
    private String active;

    // Debug mode of the routine.
    private Integer debugMode;

    // TEXT ENVIRONMENT ID (CCSID value) for the text value specified in the COMMENT ON statement.
    private Integer textEnvId;

    // TEXT ROW ID used to qualify a TEXT value specified in the COMMENT ON statement.
    private String textRowId;

    // TEXT value specified in the COMMENT ON statement.
    private String text;

    // Type of the OWNER of the routine (S: A single authorization ID, R: A role).
    private String ownerType;

    // Format of the character string parameters of the routine.
    private Integer parameterVarcharForm;

    // Release in which the row was created.
    private String relCreated;

    // Package path set for the execution of the routine.
    private String packagePath;

    // Whether owner of calling routine is granted table privs
    private String secure;

    // Whether routine is inline
    private String inline;

    // Whether the routine is system defined.
    private String systemDefined;

    /**
     * Every field here has a plain getter and setter with no validation. Code letters such as F/P
     * for routine type or C/S/T for function type are stored exactly as given, and null is
     * accepted for every field.
     */
    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoutineType() {
        return routineType;
    }

    public void setRoutineType(String routineType) {
        this.routineType = routineType;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getSpecificName() {
        return specificName;
    }

    public void setSpecificName(String specificName) {
        this.specificName = specificName;
    }

    /**
     * Integer wrappers are used instead of int, so an unset numeric attribute stays null rather
     * than reading as 0.
     */
    public Integer getRoutineId() {
        return routineId;
    }

    public void setRoutineId(Integer routineId) {
        this.routineId = routineId;
    }

    /**
     * This holds a numeric identifier of the return type, not a type name. Callers must resolve it
     * elsewhere.
     */
    public Integer getReturnType() {
        return returnType;
    }

    public void setReturnType(Integer returnType) {
        this.returnType = returnType;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    /**
     * The parameter count is a String, unlike the other counts on this class, which are Integer.
     * Any caller needing a number has to parse it and handle null.
     */
    public String getParmCount() {
        return parmCount;
    }

    public void setParmCount(String parmCount) {
        this.parmCount = parmCount;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCollid() {
        return collid;
    }

    public void setCollid(String collid) {
        this.collid = collid;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    public String getSourceSpecific() {
        return sourceSpecific;
    }

    public void setSourceSpecific(String sourceSpecific) {
        this.sourceSpecific = sourceSpecific;
    }

    public String getDeterministic() {
        return deterministic;
    }

    public void setDeterministic(String deterministic) {
        this.deterministic = deterministic;
    }

    public String getExternalAction() {
        return externalAction;
    }

    public void setExternalAction(String externalAction) {
        this.externalAction = externalAction;
    }

    public String getNullCall() {
        return nullCall;
    }

    public void setNullCall(String nullCall) {
        this.nullCall = nullCall;
    }

    public String getCastFunction() {
        return castFunction;
    }

    public void setCastFunction(String castFunction) {
        this.castFunction = castFunction;
    }

    public String getScratchPad() {
        return scratchPad;
    }

    public void setScratchPad(String scratchPad) {
        this.scratchPad = scratchPad;
    }

    public Integer getScratchPadLength() {
        return scratchPadLength;
    }

    public void setScratchPadLength(Integer scratchPadLength) {
        this.scratchPadLength = scratchPadLength;
    }

    public String getFinalCall() {
        return finalCall;
    }

    public void setFinalCall(String finalCall) {
        this.finalCall = finalCall;
    }

    public String getParallel() {
        return parallel;
    }

    public void setParallel(String parallel) {
        this.parallel = parallel;
    }

    public String getParameterStyle() {
        return parameterStyle;
    }

    public void setParameterStyle(String parameterStyle) {
        this.parameterStyle = parameterStyle;
    }

    public String getFenced() {
        return fenced;
    }

    public void setFenced(String fenced) {
        this.fenced = fenced;
    }

    public String getSqlDataAccess() {
        return sqlDataAccess;
    }

    public void setSqlDataAccess(String sqlDataAccess) {
        this.sqlDataAccess = sqlDataAccess;
    }

    public String getDbInfo() {
        return dbInfo;
    }

    public void setDbInfo(String dbInfo) {
        this.dbInfo = dbInfo;
    }

    public String getStayResident() {
        return stayResident;
    }

    public void setStayResident(String stayResident) {
        this.stayResident = stayResident;
    }

    public Integer getAsuTime() {
        return asuTime;
    }

    public void setAsuTime(Integer asuTime) {
        this.asuTime = asuTime;
    }

    public String getWlmEnvironment() {
        return wlmEnvironment;
    }

    public void setWlmEnvironment(String wlmEnvironment) {
        this.wlmEnvironment = wlmEnvironment;
    }

    public String getWlmEnvForNested() {
        return wlmEnvForNested;
    }

    public void setWlmEnvForNested(String wlmEnvForNested) {
        this.wlmEnvForNested = wlmEnvForNested;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getExternalSecurity() {
        return externalSecurity;
    }

    public void setExternalSecurity(String externalSecurity) {
        this.externalSecurity = externalSecurity;
    }

    public String getCommitOnReturn() {
        return commitOnReturn;
    }

    public void setCommitOnReturn(String commitOnReturn) {
        this.commitOnReturn = commitOnReturn;
    }

    public Integer getResultSets() {
        return resultSets;
    }

    public void setResultSets(Integer resultSets) {
        this.resultSets = resultSets;
    }

    public Integer getLobColumns() {
        return lobColumns;
    }

    public void setLobColumns(Integer lobColumns) {
        this.lobColumns = lobColumns;
    }

    /**
     * This reserved value is carried as-is and is not interpreted by this class.
     */
    public String getIbmreqd() {
        return ibmreqd;
    }

    public void setIbmreqd(String ibmreqd) {
        this.ibmreqd = ibmreqd;
    }

    /**
     * The four cost estimates use BigDecimal, so fractional values keep their exact scale instead
     * of being rounded to a double. Each may be null.
     */
    public BigDecimal getIosPerInvoc() {
        return iosPerInvoc;
    }

    public void setIosPerInvoc(BigDecimal iosPerInvoc) {
        this.iosPerInvoc = iosPerInvoc;
    }

    public BigDecimal getInstsPerInvoc() {
        return instsPerInvoc;
    }

    public void setInstsPerInvoc(BigDecimal instsPerInvoc) {
        this.instsPerInvoc = instsPerInvoc;
    }

    public BigDecimal getInitialIos() {
        return initialIos;
    }

    public void setInitialIos(BigDecimal initialIos) {
        this.initialIos = initialIos;
    }

    public BigDecimal getInitialInsts() {
        return initialInsts;
    }

    public void setInitialInsts(BigDecimal initialInsts) {
        this.initialInsts = initialInsts;
    }

    public Integer getCardinality() {
        return cardinality;
    }

    public void setCardinality(Integer cardinality) {
        this.cardinality = cardinality;
    }

    public Integer getResultCols() {
        return resultCols;
    }

    public void setResultCols(Integer resultCols) {
        this.resultCols = resultCols;
    }

    public String getExternalName() {
        return externalName;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public String getRunOpts() {
        return runOpts;
    }

    public void setRunOpts(String runOpts) {
        this.runOpts = runOpts;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getJavaSignature() {
        return javaSignature;
    }

    public void setJavaSignature(String javaSignature) {
        this.javaSignature = javaSignature;
    }

    /**
     * The field is named clazz because class is a reserved word in Java.
     */
    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getJarSchema() {
        return jarSchema;
    }

    public void setJarSchema(String jarSchema) {
        this.jarSchema = jarSchema;
    }

    public String getJarId() {
        return jarId;
    }

    public void setJarId(String jarId) {
        this.jarId = jarId;
    }

    public String getSpecialRegs() {
        return specialRegs;
    }

    public void setSpecialRegs(String specialRegs) {
        this.specialRegs = specialRegs;
    }

    public Integer getNumDepMqts() {
        return numDepMqts;
    }

    public void setNumDepMqts(Integer numDepMqts) {
        this.numDepMqts = numDepMqts;
    }

    public Integer getMaxFailure() {
        return maxFailure;
    }

    public void setMaxFailure(Integer maxFailure) {
        this.maxFailure = maxFailure;
    }

    /**
     * CCSID values are kept as raw integers. No code page lookup or conversion happens here.
     */
    public Integer getParameterCcsid() {
        return parameterCcsid;
    }

    public void setParameterCcsid(Integer parameterCcsid) {
        this.parameterCcsid = parameterCcsid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The token is stored as an opaque String and is not parsed.
     */
    public String getConToken() {
        return conToken;
    }

    public void setConToken(String conToken) {
        this.conToken = conToken;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public Integer getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(Integer debugMode) {
        this.debugMode = debugMode;
    }

    public Integer getTextEnvId() {
        return textEnvId;
    }

    public void setTextEnvId(Integer textEnvId) {
        this.textEnvId = textEnvId;
    }

    public String getTextRowId() {
        return textRowId;
    }

    public void setTextRowId(String textRowId) {
        this.textRowId = textRowId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public Integer getParameterVarcharForm() {
        return parameterVarcharForm;
    }

    public void setParameterVarcharForm(Integer parameterVarcharForm) {
        this.parameterVarcharForm = parameterVarcharForm;
    }

    public String getRelCreated() {
        return relCreated;
    }

    public void setRelCreated(String relCreated) {
        this.relCreated = relCreated;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public String getSecure() {
        return secure;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public String getInline() {
        return inline;
    }

    public void setInline(String inline) {
        this.inline = inline;
    }

    public String getSystemDefined() {
        return systemDefined;
    }

    public void setSystemDefined(String systemDefined) {
        this.systemDefined = systemDefined;
    }
}
