/*
 * Holds the comparison-wide settings that each Configure carries, built through newInstance and
 * mostly chained setters that return the same instance. Flags, case rules and the byte-length
 * policy are plain values with defaults set where they are declared. The charset, collation and
 * column-expand maps and the monitor are created once and handed out as the same mutable objects,
 * so callers fill them in place. Renaming goes through rename, which defers to an optional
 * ObjectRenamingService and otherwise returns the object's definition-schema name unchanged.
 */
package com.veldevel.obtools.dbdiff.configure;

import com.veldevel.obtools.dbdiff.enums.CaseType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.AbstractOwnership;
import com.veldevel.obtools.dbdiff.model.AbstractTableOption;
import com.veldevel.obtools.dbdiff.utils.Monitor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Final with a private constructor, so every instance comes from newInstance and starts from the
 * declared defaults.
 */
public final class Global {

    /** Whether to add double quotes. */
    private boolean useQuota = true;

    private boolean optimum = true;

    /** true-Ignore the schema or user. */
    private boolean schemaless = false;

    private CaseType tableCase = CaseType.DEFAULT;

    private CaseType schemaCase = CaseType.DEFAULT;

    private CaseType columnCase = CaseType.DEFAULT;

    /** Whether to handle valid objects only */
    private boolean validOnly = false;

    /** Whether to display additional queried results */
    private boolean withExtra = false;

    /** Whether to check for duplicate objects. */
    private boolean disableDuplicated = false;

    private AbstractTableOption tableOption;

    /** The rename config, falls back to the original name when absent */
    private ObjectRenamingService renamingService;

    /**
     * Defaults to leaving byte-based lengths untouched until a caller picks another ByteUsedType.
     */
    private ByteUsedType byteUsedType = ByteUsedType.DO_NOTHING_IF_BYTE_USED;

    private boolean defineIndexInternal = false;

    /**
     * Starts true, so dependencies are computed unless a caller turns this off.
     */
    private boolean computeDependencies = true;

    /** The mapping of charset name */
    private final Map<String, String> charsetMapping = new LinkedHashMap<>();

    /** The mapping of collation name */
    private final Map<String, String> collationMapping = new LinkedHashMap<>();

    /** Global monitor */
    private final Monitor monitor = new Monitor();

    /**
     * A plain HashMap, so unlike the charset and collation maps its iteration order is not the
     * insertion order.
     */
    private final Map<String, List<String>> columnExpand = new HashMap<>();

    private Global() {
    }

    public static Global newInstance() {
        return new Global();
    }

    /**
     * Reads the same field as isUseQuota; both report true unless setUseQuota(false) was called.
     */
    public boolean withQuota() {
        return useQuota;
    }

    public Global setUseQuota(boolean useQuota) {
        this.useQuota = useQuota;
        return this;
    }

    public boolean isOptimum() {
        return optimum;
    }

    public Global setOptimum(boolean optimum) {
        this.optimum = optimum;
        return this;
    }

    /**
     * Inverts schemaless, so with the default of false this returns true and schema names are
     * kept.
     */
    public boolean withSchema() {
        return !schemaless;
    }

    public Global setSchemaless(boolean schemaless) {
        this.schemaless = schemaless;
        return this;
    }

    public Global setTableCase(CaseType caseType) {
        this.tableCase = caseType;
        return this;
    }

    public Global setSchemaCase(CaseType caseType) {
        this.schemaCase = caseType;
        return this;
    }

    public Global setColumnCase(CaseType caseType) {
        this.columnCase = caseType;
        return this;
    }

    /**
     * Writes the same field as setDefineIndexInternal but returns this so it can be chained; the
     * other setter returns void.
     */
    public Global setIsDefineIndexInternal(boolean isDefineIndexInternal) {
        this.defineIndexInternal = isDefineIndexInternal;
        return this;
    }

    public boolean isValidOnly() {
        return validOnly;
    }

    public Global setValidOnly(boolean validOnly) {
        this.validOnly = validOnly;
        return this;
    }

    public Global setWithExtra(boolean withExtra) {
        this.withExtra = withExtra;
        return this;
    }

    public Global setDisableDuplicated(boolean disableDuplicated) {
        this.disableDuplicated = disableDuplicated;
        return this;
    }

    public ByteUsedType getByteUsedType() {
        return byteUsedType;
    }

    public Global setByteUsedType(ByteUsedType byteUsedType) {
        this.byteUsedType = byteUsedType;
        return this;
    }

    /**
     * Both arguments are checked before the service is consulted, so a null fails with
     * IllegalArgumentException even when no renaming is configured.
     */
    public String rename(ObjectType objectType, AbstractOwnership targetObject) {
        if (objectType == null) {
            throw new IllegalArgumentException("The object type is null");
        }
        if (targetObject == null) {
            throw new IllegalArgumentException("The current object is null");
        }
        // With no service registered, the name is only read and the object is left as it was.
        if (this.renamingService == null) {
            return targetObject.getDefinitionSchemaObjectName();
        }
        // On a matching pair the service sets the new object name on targetObject itself, so a
        // later call for the same object sees the renamed name, not the original.
        return this.renamingService.rename(objectType, targetObject);
    }

    public boolean isUseQuota() {
        return useQuota;
    }

    public boolean isSchemaless() {
        return schemaless;
    }

    public CaseType getTableCase() {
        return tableCase;
    }

    public CaseType getSchemaCase() {
        return schemaCase;
    }

    public CaseType getColumnCase() {
        return columnCase;
    }

    public boolean isWithExtra() {
        return withExtra;
    }

    public boolean isDisableDuplicated() {
        return disableDuplicated;
    }

    public AbstractTableOption getTableOption() {
        return this.tableOption;
    }

    /**
     * Unlike most setters here this returns void, so it ends a setter chain.
     */
    public void setTableOption(AbstractTableOption tableOption) {
        this.tableOption = tableOption;
    }

    public ObjectRenamingService getRenamingService() {
        return renamingService;
    }

    public void setRenamingService(ObjectRenamingService renamingService) {
        this.renamingService = renamingService;
    }

    public boolean isDefineIndexInternal() {
        return defineIndexInternal;
    }

    public void setDefineIndexInternal(boolean defineIndexInternal) {
        this.defineIndexInternal = defineIndexInternal;
    }

    public boolean isComputeDependencies() {
        return computeDependencies;
    }

    public void setComputeDependencies(boolean computeDependencies) {
        this.computeDependencies = computeDependencies;
    }

    /**
     * Returns the character set mappings.
     *
     * @return The charset mappings.
     */
    public Map<String, String> getCharsetMapping() {
        // Returns the live map, so entries added by a caller are kept here; the LinkedHashMap
        // iterates them in insertion order.
        return charsetMapping;
    }

    /**
     * Returns the collation mappings.
     *
     * @return The collation mappings.
     */
    public Map<String, String> getCollationMapping() {
        return collationMapping;
    }

    /**
     * One Monitor per Global, shared by every caller that reaches it through this getter.
     */
    public Monitor getMonitor() {
        return monitor;
    }

    public Map<String, List<String>> getColumnExpand() {
        return columnExpand;
    }


    /**
     * The choice used by getByteUsedType; DO_NOTHING_IF_BYTE_USED is the default.
     */
    public enum ByteUsedType {
        /** Ignore the length if the byte is used */
        IGNORE_BYTE_IF_BYTE_USED,
        /** Mark the unit as char if byte is used */
        FORCE_CHAR_IF_BYTE_USED,
        /** Expand the length if byte is used */
        EXPAND_LEN_IF_BYTE_USED,
        /** Do nothing if byte is used */
        DO_NOTHING_IF_BYTE_USED
    }
}
