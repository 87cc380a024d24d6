/*
 * Holds the catalog objects loaded from one DB2 for IBM i schema: dependencies in a list, and
 * views, tables, triggers and sequences in name-keyed maps. The acquire* overrides and the plain
 * get* accessors return the same live containers, so anything added through one is seen through
 * the other. The resolve*Class methods report which concrete model classes belong to this dialect.
 * Tablespaces are always reported as unsupported.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Db2IbmiDatabase extends AbstractDatabase {
    /**
     * Created once and never replaced, so callers may keep the reference and keep filling it.
     */
    private final List<Db2IbmiDependency> dependencies = new ArrayList<>();
    /**
     * LinkedHashMap keeps entries in insertion order, so iterating any of these maps follows the
     * order objects were added, not name order.
     */
    private final Map<String, Db2IbmiView> viewMapping = new LinkedHashMap<>();
    private final Map<String, Db2IbmiTable> tableMapping = new LinkedHashMap<>();
    private final Map<String, Db2IbmiTrigger> triggerMapping = new LinkedHashMap<>();
    private final Map<String, Db2IbmiSequence> sequenceMapping = new LinkedHashMap<>();

    public Db2IbmiDatabase(Db2IbmiSchema schema) {
        super(schema);
    }

    @Override
    public Db2IbmiSchema getSchema() {
        // The constructor only accepts a Db2IbmiSchema, which is what lets this narrow the
        // inherited return type by cast.
        return (Db2IbmiSchema) super.getSchema();
    }

    @Override
    public boolean isTablespaceSupported() {
        // Fixed answer for this dialect, whatever schema was supplied.
        return false;
    }

    @Override
    public Class<Db2IbmiTable> resolveTableClass() {
        return Db2IbmiTable.class;
    }

    @Override
    public Class<Db2IbmiView> resolveViewClass() {
        return Db2IbmiView.class;
    }

    @Override
    public Class<Db2IbmiSequence> resolveSequenceClass() {
        return Db2IbmiSequence.class;
    }

    @Override
    public Class<Db2IbmiTrigger> resolveTriggerClass() {
        return Db2IbmiTrigger.class;
    }

    @Override
    public List<Db2IbmiDependency> acquireDependencies() {
        return dependencies;
    }

    @Override
    public Map<String, Db2IbmiView> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Map<String, Db2IbmiTable> acquireTableMapping() {
        return tableMapping;
    }

    @Override
    public Map<String, Db2IbmiSequence> acquireSequenceMapping() {
        return sequenceMapping;
    }

    @Override
    public Map<String, Db2IbmiTrigger> acquireTriggerMapping() {
        return triggerMapping;
    }

    public List<Db2IbmiDependency> getDependencies() {
        return dependencies;
    }

    public Map<String, Db2IbmiView> getViewMapping() {
        return viewMapping;
    }

    public Map<String, Db2IbmiTable> getTableMapping() {
        return tableMapping;
    }

    public Map<String, Db2IbmiTrigger> getTriggerMapping() {
        return triggerMapping;
    }

    public Map<String, Db2IbmiSequence> getSequenceMapping() {
        return sequenceMapping;
    }
}
