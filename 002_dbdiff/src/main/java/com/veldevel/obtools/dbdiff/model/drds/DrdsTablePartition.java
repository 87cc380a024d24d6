/*
 * Models a DRDS table partition whose grammar is the parent partition grammar, optionally prefixed
 * with a broadcast marker, and whose comparison accepts only another DrdsTablePartition.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;

import java.util.List;
import java.util.Map;

public class DrdsTablePartition extends AbstractDrdsPartition {

    private Map<String, DrdsColumn> columnMapping;

    private Integer isBroadcast;

    public DrdsTablePartition(DrdsSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The Integer flag is unboxed here, so isBroadcast must be set before this runs or a
        // NullPointerException is thrown; only the value 1 adds the marker, while 0, 2 or any
        // other value leaves it out.
        if (getIsBroadcast() == 1) {
            sb.append(" BROADCAST");
        }
        // The marker goes first: with isBroadcast 1 and parent grammar G the result is "
        // BROADCAST" followed by G.
        sb.append(super.buildGrammar());
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition abstractTablePartition) {
        if (!(abstractTablePartition instanceof DrdsTablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public Map<String, DrdsColumn> getColumnMapping() {
        return columnMapping;
    }

    public void setColumnMapping(Map<String, DrdsColumn> columnMapping) {
        this.columnMapping = columnMapping;
    }

    public Integer getIsBroadcast() {
        return isBroadcast;
    }

    public void setIsBroadcast(Integer isBroadcast) {
        this.isBroadcast = isBroadcast;
    }

}
