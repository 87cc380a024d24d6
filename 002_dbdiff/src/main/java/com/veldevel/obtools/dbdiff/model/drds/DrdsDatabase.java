/*
 * A DRDS database holding its tables and views in name-keyed maps, and telling the base class
 * which DRDS classes to use for tables and views.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

public class DrdsDatabase extends AbstractDatabase {

    /**
     * Insertion-ordered, so tables come out in the order they were added; acquire and get return
     * this same live map, so callers fill it directly.
     */
    private final Map<String, DrdsTable> tableMapping = new LinkedHashMap<>();
    private final Map<String, DrdsView> viewMapping = new LinkedHashMap<>();

    public DrdsDatabase(DrdsSchema schema) {
        super(schema);
    }

    @Override
    public Map<String, DrdsTable> acquireTableMapping() {
        return tableMapping;
    }

    @Override
    public Map<String, DrdsView> acquireViewMapping() {
        return viewMapping;
    }

    @Override
    public Class<DrdsTable> resolveTableClass() {
        return DrdsTable.class;
    }

    @Override
    public Class<DrdsView> resolveViewClass() {
        return DrdsView.class;
    }

    public Map<String, DrdsTable> getTableMapping() {
        return tableMapping;
    }

    public Map<String, DrdsView> getViewMapping() {
        return viewMapping;
    }

}
