/*
 * Creates tablespaces for this schema type with a bare CREATE TABLESPACE statement that carries
 * only the name, and refuses to compare against any other tablespace class.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablespace;

import java.util.List;

public class ObOracle22xTablespace extends AbstractOracleTablespace {

    public ObOracle22xTablespace(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        final StringBuilder sb = new StringBuilder();
        String objectName = this.getObjectName();
        // The name is appended as is, without the wrap or escape used elsewhere, and no storage or
        // file options are written, so the statement holds only the name.
        sb.append("CREATE TABLESPACE ").append(objectName);
        return Lists.newArrayList(new ObjectDefine[]{new CreateObjectDefine(ObjectType.TABLESPACE, objectName,
                this.terminate(sb))});
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablespace object) {

        // A different tablespace class is rejected with an exception rather than compared.
        if (!(object instanceof ObOracle22xTablespace)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
