/*
 * Holds the storage, logging, management and compression attributes of an Oracle-style tablespace
 * as plain properties, plus a list of its file specifications. The class builds no statements; it
 * only stores values. Every scalar property is a nullable wrapper type that stays null until its
 * setter is called. The file list is created empty with the object, and callers fill it through
 * the list returned by its getter.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gTablespace;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablespace 模型抽象
 */
public abstract class AbstractOracleTablespace extends AbstractTablespace {

    /**
     * Numeric storage attributes are Long, so an unset value stays null rather than 0 and can be
     * told apart from a real zero.
     */
    private Long blockSize;
    private Long initialExtent;
    private Long nextExtent;
    private Long minExtents;
    private Long maxExtents;
    private Long maxSize;
    private Long pctIncrease;
    private Long minExtlen;
    /**
     * Textual attributes are kept as the raw strings given to the setters; no value is checked or
     * converted here.
     */
    private String status;
    private String contents;
    private String logging;
    private String forceLogging;
    private String extentManagement;
    private String allocationType;
    private String pluggedIn;
    private String segmentSpaceManagement;
    private String defTabCompression;
    private String retention;
    /**
     * Kept as a string like the other flags; no boolean parsing is done.
     */
    private String bigfile;
    private String predicateEvaluation;
    private String encrypted;
    private String compressFor;
    private String groupName;

    /**
     * Final and created empty per instance, so it is never null and is not shared between
     * tablespaces.
     */
    private final List<Oracle11gTablespace.FileSpecification> fileSpecifications = new ArrayList<>();

    public AbstractOracleTablespace(AbstractSchema schema) {
        super(schema);
    }

    public Long getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(Long blockSize) {
        this.blockSize = blockSize;
    }

    public Long getInitialExtent() {
        return initialExtent;
    }

    public void setInitialExtent(Long initialExtent) {
        this.initialExtent = initialExtent;
    }

    public Long getNextExtent() {
        return nextExtent;
    }

    public void setNextExtent(Long nextExtent) {
        this.nextExtent = nextExtent;
    }

    public Long getMinExtents() {
        return minExtents;
    }

    public void setMinExtents(Long minExtents) {
        this.minExtents = minExtents;
    }

    public Long getMaxExtents() {
        return maxExtents;
    }

    public void setMaxExtents(Long maxExtents) {
        this.maxExtents = maxExtents;
    }

    public Long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Long maxSize) {
        this.maxSize = maxSize;
    }

    public Long getPctIncrease() {
        return pctIncrease;
    }

    public void setPctIncrease(Long pctIncrease) {
        this.pctIncrease = pctIncrease;
    }

    public Long getMinExtlen() {
        return minExtlen;
    }

    public void setMinExtlen(Long minExtlen) {
        this.minExtlen = minExtlen;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getLogging() {
        return logging;
    }

    public void setLogging(String logging) {
        this.logging = logging;
    }

    public String getForceLogging() {
        return forceLogging;
    }

    public void setForceLogging(String forceLogging) {
        this.forceLogging = forceLogging;
    }

    public String getExtentManagement() {
        return extentManagement;
    }

    public void setExtentManagement(String extentManagement) {
        this.extentManagement = extentManagement;
    }

    public String getAllocationType() {
        return allocationType;
    }

    public void setAllocationType(String allocationType) {
        this.allocationType = allocationType;
    }

    public String getPluggedIn() {
        return pluggedIn;
    }

    public void setPluggedIn(String pluggedIn) {
        this.pluggedIn = pluggedIn;
    }

    public String getSegmentSpaceManagement() {
        return segmentSpaceManagement;
    }

    public void setSegmentSpaceManagement(String segmentSpaceManagement) {
        this.segmentSpaceManagement = segmentSpaceManagement;
    }

    public String getDefTabCompression() {
        return defTabCompression;
    }

    public void setDefTabCompression(String defTabCompression) {
        this.defTabCompression = defTabCompression;
    }

    public String getRetention() {
        return retention;
    }

    public void setRetention(String retention) {
        this.retention = retention;
    }

    public String getBigfile() {
        return bigfile;
    }

    public void setBigfile(String bigfile) {
        this.bigfile = bigfile;
    }

    public String getPredicateEvaluation() {
        return predicateEvaluation;
    }

    public void setPredicateEvaluation(String predicateEvaluation) {
        this.predicateEvaluation = predicateEvaluation;
    }

    public String getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public String getCompressFor() {
        return compressFor;
    }

    public void setCompressFor(String compressFor) {
        this.compressFor = compressFor;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the field itself, so entries added through it change this tablespace; no setter
     * exists.
     */
    public List<Oracle11gTablespace.FileSpecification> getFileSpecifications() {
        return fileSpecifications;
    }

}
