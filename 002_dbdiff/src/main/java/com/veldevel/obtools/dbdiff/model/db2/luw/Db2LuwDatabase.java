/*
 * Holds the whole model of one DB2 LUW database: a dependency list plus one name-keyed map per
 * object kind, from tablespaces and tables to packages and package bodies. Each map is a
 * LinkedHashMap, so iteration follows the order objects were put in. Every acquire* override and
 * its get* twin return the same live collection, so objects added through either are seen by both.
 * The resolve*Class overrides tell callers which LUW model class stands for each kind.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表示一个DB2 LUW 数据实例
 */
public class Db2LuwDatabase extends AbstractDatabase {

    /**
     * Created empty and never replaced, since the field is final; callers fill it through
     * acquireDependencies or getDependencies.
     */
    private final List<Db2LuwDependency> dependencies = new ArrayList<>();
    /**
     * Keys are strings; putting an existing key replaces the value but, in a LinkedHashMap, keeps
     * that key's first position in iteration order.
     */
    private final Map<String, Db2LuwTablespace> tablespaceMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwView> viewMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwTable> tableMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwJob> jobMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwCursor> cursorMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwSynonym> synonymMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwTrigger> triggerMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwSequence> sequenceMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwFunction> functionMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwProcedure> procedureMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwDatabaseLink> databaseLinkMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwMaterializedView> materializedViewMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwType> typeMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwTypeBody> typeBodyMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwPackage> packageMapping = new LinkedHashMap<>();
    private final Map<String, Db2LuwPackageBody> packageBodyMapping = new LinkedHashMap<>();

    /**
     * Takes only a Db2LuwSchema, which is what lets getSchema cast the base-class schema back
     * without failing for the schema given here.
     */
    public Db2LuwDatabase(Db2LuwSchema schema) {
        super(schema);
    }

    /**
     * Narrows the return type; the cast would throw ClassCastException only if the base class held
     * a schema of another type.
     */
    @Override
    public Db2LuwSchema getSchema() {
        return (Db2LuwSchema) super.getSchema();
    }

    /**
     * Each resolve*Class override returns a fixed Class literal with a LUW-specific generic type,
     * so no instance is created here.
     */
    @Override
    public Class<Db2LuwTablespace> resolveTablespaceClass() {
        return Db2LuwTablespace.class;
    }

    @Override
    public Class<Db2LuwTable> resolveTableClass() {
        return Db2LuwTable.class;
    }

    @Override
    public Class<Db2LuwView> resolveViewClass() {
        return Db2LuwView.class;
    }

    @Override
    public Class<Db2LuwSequence> resolveSequenceClass() {
        return Db2LuwSequence.class;
    }

    @Override
    public Class<Db2LuwTrigger> resolveTriggerClass() {
        return Db2LuwTrigger.class;
    }

    @Override
    public Class<Db2LuwFunction> resolveFunctionClass() {
        return Db2LuwFunction.class;
    }

    @Override
    public Class<Db2LuwProcedure> resolveProcedureClass() {
        return Db2LuwProcedure.class;
    }

    /**
     * Returns the field itself, not a copy: adding or removing entries changes this database's
     * model directly.
     */
    @Override
    public List<Db2LuwDependency> acquireDependencies() {
        return dependencies;
    }

    @Override
    public Map<String, Db2LuwTablespace> acquireTablespaceMapping() {
        return tablespaceMapping;
    }

    @Override
    public Map<String, Db2LuwView> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Map<String, Db2LuwTable> acquireTableMapping() {
        return tableMapping;
    }

    /**
     * Job, cursor, synonym, database link, materialized view, type, type body, package and package
     * body maps have no resolve*Class counterpart here; only tablespace, table, view, sequence,
     * trigger, function and procedure do.
     */
    @Override
    public Map<String, Db2LuwJob> acquireJobMapping() {
        return jobMapping;
    }


    @Override
    public Map<String, Db2LuwCursor> acquireCursorMapping() {
        return cursorMapping;
    }

    @Override
    public Map<String, Db2LuwSynonym> acquireSynonymMapping() {
        return synonymMapping;
    }

    @Override
    public Map<String, Db2LuwTrigger> acquireTriggerMapping() {
        return triggerMapping;
    }

    @Override
    public Map<String, Db2LuwSequence> acquireSequenceMapping() {
        return sequenceMapping;
    }

    @Override
    public Map<String, Db2LuwFunction> acquireFunctionMapping() {
        return functionMapping;
    }

    @Override
    public Map<String, Db2LuwProcedure> acquireProcedureMapping() {
        return procedureMapping;
    }

    /**
     * Named acquireDbLinkMapping in the overridden contract but backed by databaseLinkMapping, the
     * same map getDatabaseLinkMapping returns.
     */
    @Override
    public Map<String, Db2LuwDatabaseLink> acquireDbLinkMapping() {
        return databaseLinkMapping;
    }

    /**
     * Likewise backed by materializedViewMapping, shared with getMaterializedViewMapping.
     */
    @Override
    public Map<String, Db2LuwMaterializedView> acquireMviewMapping() {
        return materializedViewMapping;
    }

    @Override
    public Map<String, Db2LuwType> acquireTypeMapping() {
        return typeMapping;
    }

    @Override
    public Map<String, Db2LuwTypeBody> acquireTypeBodyMapping() {
        return typeBodyMapping;
    }

    @Override
    public Map<String, Db2LuwPackage> acquirePackageMapping() {
        return packageMapping;
    }

    @Override
    public Map<String, Db2LuwPackageBody> acquirePackageBodyMapping() {
        return packageBodyMapping;
    }

    /**
     * The get* accessors return the same instances as the acquire* overrides, so there is a single
     * list and a single map per kind whichever accessor is used.
     */
    public List<Db2LuwDependency> getDependencies() {
        return dependencies;
    }

    public Map<String, Db2LuwTablespace> getTablespaceMapping() {
        return tablespaceMapping;
    }

    public Map<String, Db2LuwView> getViewMapping() {
        return viewMapping;
    }

    public Map<String, Db2LuwTable> getTableMapping() {
        return tableMapping;
    }

    public Map<String, Db2LuwJob> getJobMapping() {
        return jobMapping;
    }

    public Map<String, Db2LuwCursor> getCursorMapping() {
        return cursorMapping;
    }

    public Map<String, Db2LuwSynonym> getSynonymMapping() {
        return synonymMapping;
    }

    public Map<String, Db2LuwTrigger> getTriggerMapping() {
        return triggerMapping;
    }

    public Map<String, Db2LuwSequence> getSequenceMapping() {
        return sequenceMapping;
    }

    public Map<String, Db2LuwFunction> getFunctionMapping() {
        return functionMapping;
    }

    public Map<String, Db2LuwProcedure> getProcedureMapping() {
        return procedureMapping;
    }

    public Map<String, Db2LuwDatabaseLink> getDatabaseLinkMapping() {
        return databaseLinkMapping;
    }

    public Map<String, Db2LuwMaterializedView> getMaterializedViewMapping() {
        return materializedViewMapping;
    }

    public Map<String, Db2LuwType> getTypeMapping() {
        return typeMapping;
    }

    public Map<String, Db2LuwTypeBody> getTypeBodyMapping() {
        return typeBodyMapping;
    }

    public Map<String, Db2LuwPackage> getPackageMapping() {
        return packageMapping;
    }

    public Map<String, Db2LuwPackageBody> getPackageBodyMapping() {
        return packageBodyMapping;
    }
}
