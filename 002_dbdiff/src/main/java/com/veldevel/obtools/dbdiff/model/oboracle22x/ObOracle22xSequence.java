/*
 * Compares two sequences and chooses between recreating and altering the target. A changed start
 * value yields a drop entry that also carries this sequence's full definition. Any other
 * difference among increment, min, max, cycle, cache and order yields one ALTER built from this
 * sequence's attributes. No difference yields an empty list.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSequence;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleSequence;

import java.util.ArrayList;
import java.util.List;

public class ObOracle22xSequence extends AbstractOracleSequence {

    public ObOracle22xSequence(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractSequence object) {
        if (!(object instanceof ObOracle22xSequence)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        ObOracle22xSequence targetSequence = (ObOracle22xSequence) object;
        List<ObjectDefine> objectDefines = new ArrayList<>();

        // This flag is computed up front but read only when the start values match, so a start
        // change takes precedence over every other change.
        boolean isChanged = this.getIncrement().compareTo(targetSequence.getIncrement()) != 0
                || this.getMinValue().compareTo(targetSequence.getMinValue()) != 0
                || this.getMaxValue().compareTo(targetSequence.getMaxValue()) != 0
                || this.getCycle().compareTo(targetSequence.getCycle()) != 0
                || this.getCache().compareTo(targetSequence.getCache()) != 0
                || this.getOrder().compareTo(targetSequence.getOrder()) != 0;

        StringBuilder grammar = new StringBuilder();
        // 开始值修改,drop-create
        if (this.getStart().compareTo(targetSequence.getStart()) != 0) {
            // E.g. target start 1 and this start 100 give DROP SEQUENCE on the target's qualified
            // name, with the recreate statements from buildDefinition attached to the same entry,
            // even if other attributes differ too.
            grammar.append("DROP SEQUENCE ").append(targetSequence.getSchemaObjectName());
            try {
                objectDefines.add(new DropObjectDefine(ObjectType.SEQUENCE,
                        this.getSimpleObjectName(), terminate(grammar), this.buildDefinition()));
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.SEQUENCE, this.getSimpleObjectName(),
                        e.getMessage()));
            }
        } else if (isChanged) {
            // 其他属性发生变更,alter
            grammar.append("ALTER SEQUENCE ").append(targetSequence.getSchemaObjectName());
            // The ALTER clause is built from this sequence's attributes, which hold the desired
            // values, and appended to the target's qualified name.
            grammar.append(buildSequenceGrammar());
            objectDefines.add(new AlterObjectDefine(ObjectType.SEQUENCE,
                    this.getSimpleObjectName(), terminate(grammar)));
        }
        return objectDefines;
    }
}
