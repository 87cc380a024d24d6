package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;

import java.util.List;

/**
 * MySQL column, written with the MySQL base grammar.
 */
public class MySql56Column extends AbstractMySqlColumn {

    public MySql56Column(MySql56Schema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn other) {
        // Only another MySql56Column is accepted; for one, the result is null.
        if (!(other instanceof MySql56Column)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
