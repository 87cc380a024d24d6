/*
 * Models a unique-key constraint that produces no DDL: building its grammar only records a discard
 * warning for the owning table and returns empty text. Comparison accepts only another instance of
 * this same class.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.List;

public class AdbMySqlUniqueKey extends AbstractMySqlConstraint {
    public AdbMySqlUniqueKey(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // The warning pairs the key's joined columns with "[NULL]" to show the key is dropped. The
        // empty builder returned means callers append nothing for it.
        ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                "UNIQUE KEY " + joinConstraintColumns() + " -> [NULL]");
        return new StringBuilder();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // Any other constraint kind, and null as well since instanceof is false for null, fails
        // here with UnmatchedObjectTypeException.
        if (!(other instanceof AdbMySqlUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO UNIQUE KEY 的对比逻辑
        return null;
    }
}
