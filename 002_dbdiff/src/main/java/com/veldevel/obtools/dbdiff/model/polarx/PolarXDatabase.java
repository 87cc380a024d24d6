/*
 * Holds the tables and views of one PolarX database by name in insertion-ordered maps, and tells
 * the shared database logic which concrete classes to build for them. The acquire methods and the
 * plain getters return the same live maps, so entries added through one are seen through the
 * other.
 */
package com.veldevel.obtools.dbdiff.model.polarx;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractView;

import java.util.LinkedHashMap;
import java.util.Map;

public class PolarXDatabase extends AbstractDatabase {

    /**
     * LinkedHashMap keeps entries in the order they were added, and callers see that order when
     * they iterate.
     */
    private final Map<String, PolarXTable> tableMapping = new LinkedHashMap<>();
    private final Map<String, PolarXView> viewMapping = new LinkedHashMap<>();

    public PolarXDatabase(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public Map<String, PolarXTable> acquireTableMapping() {
        return tableMapping;
    }

    @Override
    public Map<String, ? extends AbstractView> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Class<PolarXTable> resolveTableClass() {
        return PolarXTable.class;
    }

    @Override
    public Class<PolarXView> resolveViewClass() {
        return PolarXView.class;
    }

    public Map<String, PolarXTable> getTableMapping() {
        return tableMapping;
    }

    public Map<String, PolarXView> getViewMapping() {
        return viewMapping;
    }

}
