/*
 * Holds a DB2 LUW view's catalog attributes and its text, and builds a single VIEW create
 * definition from them. buildDefinition either uses the stored text as a complete statement or
 * wraps it in a CREATE OR REPLACE VIEW header, then terminates it. The four extra string fields
 * are stored through their accessors but are not read by the definition builder.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2View;

import java.util.List;

/**
 * DB2_LUW 视图元信息
 *
 */
public class Db2LuwView extends AbstractDb2View {

    ///CHECKSTYLE:OFF
    private String ownerType;
    /**
     * valid, qualifier and funcPath, like ownerType, are only carried through their getters and
     * setters.
     */
    private String valid;
    private String qualifier;
    private String funcPath;
    ///CHECKSTYLE:ON

    public Db2LuwView(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // When isFullText is false the text is treated as the query only. For example, the text
        // "SELECT 1 FROM T" becomes "CREATE OR REPLACE VIEW " plus the definition schema object
        // name plus " AS SELECT 1 FROM T". When it is true, the text is emitted unchanged.
        if (!this.isFullText()) {
            sb.append("CREATE OR REPLACE VIEW ");
            sb.append(this.getDefinitionSchemaObjectName());
            sb.append(" AS ");
        }
        sb.append(this.getText());
        // terminate appends the statement ending to the builder before it becomes the single VIEW
        // definition.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.VIEW,
            this.getSimpleObjectName(), this.terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView that) {
        if (!(that instanceof Db2LuwView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO 实现比较逻辑
        return null;
    }

    ///CHECKSTYLE:OFF
    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public String getFuncPath() {
        return funcPath;
    }

    public void setFuncPath(String funcPath) {
        this.funcPath = funcPath;
    }
    ///CHECKSTYLE:ON
}
