/*
 * Db2ZosDatabase is the DB2 for z/OS database model: one ordered list of dependencies and one
 * String-keyed LinkedHashMap for each kind of object, from tablespaces through packages. The
 * base-class hooks give access to this state. The resolve*Class methods return the concrete z/OS
 * class for each object kind. The acquire*Map methods hand out the same live maps that the public
 * getters return, so anything added through either route appears in both. Nothing is copied or
 * validated here; callers fill and read the containers directly.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Db2ZosDatabase extends AbstractDatabase {

    /**
     * An ArrayList keeps dependencies in the order they were added and accepts duplicates; nothing
     * here checks for repeated entries.
     */
    private final List<Db2ZosDependency> dependencies = new ArrayList<>();

    /**
     * Each map is a LinkedHashMap, so iteration follows the order keys were first inserted.
     * Putting an existing key again replaces the value but keeps its original position.
     */
    private final Map<String, Db2ZosTablespace> tablespaceMapping = new LinkedHashMap<>();

    private final Map<String, Db2ZosView> viewMapping = new LinkedHashMap<>();

    private final Map<String, Db2ZosTable> tableMapping = new LinkedHashMap<>();

    /**
     * Aliases have no acquire override in this class, so they are reachable only through
     * getAliasMapping.
     */
    private final Map<String, Db2ZosAlias> aliasMapping = new LinkedHashMap<>();

    private final Map<String, Db2ZosSynonym> synonymMapping = new LinkedHashMap<>();

    private final Map<String, Db2ZosTrigger> triggerMapping = new LinkedHashMap<>();

    private final Map<String, Db2ZosSequence> sequenceMapping = new LinkedHashMap<>();

    private final Map<String, Db2ZosFunction> functionMapping = new LinkedHashMap<>();

    private final Map<String, Db2ZosProcedure> procedureMapping = new LinkedHashMap<>();

    private final Map<String, Db2ZosType> typeMapping = new LinkedHashMap<>();

    private final Map<String, Db2ZosPackage> packageMapping = new LinkedHashMap<>();


    /**
     * The constructor takes only a Db2ZosSchema, and getSchema's downcast depends on that.
     */
    public Db2ZosDatabase(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public Db2ZosSchema getSchema() {
        // The covariant return lets z/OS callers use the schema without casting it themselves.
        return (Db2ZosSchema) super.getSchema();
    }

    @Override
    public Class<Db2ZosTablespace> resolveTablespaceClass() {
        // These class tokens tell the base class which concrete z/OS type stands for each object
        // kind.
        return Db2ZosTablespace.class;
    }

    @Override
    public Class<Db2ZosTable> resolveTableClass() {
        return Db2ZosTable.class;
    }

    @Override
    public Class<Db2ZosView> resolveViewClass() {
        return Db2ZosView.class;
    }

    @Override
    public Class<Db2ZosSequence> resolveSequenceClass() {
        return Db2ZosSequence.class;
    }

    @Override
    public Class<Db2ZosTrigger> resolveTriggerClass() {
        return Db2ZosTrigger.class;
    }

    @Override
    public Class<Db2ZosType> resolveTypeClass() {
        return Db2ZosType.class;
    }

    @Override
    public Class<Db2ZosSynonym> resolveSynonymClass() {
        return Db2ZosSynonym.class;
    }

    @Override
    public Class<Db2ZosPackage> resolvePackageClass() {
        return Db2ZosPackage.class;
    }

    @Override
    public Class<Db2ZosFunction> resolveFunctionClass() {
        return Db2ZosFunction.class;
    }

    @Override
    public Class<Db2ZosProcedure> resolveProcedureClass() {
        return Db2ZosProcedure.class;
    }

    @Override
    public List<Db2ZosDependency> acquireDependencies() {
        // This returns the field itself, not a copy, so a caller that clears or adds to it changes
        // this database's state.
        return dependencies;
    }

    @Override
    public Map<String, Db2ZosTablespace> acquireTablespaceMapping() {
        return tablespaceMapping;
    }

    @Override
    public Map<String, Db2ZosView> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Map<String, Db2ZosTable> acquireTableMapping() {
        return tableMapping;
    }

    @Override
    public Map<String, Db2ZosTrigger> acquireTriggerMapping() {
        return triggerMapping;
    }

    @Override
    public Map<String, Db2ZosSequence> acquireSequenceMapping() {
        return sequenceMapping;
    }

    @Override
    public Map<String, Db2ZosType> acquireTypeMapping() {
        return typeMapping;
    }

    @Override
    public Map<String, Db2ZosPackage> acquirePackageMapping() {
        return packageMapping;
    }

    @Override
    public Map<String, Db2ZosSynonym> acquireSynonymMapping() {
        return synonymMapping;
    }

    @Override
    public Map<String, Db2ZosFunction> acquireFunctionMapping() {
        return functionMapping;
    }

    @Override
    public Map<String, Db2ZosProcedure> acquireProcedureMapping() {
        return procedureMapping;
    }

    /**
     * The public getters expose exactly the same instances as the acquire methods; the two routes
     * share state.
     */
    public List<Db2ZosDependency> getDependencies() {
        return dependencies;
    }

    public Map<String, Db2ZosTablespace> getTablespaceMapping() {
        return tablespaceMapping;
    }

    public Map<String, Db2ZosView> getViewMapping() {
        return viewMapping;
    }

    public Map<String, Db2ZosTable> getTableMapping() {
        return tableMapping;
    }

    /**
     * This is the only accessor for the alias map.
     */
    public Map<String, Db2ZosAlias> getAliasMapping() {
        return aliasMapping;
    }

    public Map<String, Db2ZosSynonym> getSynonymMapping() {
        return synonymMapping;
    }

    public Map<String, Db2ZosTrigger> getTriggerMapping() {
        return triggerMapping;
    }

    public Map<String, Db2ZosSequence> getSequenceMapping() {
        return sequenceMapping;
    }

    public Map<String, Db2ZosFunction> getFunctionMapping() {
        return functionMapping;
    }

    public Map<String, Db2ZosProcedure> getProcedureMapping() {
        return procedureMapping;
    }

    public Map<String, Db2ZosType> getTypeMapping() {
        return typeMapping;
    }

    public Map<String, Db2ZosPackage> getPackageMapping() {
        return packageMapping;
    }

}
