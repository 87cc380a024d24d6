/*
 * Holds one dialect schema's loaded objects, one collection per object kind, for the
 * AbstractDatabase base. The resolve*Class overrides name the concrete class for each kind. The
 * acquire* overrides and the plain get* getters hand out the very same field instances, so an
 * entry added through either is seen through both. Every map is a LinkedHashMap, so iteration
 * follows insertion order. Aliases and synonyms share the ObOracle22xSynonym class but are kept in
 * two separate maps.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DatabaseDesc
 *
 */
public class ObOracle22xDatabase extends AbstractDatabase {

    /**
     * A list, so duplicates are kept and insertion order is preserved.
     */
    private final List<ObOracle22xDependency> dependencies = new ArrayList<>();

    /**
     * Keys come from whoever fills the map; this class never inserts or reads entries.
     */
    private final Map<String, ObOracle22xTablespace> tablespaceMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xTableGroup> tableGroupMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xTable> tableMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xView> viewMapping = new LinkedHashMap<>();

    /**
     * Aliases and synonyms have the same value type but are held apart; an entry in one map does
     * not appear in the other.
     */
    private final Map<String, ObOracle22xSynonym> aliasMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xSequence> sequenceMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xTrigger> triggerMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xFunction> functionMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xProcedure> procedureMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xSynonym> synonymMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xDatabaseLink> dbLinkMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xType> typeMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xTypeBody> typeBodyMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xPackage> packageMapping = new LinkedHashMap<>();

    private final Map<String, ObOracle22xPackageBody> packageBodyMapping = new LinkedHashMap<>();

    /**
     * The schema argument is typed to this dialect; getSchema relies on that when it narrows the
     * base type.
     */
    public ObOracle22xDatabase(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public ObOracle22xSchema getSchema() {
        // Narrows the base schema to ObOracle22xSchema; the constructor only accepts that type.
        return (ObOracle22xSchema) super.getSchema();
    }

    /**
     * Each resolve method returns the concrete class for its object kind; nothing is instantiated
     * here.
     */
    @Override
    public Class<ObOracle22xTablespace> resolveTablespaceClass() {
        return ObOracle22xTablespace.class;
    }

    @Override
    public Class<ObOracle22xTableGroup> resolveTableGroupClass() {
        return ObOracle22xTableGroup.class;
    }

    @Override
    public Class<ObOracle22xTable> resolveTableClass() {
        return ObOracle22xTable.class;
    }

    @Override
    public Class<ObOracle22xView> resolveViewClass() {
        return ObOracle22xView.class;
    }

    @Override
    public Class<ObOracle22xSequence> resolveSequenceClass() {
        return ObOracle22xSequence.class;
    }

    @Override
    public Class<ObOracle22xTrigger> resolveTriggerClass() {
        return ObOracle22xTrigger.class;
    }

    @Override
    public Class<ObOracle22xType> resolveTypeClass() {
        return ObOracle22xType.class;
    }

    @Override
    public Class<ObOracle22xPackage> resolvePackageClass() {
        return ObOracle22xPackage.class;
    }

    /**
     * Alias and synonym both resolve to ObOracle22xSynonym, so one class backs both kinds.
     */
    @Override
    public Class<ObOracle22xSynonym> resolveAliasClass() {
        return ObOracle22xSynonym.class;
    }

    @Override
    public Class<ObOracle22xSynonym> resolveSynonymClass() {
        return ObOracle22xSynonym.class;
    }

    @Override
    public Class<ObOracle22xFunction> resolveFunctionClass() {
        return ObOracle22xFunction.class;
    }

    @Override
    public Class<ObOracle22xProcedure> resolveProcedureClass() {
        return ObOracle22xProcedure.class;
    }

    @Override
    public Class<ObOracle22xDatabaseLink> resolveDbLinkClass() {
        return ObOracle22xDatabaseLink.class;
    }

    @Override
    public Class<ObOracle22xTypeBody> resolveTypeBodyClass() {
        return ObOracle22xTypeBody.class;
    }

    @Override
    public Class<ObOracle22xPackageBody> resolvePackageBodyClass() {
        return ObOracle22xPackageBody.class;
    }

    /**
     * The acquire* family returns the field itself, not a copy, so changes made through the base
     * class land in these fields.
     */
    @Override
    public List<ObOracle22xDependency> acquireDependencies() {
        return dependencies;
    }

    @Override
    public Map<String, ObOracle22xTablespace> acquireTablespaceMapping() {
        return tablespaceMapping;
    }

    @Override
    public Map<String, ObOracle22xTableGroup> acquireTableGroupMapping() {
        return tableGroupMapping;
    }

    @Override
    public Map<String, ObOracle22xTable> acquireTableMapping() {
        return tableMapping;
    }

    @Override
    public Map<String, ObOracle22xView> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Map<String, ObOracle22xDatabaseLink> acquireDbLinkMapping() {
        return dbLinkMapping;
    }

    @Override
    public Map<String, ObOracle22xSequence> acquireSequenceMapping() {
        return sequenceMapping;
    }

    @Override
    public Map<String, ObOracle22xTrigger> acquireTriggerMapping() {
        return triggerMapping;
    }

    @Override
    public Map<String, ObOracle22xSynonym> acquireAliasMapping() {
        return aliasMapping;
    }

    @Override
    public Map<String, ObOracle22xSynonym> acquireSynonymMapping() {
        return synonymMapping;
    }

    @Override
    public Map<String, ObOracle22xType> acquireTypeMapping() {
        return typeMapping;
    }

    @Override
    public Map<String, ObOracle22xTypeBody> acquireTypeBodyMapping() {
        return typeBodyMapping;
    }

    @Override
    public Map<String, ObOracle22xFunction> acquireFunctionMapping() {
        return functionMapping;
    }

    @Override
    public Map<String, ObOracle22xProcedure> acquireProcedureMapping() {
        return procedureMapping;
    }

    @Override
    public Map<String, ObOracle22xPackage> acquirePackageMapping() {
        return packageMapping;
    }

    @Override
    public Map<String, ObOracle22xPackageBody> acquirePackageBodyMapping() {
        return packageBodyMapping;
    }

    /**
     * These getters return the same objects as the acquire* methods, typed for callers that hold
     * this concrete class.
     */
    public List<ObOracle22xDependency> getDependencies() {
        return dependencies;
    }

    public Map<String, ObOracle22xTablespace> getTablespaceMapping() {
        return tablespaceMapping;
    }

    public Map<String, ObOracle22xTableGroup> getTableGroupMapping() {
        return tableGroupMapping;
    }

    public Map<String, ObOracle22xTable> getTableMapping() {
        return tableMapping;
    }

    public Map<String, ObOracle22xView> getViewMapping() {
        return viewMapping;
    }

    public Map<String, ObOracle22xSynonym> getAliasMapping() {
        return aliasMapping;
    }

    public Map<String, ObOracle22xSequence> getSequenceMapping() {
        return sequenceMapping;
    }

    public Map<String, ObOracle22xTrigger> getTriggerMapping() {
        return triggerMapping;
    }

    public Map<String, ObOracle22xFunction> getFunctionMapping() {
        return functionMapping;
    }

    public Map<String, ObOracle22xProcedure> getProcedureMapping() {
        return procedureMapping;
    }

    public Map<String, ObOracle22xSynonym> getSynonymMapping() {
        return synonymMapping;
    }

    public Map<String, ObOracle22xDatabaseLink> getDbLinkMapping() {
        return dbLinkMapping;
    }

    public Map<String, ObOracle22xType> getTypeMapping() {
        return typeMapping;
    }

    public Map<String, ObOracle22xTypeBody> getTypeBodyMapping() {
        return typeBodyMapping;
    }

    public Map<String, ObOracle22xPackage> getPackageMapping() {
        return packageMapping;
    }

    public Map<String, ObOracle22xPackageBody> getPackageBodyMapping() {
        return packageBodyMapping;
    }

}
