/*
 * Keeps an Oracle 11g schema's objects in one LinkedHashMap per object kind, plus a list of
 * dependencies. It also reports to AbstractDatabase the concrete Oracle11g class for the kinds it
 * resolves. The acquire methods and the plain getters return the same live containers, so a change
 * made through one is seen through the other. Every container is final and created empty with the
 * instance, so containers are filled in place and never replaced.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Oracle11gDatabase extends AbstractDatabase {

    /**
     * Dependencies sit in an ArrayList, so duplicates are kept and iteration follows insertion
     * order.
     */
    private final List<Oracle11gDependency> dependencies = new ArrayList<>();
    /**
     * A LinkedHashMap iterates in the order keys were first added. Putting an existing key again
     * replaces its value but keeps its original position.
     */
    private final Map<String, Oracle11gTablespace> tablespaceMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gView> viewMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gTable> tableMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gJob> jobMapping = new LinkedHashMap<>();
    /**
     * The cursors stored here are Oracle11gCursor, whose buildDefinition yields an empty
     * definition string.
     */
    private final Map<String, Oracle11gCursor> cursorMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gSynonym> synonymMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gTrigger> triggerMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gSequence> sequenceMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gFunction> functionMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gProcedure> procedureMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gDatabaseLink> dbLinkMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gMaterializedView> mviewMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gType> typeMapping = new LinkedHashMap<>();
    /**
     * A type and its body, and a package and its body, are held in separate maps. A specification
     * and its body can therefore share a key without one replacing the other.
     */
    private final Map<String, Oracle11gTypeBody> typeBodyMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gPackage> packageMapping = new LinkedHashMap<>();
    private final Map<String, Oracle11gPackageBody> packageBodyMapping = new LinkedHashMap<>();

    public Oracle11gDatabase(Oracle11gSchema schema) {
        super(schema);
    }

    /**
     * Narrows the base schema to Oracle11gSchema. The constructor only accepts Oracle11gSchema,
     * which is what this cast relies on.
     */
    @Override
    public Oracle11gSchema getSchema() {
        return (Oracle11gSchema) super.getSchema();
    }

    /**
     * Returns the live list rather than a copy, so callers add dependencies directly into this
     * database.
     */
    @Override
    public List<Oracle11gDependency> acquireDependencies() {
        return dependencies;
    }

    /**
     * Each resolve method returns a class literal rather than an instance; creating objects of
     * that class is left to the caller.
     */
    @Override
    public Class<Oracle11gTable> resolveTableClass() {
        return Oracle11gTable.class;
    }

    @Override
    public Class<Oracle11gView> resolveViewClass() {
        return Oracle11gView.class;
    }

    @Override
    public Class<Oracle11gTrigger> resolveTriggerClass() {
        return Oracle11gTrigger.class;
    }

    @Override
    public Class<Oracle11gFunction> resolveFunctionClass() {
        return Oracle11gFunction.class;
    }

    @Override
    public Class<Oracle11gProcedure> resolveProcedureClass() {
        return Oracle11gProcedure.class;
    }

    @Override
    public Class<Oracle11gTablespace> resolveTablespaceClass() {
        return Oracle11gTablespace.class;
    }

    @Override
    public Class<Oracle11gSequence> resolveSequenceClass() {
        return Oracle11gSequence.class;
    }

    @Override
    public Class<Oracle11gSynonym> resolveSynonymClass() {
        return Oracle11gSynonym.class;
    }

    @Override
    public Class<Oracle11gDatabaseLink> resolveDbLinkClass() {
        return Oracle11gDatabaseLink.class;
    }

    @Override
    public Class<Oracle11gType> resolveTypeClass() {
        return Oracle11gType.class;
    }

    @Override
    public Class<Oracle11gTypeBody> resolveTypeBodyClass() {
        return Oracle11gTypeBody.class;
    }

    @Override
    public Class<Oracle11gPackage> resolvePackageClass() {
        return Oracle11gPackage.class;
    }

    @Override
    public Class<Oracle11gPackageBody> resolvePackageBodyClass() {
        return Oracle11gPackageBody.class;
    }

    /**
     * Acquire methods return the field itself, so each kind has exactly one shared map.
     */
    @Override
    public Map<String, Oracle11gTablespace> acquireTablespaceMapping() {
        return tablespaceMapping;
    }

    @Override
    public Map<String, Oracle11gView> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Map<String, Oracle11gTable> acquireTableMapping() {
        return tableMapping;
    }

    /**
     * The job, cursor and materialized-view maps are exposed here but have no resolve method in
     * this class.
     */
    @Override
    public Map<String, Oracle11gJob> acquireJobMapping() {
        return jobMapping;
    }

    @Override
    public Map<String, Oracle11gCursor> acquireCursorMapping() {
        return cursorMapping;
    }

    @Override
    public Map<String, Oracle11gSynonym> acquireSynonymMapping() {
        return synonymMapping;
    }

    @Override
    public Map<String, Oracle11gTrigger> acquireTriggerMapping() {
        return triggerMapping;
    }

    @Override
    public Map<String, Oracle11gSequence> acquireSequenceMapping() {
        return sequenceMapping;
    }

    @Override
    public Map<String, Oracle11gFunction> acquireFunctionMapping() {
        return functionMapping;
    }

    @Override
    public Map<String, Oracle11gProcedure> acquireProcedureMapping() {
        return procedureMapping;
    }

    @Override
    public Map<String, Oracle11gDatabaseLink> acquireDbLinkMapping() {
        return dbLinkMapping;
    }

    @Override
    public Map<String, Oracle11gMaterializedView> acquireMviewMapping() {
        return mviewMapping;
    }

    @Override
    public Map<String, Oracle11gType> acquireTypeMapping() {
        return typeMapping;
    }

    @Override
    public Map<String, Oracle11gTypeBody> acquireTypeBodyMapping() {
        return typeBodyMapping;
    }

    @Override
    public Map<String, Oracle11gPackage> acquirePackageMapping() {
        return packageMapping;
    }

    @Override
    public Map<String, Oracle11gPackageBody> acquirePackageBodyMapping() {
        return packageBodyMapping;
    }

    /*******************************************
     * getter and setter
     *******************************************/

    public List<Oracle11gDependency> getDependencies() {
        // Returns the same list that acquireDependencies returns.
        return dependencies;
    }

    public Map<String, Oracle11gTablespace> getTablespaceMapping() {
        // These getters return the same map instances as the acquire methods above, so writes
        // through either are shared.
        return tablespaceMapping;
    }

    public Map<String, Oracle11gView> getViewMapping() {
        return viewMapping;
    }

    public Map<String, Oracle11gTable> getTableMapping() {
        return tableMapping;
    }

    public Map<String, Oracle11gJob> getJobMapping() {
        return jobMapping;
    }

    public Map<String, Oracle11gCursor> getCursorMapping() {
        return cursorMapping;
    }

    public Map<String, Oracle11gSynonym> getSynonymMapping() {
        return synonymMapping;
    }

    public Map<String, Oracle11gTrigger> getTriggerMapping() {
        return triggerMapping;
    }

    public Map<String, Oracle11gSequence> getSequenceMapping() {
        return sequenceMapping;
    }

    public Map<String, Oracle11gFunction> getFunctionMapping() {
        return functionMapping;
    }

    public Map<String, Oracle11gProcedure> getProcedureMapping() {
        return procedureMapping;
    }

    public Map<String, Oracle11gDatabaseLink> getDbLinkMapping() {
        return dbLinkMapping;
    }

    public Map<String, Oracle11gMaterializedView> getMviewMapping() {
        return mviewMapping;
    }

    public Map<String, Oracle11gType> getTypeMapping() {
        return typeMapping;
    }

    public Map<String, Oracle11gTypeBody> getTypeBodyMapping() {
        return typeBodyMapping;
    }

    public Map<String, Oracle11gPackage> getPackageMapping() {
        return packageMapping;
    }

    public Map<String, Oracle11gPackageBody> getPackageBodyMapping() {
        return packageBodyMapping;
    }
}
