/*
 * Collects the PostgreSQL objects of one schema: a dependency list and String-keyed maps of
 * tablespaces, tables, views and sequences. The resolve methods give shared code the concrete
 * class to use for each object kind. All five collections are created empty with this object and
 * are never replaced, so everything in them arrives through the returned references.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the PostgreSQL objects of one schema. Each mapping is a LinkedHashMap, so iteration
 * follows insertion order, and the acquire methods return the same live collections as the
 * getters.
 */
public class PostgresDatabase extends AbstractDatabase {
    /**
     * The fields are final: the references stay fixed while callers change their contents.
     */
    private final List<PostgresDependency> dependencies = new ArrayList<>();
    private final Map<String, PostgresTablespace> tablespaceMapping = new LinkedHashMap<>();
    private final Map<String, PostgresTable> tableMapping = new LinkedHashMap<>();
    private final Map<String, PostgresView> viewMapping = new LinkedHashMap<>();
    private final Map<String, PostgresSequence> sequenceMapping = new LinkedHashMap<>();

    public PostgresDatabase(PostgresSchema schema) {
        super(schema);
    }

    @Override
    public PostgresSchema getSchema() {
        // Narrows the base class's schema to PostgresSchema. The cast relies on the schema given
        // to the constructor, which is typed PostgresSchema.
        return (PostgresSchema) super.getSchema();
    }

    @Override
    public Class<PostgresTablespace> resolveTablespaceClass() {
        // Each resolve method returns a fixed PostgreSQL class, with a covariant Class type, so
        // callers need no cast.
        return PostgresTablespace.class;
    }

    @Override
    public Class<PostgresTable> resolveTableClass() {
        return PostgresTable.class;
    }

    @Override
    public Class<PostgresView> resolveViewClass() {
        return PostgresView.class;
    }

    @Override
    public Class<PostgresSequence> resolveSequenceClass() {
        return PostgresSequence.class;
    }

    @Override
    public List<PostgresDependency> acquireDependencies() {
        // Returns the same list as getDependencies, so additions made through either one are seen
        // by both.
        return dependencies;
    }

    @Override
    public Map<String, PostgresTablespace> acquireTablespaceMapping() {
        return tablespaceMapping;
    }

    @Override
    public Map<String, PostgresTable> acquireTableMapping() {
        return tableMapping;
    }

    @Override
    public Map<String, PostgresView> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Map<String, PostgresSequence> acquireSequenceMapping() {
        return sequenceMapping;
    }

    public List<PostgresDependency> getDependencies() {
        return dependencies;
    }

    public Map<String, PostgresTablespace> getTablespaceMapping() {
        return tablespaceMapping;
    }

    public Map<String, PostgresTable> getTableMapping() {
        return tableMapping;
    }

    public Map<String, PostgresView> getViewMapping() {
        return viewMapping;
    }

    public Map<String, PostgresSequence> getSequenceMapping() {
        return sequenceMapping;
    }
}
