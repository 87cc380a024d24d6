/*
 * Holds the model of one ObMySql14x database: ordered, name-keyed maps of table groups, tables,
 * views, triggers, functions and procedures, plus a list of dependencies, all tied to one
 * ObMySql14xSchema. The base class reaches these containers through the acquire methods and
 * callers reach them through the get methods. Both return the same live collections, so an entry
 * added through either is visible to both. The resolve methods name the concrete model classes for
 * this dialect, and the flags report tablespaces, aliases, db links, synonyms and sequences as
 * unsupported.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObMySql14xDatabase extends AbstractDatabase {

    private final List<ObMySql14xDependency> dependencies = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, so iterating any of these maps yields objects in the
     * order they were put, not in hash order.
     */
    private final Map<String, ObMySql14xTableGroup> tableGroupMapping = new LinkedHashMap<>();
    private final Map<String, ObMySql14xTable> tableMapping = new LinkedHashMap<>();
    private final Map<String, ObMySql14xView> viewMapping = new LinkedHashMap<>();
    /**
     * Trigger entries use the ObMySql32xTrigger type, which matches resolveTriggerClass below.
     */
    private final Map<String, ObMySql32xTrigger> triggerMapping = new LinkedHashMap<>();
    private final Map<String, ObMySql14xFunction> functionMapping = new LinkedHashMap<>();
    private final Map<String, ObMySql14xProcedure> procedureMapping = new LinkedHashMap<>();

    public ObMySql14xDatabase(ObMySql14xSchema schema) {
        super(schema);
    }

    @Override
    public ObMySql14xSchema getSchema() {
        // Narrows the base-class schema to the type that the constructor accepts.
        return (ObMySql14xSchema)super.getSchema();
    }

    @Override
    public boolean isTablespaceSupported() {
        return false;
    }

    @Override
    public boolean isAliasSupported() {
        return false;
    }

    @Override
    public boolean isDbLinkSupported() {
        return false;
    }

    @Override
    public boolean isSynonymSupported() {
        return false;
    }

    @Override
    public boolean isSequenceSupported() {
        return false;
    }

    @Override
    public Class<ObMySql14xTable> resolveTableClass() {
        return ObMySql14xTable.class;
    }

    @Override
    public Class<ObMySql14xView> resolveViewClass() {
        return ObMySql14xView.class;
    }

    @Override
    public Class<ObMySql14xFunction> resolveFunctionClass() {
        return ObMySql14xFunction.class;
    }

    @Override
    public Class<ObMySql14xProcedure> resolveProcedureClass() {
        return ObMySql14xProcedure.class;
    }

    @Override
    public Class<ObMySql14xTableGroup> resolveTableGroupClass() {
        return ObMySql14xTableGroup.class;
    }

    @Override
    public Class<ObMySql32xTrigger> resolveTriggerClass() {
        return ObMySql32xTrigger.class;
    }

    @Override
    public List<ObMySql14xDependency> acquireDependencies() {
        return dependencies;
    }

    @Override
    public Map<String, ObMySql14xTableGroup> acquireTableGroupMapping() {
        return tableGroupMapping;
    }

    @Override
    public Map<String, ObMySql14xTable> acquireTableMapping() {
        return tableMapping;
    }

    @Override
    public Map<String, ObMySql14xFunction> acquireFunctionMapping() {
        return functionMapping;
    }

    @Override
    public Map<String, ObMySql14xProcedure> acquireProcedureMapping() {
        return procedureMapping;
    }

    @Override
    public Map<String, ObMySql14xView> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Map<String, ObMySql32xTrigger> acquireTriggerMapping() {
        return triggerMapping;
    }

    /**
     * The get methods return the same instances as the matching acquire methods.
     */
    public List<ObMySql14xDependency> getDependencies() {
        return dependencies;
    }

    public Map<String, ObMySql14xTableGroup> getTableGroupMapping() {
        return tableGroupMapping;
    }

    public Map<String, ObMySql14xTable> getTableMapping() {
        return tableMapping;
    }

    public Map<String, ObMySql14xView> getViewMapping() {
        return viewMapping;
    }

    public Map<String, ObMySql32xTrigger> getTriggerMapping() {
        return triggerMapping;
    }

    public Map<String, ObMySql14xFunction> getFunctionMapping() {
        return functionMapping;
    }

    public Map<String, ObMySql14xProcedure> getProcedureMapping() {
        return procedureMapping;
    }
}
