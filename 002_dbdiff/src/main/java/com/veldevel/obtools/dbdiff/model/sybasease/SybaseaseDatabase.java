/*
 * Per-database container for dependencies, views, tables, triggers, functions and procedures; the
 * resolve methods name the concrete class used for each kind. Each acquire method and its matching
 * get accessor return the same live collection, so entries added through either are visible to
 * both. The maps are LinkedHashMaps, so iteration follows insertion order.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sybase Database
 *
 */
public class SybaseaseDatabase extends AbstractDatabase {

    private final List<SybaseaseDependency> dependencies = new ArrayList<>();

    /**
     * Keyed by string in insertion order; putting an existing key replaces its view but keeps its
     * position.
     */
    private final Map<String, SybaseaseView> viewMapping = new LinkedHashMap<>();

    private final Map<String, SybaseaseTable> tableMapping = new LinkedHashMap<>();

    private final Map<String, SybaseaseTrigger> triggerMapping = new LinkedHashMap<>();

    private final Map<String, SybaseaseFunction> functionMapping = new LinkedHashMap<>();

    private final Map<String, SybaseaseProcedure> procedureMapping = new LinkedHashMap<>();


    public SybaseaseDatabase(SybaseaseSchema dbSchema) {
        super(dbSchema);
    }

    @Override
    public SybaseaseSchema getSchema() {
        // The cast relies on the schema given to the constructor, which accepts only a
        // SybaseaseSchema.
        return (SybaseaseSchema) super.getSchema();
    }

    @Override
    public boolean isTablespaceSupported() {
        // Returns false, marking tablespaces as not supported for this database.
        return false;
    }

    @Override
    public Class<SybaseaseTable> resolveTableClass() {
        return SybaseaseTable.class;
    }

    @Override
    public Class<SybaseaseView> resolveViewClass() {
        return SybaseaseView.class;
    }

    @Override
    public Class<SybaseaseFunction> resolveFunctionClass() {
        return SybaseaseFunction.class;
    }

    @Override
    public Class<SybaseaseProcedure> resolveProcedureClass() {
        return SybaseaseProcedure.class;
    }

    @Override
    public Class<SybaseaseTrigger> resolveTriggerClass() {
        return SybaseaseTrigger.class;
    }

    @Override
    public List<SybaseaseDependency> acquireDependencies() {
        // Returns the field itself rather than a copy, so callers fill and read the same list.
        return this.dependencies;
    }

    @Override
    public  Map<String, SybaseaseView> acquireViewMapping() {
        return this.viewMapping;
    }

    @Override
    public Map<String, SybaseaseTable> acquireTableMapping() {
        return this.tableMapping;
    }

    @Override
    public Map<String, SybaseaseTrigger> acquireTriggerMapping() {
        return this.triggerMapping;
    }

    @Override
    public Map<String, SybaseaseFunction> acquireFunctionMapping() {
        return this.functionMapping;
    }

    @Override
    public Map<String, SybaseaseProcedure> acquireProcedureMapping() {
        return this.procedureMapping;
    }

    public List<SybaseaseDependency> getDependencies() {
        return dependencies;
    }

    public Map<String, SybaseaseView> getViewMapping() {
        return viewMapping;
    }

    public Map<String, SybaseaseTable> getTableMapping() {
        return tableMapping;
    }

    public Map<String, SybaseaseTrigger> getTriggerMapping() {
        return triggerMapping;
    }

    public Map<String, SybaseaseFunction> getFunctionMapping() {
        return functionMapping;
    }

    public Map<String, SybaseaseProcedure> getProcedureMapping() {
        return procedureMapping;
    }
}
