/*
 * Models an OBKV table as a set of column families keyed by name. It has no statement of its own:
 * its definition is the list of defines each family produces, gathered in iteration order.
 */
package com.veldevel.obtools.dbdiff.model.obkv;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObKVTable extends AbstractMySqlTable {

    /**
     * HashMap, so the order of the families in buildDefinition output is not fixed.
     */
    private final Map<String, ObKVColumnFamily> columnFamilyMapping = new HashMap<>();

    public ObKVTable(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable defineObject) {
        return null;
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Collects each family's create define (with its nested comment) into one flat list. No
        // families yields an empty list.
        List<ObjectDefine> defines = new ArrayList<>();
        for (ObKVColumnFamily cf : getColumnFamilyMapping().values()) {
            defines.addAll(cf.buildDefinition());
        }
        return defines;
    }

    public Map<String, ObKVColumnFamily> getColumnFamilyMapping() {
        return this.columnFamilyMapping;
    }
}
