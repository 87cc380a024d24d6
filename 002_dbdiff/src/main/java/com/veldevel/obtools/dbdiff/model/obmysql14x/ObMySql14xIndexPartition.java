/*
 * Reuses the Oracle index-partition grammar unchanged but supplies a backtick through
 * getQuotaCharacter for this MySQL-style dialect.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndexPartition;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndexPartition;

import java.util.List;

public class ObMySql14xIndexPartition extends AbstractOracleIndexPartition {

    public ObMySql14xIndexPartition(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return super.buildGrammar();
    }

    @Override
    public String getQuotaCharacter() {
        // The backtick is MySQL's identifier quote character.
        return "`";
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndexPartition other) {
        return null;
    }
}
