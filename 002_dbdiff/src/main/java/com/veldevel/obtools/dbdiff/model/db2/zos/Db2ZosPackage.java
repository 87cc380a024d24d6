/*
 * Models one DB2 for z/OS package as a flat set of string attributes, plus the two operations
 * every AbstractPackage subclass supplies. A caller constructs it with a Db2ZosSchema, fills the
 * attributes through the setters, and then calls buildDefinition or compareTo. buildDefinition
 * yields a list with a single create definition tagged as a package. compareTo first insists that
 * the other side is also a Db2ZosPackage. The attributes are plain mutable fields with no
 * validation and no synchronization, so every method reads whatever the setters last stored.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractPackage;

import java.util.List;

/**
 * The schema link and helpers such as getSimpleObjectName and terminate are inherited from
 * AbstractPackage. This class adds only the attribute fields and the DB2 for z/OS versions of
 * buildDefinition and compareTo.
 */
public class Db2ZosPackage extends AbstractPackage {
    /**
     * Every attribute from here down is a String kept exactly as passed to its setter. Nothing in
     * this class trims, parses, case-folds or range-checks a value, and null simply means the
     * setter was never called.
     */
    private String location;
    private String collid;
    /**
     * This field is held apart from the name placed in the generated definition: buildDefinition
     * calls getSimpleObjectName from the superclass and never reads this field.
     */
    private String name;
    private String conToken;
    private String owner;
    private String creator;
    /**
     * timestamp, bindTime, pcTimestamp and lastUsed are plain text as well. Nothing here converts
     * or orders them, so two equal instants written in different formats stay unequal strings.
     */
    private String timestamp;
    private String bindTime;
    private String qualifier;
    /**
     * pkSize, avgSize and sysEntries are stored as text too. Any arithmetic on them needs the
     * caller to parse the value and to handle null or non-numeric input first.
     */
    private String pkSize;
    private String avgSize;
    private String sysEntries;
    private String valid;
    private String operative;
    private String validate;
    private String isolation;
    private String release;
    private String explain;
    private String quote;
    private String comma;
    private String hostLang;
    private String charset;
    private String mixed;
    private String dec31;
    /**
     * deferPrep and the deferPrepare field further down are two independent fields, each with its
     * own accessors. Setting one never changes the other, so code that fills this object must
     * choose the one it means.
     */
    private String deferPrep;
    private String sqlError;
    private String remote;
    private String pcTimestamp;
    private String ibmreqd;
    private String version;
    private String pdsName;
    private String degree;
    private String groupMember;
    private String dynamicRules;
    private String reOptVar;
    private String deferPrepare;
    private String keepDynamic;
    /**
     * Held as one string; nothing in this class splits it into separate entries.
     */
    private String pathSchemas;
    /**
     * This field is independent of the ObjectType.PACKAGE tag that buildDefinition attaches,
     * because that tag is fixed and does not read this field.
     */
    private String type;
    private String dbProtocol;
    private String functionTs;
    private String optHint;
    private String encodingCcsid;
    private String immedWrite;
    private String relBound;
    /**
     * catenCode is deprecated, as are recordTemporalHist and extSeqno below and the accessors of
     * all three. Each still stores and returns values like any other field; the annotation only
     * makes the compiler warn wherever it is used.
     */
    @Deprecated
    private String catenCode;
    /**
     * Free text kept as given; nothing in this class quotes or escapes it.
     */
    private String remarks;
    private String ownerType;
    private String rounding;
    private String distribute;
    private String lastUsed;
    private String concurAccRes;
    private String extendedIndicator;
    private String copyId;
    private String planMgmt;
    private String planMgmtScope;
    private String apReuse;
    private String apRetaindUp;
    private String sysTimeSensitive;
    @Deprecated
    private String recordTemporalHist;
    private String busTimeSensitive;
    private String applCompat;
    private String archiveSensitive;
    @Deprecated
    private String extSeqno;
    private String descStat;

    /**
     * The parameter type ties each package to a Db2ZosSchema, which is handed on to the
     * superclass. All attribute fields start as null until their setters run.
     */
    public Db2ZosPackage(Db2ZosSchema schema) {
        super(schema);
    }

    /**
     * Builds the list with Guava's Lists.newArrayList, so the caller gets a mutable list holding
     * exactly one CreateObjectDefine. That entry carries ObjectType.PACKAGE and the simple object
     * name, and its text comes from terminate.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.PACKAGE, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractPackage object) {
        // instanceof is false for null as well as for any other AbstractPackage subclass. Either
        // case ends in UnmatchedObjectTypeException instead of a NullPointerException later on.
        if (!(object instanceof Db2ZosPackage)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO: 实现该方法
        return null;
    }

    /**
     * Each getter in this class returns its field as stored, or null if the matching setter was
     * never called. Each setter replaces the previous value outright and accepts null or blank
     * text without complaint.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCollid() {
        return collid;
    }

    public void setCollid(String collid) {
        this.collid = collid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConToken() {
        return conToken;
    }

    public void setConToken(String conToken) {
        this.conToken = conToken;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Returns the raw text; callers that need a real time value must parse it themselves and
     * decide what null means.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * Returned as text, so comparing two sizes with equals is a string comparison: for example,
     * "010" and "10" differ.
     */
    public String getPkSize() {
        return pkSize;
    }

    public void setPkSize(String pkSize) {
        this.pkSize = pkSize;
    }

    public String getAvgSize() {
        return avgSize;
    }

    public void setAvgSize(String avgSize) {
        this.avgSize = avgSize;
    }

    public String getSysEntries() {
        return sysEntries;
    }

    public void setSysEntries(String sysEntries) {
        this.sysEntries = sysEntries;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getOperative() {
        return operative;
    }

    public void setOperative(String operative) {
        this.operative = operative;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public String getIsolation() {
        return isolation;
    }

    public void setIsolation(String isolation) {
        this.isolation = isolation;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getComma() {
        return comma;
    }

    public void setComma(String comma) {
        this.comma = comma;
    }

    public String getHostLang() {
        return hostLang;
    }

    public void setHostLang(String hostLang) {
        this.hostLang = hostLang;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getMixed() {
        return mixed;
    }

    public void setMixed(String mixed) {
        this.mixed = mixed;
    }

    public String getDec31() {
        return dec31;
    }

    public void setDec31(String dec31) {
        this.dec31 = dec31;
    }

    /**
     * Reads only deferPrep; getDeferPrepare reads the separate deferPrepare field.
     */
    public String getDeferPrep() {
        return deferPrep;
    }

    public void setDeferPrep(String deferPrep) {
        this.deferPrep = deferPrep;
    }

    public String getSqlError() {
        return sqlError;
    }

    public void setSqlError(String sqlError) {
        this.sqlError = sqlError;
    }

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    public String getPcTimestamp() {
        return pcTimestamp;
    }

    public void setPcTimestamp(String pcTimestamp) {
        this.pcTimestamp = pcTimestamp;
    }

    public String getIbmreqd() {
        return ibmreqd;
    }

    public void setIbmreqd(String ibmreqd) {
        this.ibmreqd = ibmreqd;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPdsName() {
        return pdsName;
    }

    public void setPdsName(String pdsName) {
        this.pdsName = pdsName;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getGroupMember() {
        return groupMember;
    }

    public void setGroupMember(String groupMember) {
        this.groupMember = groupMember;
    }

    public String getDynamicRules() {
        return dynamicRules;
    }

    public void setDynamicRules(String dynamicRules) {
        this.dynamicRules = dynamicRules;
    }

    public String getReOptVar() {
        return reOptVar;
    }

    public void setReOptVar(String reOptVar) {
        this.reOptVar = reOptVar;
    }

    /**
     * Reads only deferPrepare, independent of getDeferPrep.
     */
    public String getDeferPrepare() {
        return deferPrepare;
    }

    public void setDeferPrepare(String deferPrepare) {
        this.deferPrepare = deferPrepare;
    }

    public String getKeepDynamic() {
        return keepDynamic;
    }

    public void setKeepDynamic(String keepDynamic) {
        this.keepDynamic = keepDynamic;
    }

    public String getPathSchemas() {
        return pathSchemas;
    }

    public void setPathSchemas(String pathSchemas) {
        this.pathSchemas = pathSchemas;
    }

    /**
     * Returns the stored type text, not the fixed ObjectType used when the definition is built.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDbProtocol() {
        return dbProtocol;
    }

    public void setDbProtocol(String dbProtocol) {
        this.dbProtocol = dbProtocol;
    }

    public String getFunctionTs() {
        return functionTs;
    }

    public void setFunctionTs(String functionTs) {
        this.functionTs = functionTs;
    }

    public String getOptHint() {
        return optHint;
    }

    public void setOptHint(String optHint) {
        this.optHint = optHint;
    }

    public String getEncodingCcsid() {
        return encodingCcsid;
    }

    public void setEncodingCcsid(String encodingCcsid) {
        this.encodingCcsid = encodingCcsid;
    }

    public String getImmedWrite() {
        return immedWrite;
    }

    public void setImmedWrite(String immedWrite) {
        this.immedWrite = immedWrite;
    }

    public String getRelBound() {
        return relBound;
    }

    public void setRelBound(String relBound) {
        this.relBound = relBound;
    }

    /**
     * Deprecated like its field. Calls compile with a warning but still return the stored value
     * unchanged.
     */
    @Deprecated
    public String getCatenCode() {
        return catenCode;
    }

    /**
     * Still assigns the field; deprecation does not block the write.
     */
    @Deprecated
    public void setCatenCode(String catenCode) {
        this.catenCode = catenCode;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getRounding() {
        return rounding;
    }

    public void setRounding(String rounding) {
        this.rounding = rounding;
    }

    public String getDistribute() {
        return distribute;
    }

    public void setDistribute(String distribute) {
        this.distribute = distribute;
    }

    public String getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(String lastUsed) {
        this.lastUsed = lastUsed;
    }

    public String getConcurAccRes() {
        return concurAccRes;
    }

    public void setConcurAccRes(String concurAccRes) {
        this.concurAccRes = concurAccRes;
    }

    public String getExtendedIndicator() {
        return extendedIndicator;
    }

    public void setExtendedIndicator(String extendedIndicator) {
        this.extendedIndicator = extendedIndicator;
    }

    public String getCopyId() {
        return copyId;
    }

    public void setCopyId(String copyId) {
        this.copyId = copyId;
    }

    public String getPlanMgmt() {
        return planMgmt;
    }

    public void setPlanMgmt(String planMgmt) {
        this.planMgmt = planMgmt;
    }

    public String getPlanMgmtScope() {
        return planMgmtScope;
    }

    public void setPlanMgmtScope(String planMgmtScope) {
        this.planMgmtScope = planMgmtScope;
    }

    public String getApReuse() {
        return apReuse;
    }

    public void setApReuse(String apReuse) {
        this.apReuse = apReuse;
    }

    public String getApRetaindUp() {
        return apRetaindUp;
    }

    public void setApRetaindUp(String apRetaindUp) {
        this.apRetaindUp = apRetaindUp;
    }

    public String getSysTimeSensitive() {
        return sysTimeSensitive;
    }

    public void setSysTimeSensitive(String sysTimeSensitive) {
        this.sysTimeSensitive = sysTimeSensitive;
    }

    /**
     * Deprecated accessor that behaves exactly like the others and returns the stored value.
     */
    @Deprecated
    public String getRecordTemporalHist() {
        return recordTemporalHist;
    }

    @Deprecated
    public void setRecordTemporalHist(String recordTemporalHist) {
        this.recordTemporalHist = recordTemporalHist;
    }

    public String getBusTimeSensitive() {
        return busTimeSensitive;
    }

    public void setBusTimeSensitive(String busTimeSensitive) {
        this.busTimeSensitive = busTimeSensitive;
    }

    public String getApplCompat() {
        return applCompat;
    }

    public void setApplCompat(String applCompat) {
        this.applCompat = applCompat;
    }

    public String getArchiveSensitive() {
        return archiveSensitive;
    }

    public void setArchiveSensitive(String archiveSensitive) {
        this.archiveSensitive = archiveSensitive;
    }

    /**
     * Deprecated accessor; it still returns whatever setExtSeqno last stored, or null.
     */
    @Deprecated
    public String getExtSeqno() {
        return extSeqno;
    }

    @Deprecated
    public void setExtSeqno(String extSeqno) {
        this.extSeqno = extSeqno;
    }

    public String getDescStat() {
        return descStat;
    }

    /**
     * Like every setter here, this overwrites the field with no check, so a later call silently
     * replaces an earlier value.
     */
    public void setDescStat(String descStat) {
        this.descStat = descStat;
    }
}
