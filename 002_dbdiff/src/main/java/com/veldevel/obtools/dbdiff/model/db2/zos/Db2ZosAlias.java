/*
 * Models a DB2 z/OS alias and produces its CREATE ALIAS script. The target is written as an
 * optional wrapped owner followed by the wrapped table name. compareTo rejects any synonym that is
 * not a Db2ZosAlias.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Alias;

import java.util.List;

public class Db2ZosAlias extends AbstractDb2Alias {

    public Db2ZosAlias(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The alias name comes from getSchemaObjectName as returned, while the target's owner and
        // table are each passed through wrap.
        sb.append("CREATE ALIAS ").append(this.getSchemaObjectName());
        sb.append(" FOR ");
        // The owner and its dot are added only when the owner is not blank. With owner "S" and
        // table "T", the target is wrap("S") + "." + wrap("T"); with a blank owner, only wrap("T")
        // is written.
        if (StringUtils.isNotBlank(this.getTableOwner())) {
            sb.append(wrap(this.getTableOwner())).append(".");
        }
        sb.append(wrap(this.getTableName()));
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.ALIAS,
            this.getSimpleObjectName(), this.terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractSynonym that) {
        if (!(that instanceof Db2ZosAlias)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO 实现比较逻辑
        return null;
    }

}
