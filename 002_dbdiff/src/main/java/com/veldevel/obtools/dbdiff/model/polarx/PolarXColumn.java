/*
 * Models a column of a PolarX table on top of the shared MySQL column behaviour. Its DDL fragment
 * is the inherited MySQL one, unchanged, and comparison first checks that the other column is also
 * a PolarX column.
 */
package com.veldevel.obtools.dbdiff.model.polarx;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;

import java.util.List;

public class PolarXColumn extends AbstractMySqlColumn {

    public PolarXColumn(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return super.buildGrammar();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn that) {
        // A null argument also fails this check, because instanceof is false for null, so it
        // throws too.
        if (!(that instanceof PolarXColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
