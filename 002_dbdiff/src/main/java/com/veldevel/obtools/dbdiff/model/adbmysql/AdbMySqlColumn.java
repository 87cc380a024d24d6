/*
 * Describes a table column for AnalyticDB MySQL, reusing the MySQL column grammar while reporting
 * no collation or character set of its own.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;

import java.util.List;

public class AdbMySqlColumn extends AbstractMySqlColumn {

    public AdbMySqlColumn(AdbMySqlSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // The grammar is taken unchanged from AbstractMySqlColumn.
        return super.buildGrammar();
    }

    @Override
    public String getCollationName() {
        return "";
    }

    @Override
    public String getCharacterSetName() {
        return "";
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractColumn other) {
        // Accepts only another AdbMySqlColumn and throws otherwise.
        if (!(other instanceof AdbMySqlColumn)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
