/*
 * Turns a stored procedure's source text into one PROCEDURE definition for an Oracle target, and
 * rejects origins that are not Oracle-compatible. buildDefinition validates the origin type, adds
 * a CREATE OR REPLACE header unless the text is marked full, and returns a single
 * CreateObjectDefine keyed by the simple object name. compareTo accepts only another
 * Oracle11gProcedure.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleProcedure;

import java.util.List;

public class Oracle11gProcedure extends AbstractOracleProcedure {

    /**
     * <pre>
     * |    EDITIONABLE             |
     * --------------------------------------
     * | VARCHAR2(7 BYTE)           |
     * </pre>
     */
    private String editionable;

    public Oracle11gProcedure(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // 仅允许上游为与ORACLE兼容的数据库类型
        DbType originType = this.getOriginDbType();
        // The origin check runs before any text is built, so a non-Oracle origin produces an
        // exception rather than a partial definition.
        if (!originType.isOracleType()) {
            throw new UnsupportedGrammarException(this.getSchemaObjectName(),
                    "Origin dbType is not allowed to convert to ORACLE procedures: " + originType);
        }
        StringBuilder sb = new StringBuilder();
        // With isFullText true, the stored text goes out as is and no header or NONEDITIONABLE
        // keyword is added.
        if (!this.isFullText()) {
            sb.append("CREATE OR REPLACE ");
            // Only the exact value N triggers NONEDITIONABLE; null, Y and other values leave the
            // default.
            if ("N".equals(this.getEditionable())) {
                sb.append("NONEDITIONABLE ");
            }
        }
        sb.append(this.getText());
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.PROCEDURE, this.getSimpleObjectName(), sb.toString()));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractProcedure source) {
        // Any other model class, even another procedure type, raises UnmatchedObjectTypeException.
        if (!(source instanceof Oracle11gProcedure)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getEditionable() {
        return editionable;
    }

    public void setEditionable(String editionable) {
        this.editionable = editionable;
    }
}
