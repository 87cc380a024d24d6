/*
 * Compares two synonyms by owner, referenced table name, table owner and database link. When any
 * of these differ, it emits this synonym's full definition instead of an alter. A definition that
 * cannot be built becomes a single unsupported entry.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleSynonym;

import java.util.ArrayList;
import java.util.List;

public class ObOracle22xSynonym extends AbstractOracleSynonym {

    public ObOracle22xSynonym(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractSynonym object) {
        if (!(object instanceof ObOracle22xSynonym)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        ObOracle22xSynonym targetSynonym = (ObOracle22xSynonym) object;
        List<ObjectDefine> objectDefines = new ArrayList<>();

        // equals is called on this side's values, so all four, the database link included, must be
        // non-null here; matching values leave the list empty.
        if (!this.getOwner().equals(targetSynonym.getOwner()) ||
                !this.getTableName().equals(targetSynonym.getTableName()) ||
                !this.getTableOwner().equals(targetSynonym.getTableOwner()) ||
                !this.getDbLink().equals(targetSynonym.getDbLink())) {
            try {
                objectDefines.addAll(this.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.SYNONYM, getSimpleObjectName(),
                        e.getMessage()));
            }
        }
        return objectDefines;
    }
}
