/*
 * Gathers the objects loaded from one MySQL schema into per-kind maps keyed by name, plus a list
 * of dependencies. It also tells the shared comparison code which object kinds MySQL offers and
 * which concrete class to build for each kind. The acquire* overrides and the get* accessors hand
 * out the same collections, so anything added through one path is seen through the other. Objects
 * of a kind are read back in the order they were put in.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of one MySQL schema's objects. Every map keeps insertion order, so objects come out in the
 * order they were loaded.
 */
public class MySql56Database extends AbstractDatabase {

    /**
     * Every collection is final and created here, so it is never replaced, only filled in place.
     */
    private final List<MySql56Dependency> dependencies = new ArrayList<>();
    /**
     * Keys are object names. Putting a second object under an existing name replaces the first one
     * but keeps its original position, as LinkedHashMap does.
     */
    private final Map<String, MySql56Table> tableMapping = new LinkedHashMap<>();
    private final Map<String, MySql56View> viewMapping = new LinkedHashMap<>();
    private final Map<String, MySql56Trigger> triggerMapping = new LinkedHashMap<>();
    private final Map<String, MySql56Function> functionMapping = new LinkedHashMap<>();
    private final Map<String, MySql56Procedure> procedureMapping = new LinkedHashMap<>();
    private final Map<String, MySql56Event> eventMapping = new LinkedHashMap<>();

    public MySql56Database(MySql56Schema schema) {
        super(schema);
    }

    /**
     * The constructor accepts only a MySql56Schema, which is what the cast of the parent's schema
     * relies on.
     */
    @Override
    public MySql56Schema getSchema() {
        return (MySql56Schema) super.getSchema();
    }

    /**
     * MySQL has no tablespaces of its own objects here, no aliases, database links, synonyms,
     * sequences, types or packages.
     */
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
    public boolean isTypeSupported() {
        return false;
    }

    @Override
    public boolean isTypeBodySupported() {
        return false;
    }

    @Override
    public boolean isPackageSupported() {
        return false;
    }

    @Override
    public boolean isPackageBodySupported() {
        return false;
    }

    /**
     * The resolve*Class methods name the MySql56 type to create for tables, views, triggers,
     * functions and procedures.
     */
    @Override
    public Class<MySql56Table> resolveTableClass() {
        return MySql56Table.class;
    }

    @Override
    public Class<MySql56View> resolveViewClass() {
        return MySql56View.class;
    }

    @Override
    public Class<MySql56Trigger> resolveTriggerClass() {
        return MySql56Trigger.class;
    }

    @Override
    public Class<MySql56Function> resolveFunctionClass() {
        return MySql56Function.class;
    }

    @Override
    public Class<MySql56Procedure> resolveProcedureClass() {
        return MySql56Procedure.class;
    }

    /**
     * The acquire* and get* methods return the same live collections, not copies.
     */
    @Override
    public List<MySql56Dependency> acquireDependencies() {
        return dependencies;
    }

    @Override
    public Map<String, MySql56Table> acquireTableMapping() {
        return tableMapping;
    }

    @Override
    public Map<String, MySql56View> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Map<String, MySql56Trigger> acquireTriggerMapping() {
        return triggerMapping;
    }

    @Override
    public Map<String, MySql56Function> acquireFunctionMapping() {
        return functionMapping;
    }

    @Override
    public Map<String, MySql56Procedure> acquireProcedureMapping() {
        return procedureMapping;
    }

    @Override
    public Map<String, MySql56Event> acquireEventMapping() {
        return eventMapping;
    }

    public List<MySql56Dependency> getDependencies() {
        return dependencies;
    }

    public Map<String, MySql56Table> getTableMapping() {
        return tableMapping;
    }

    public Map<String, MySql56View> getViewMapping() {
        return viewMapping;
    }

    public Map<String, MySql56Trigger> getTriggerMapping() {
        return triggerMapping;
    }

    public Map<String, MySql56Function> getFunctionMapping() {
        return functionMapping;
    }

    public Map<String, MySql56Procedure> getProcedureMapping() {
        return procedureMapping;
    }

    public Map<String, MySql56Event> getEventMapping() {
        return eventMapping;
    }
}
