/*
 * Turns one view into DDL. buildDefinition yields a single create entry. compareTo diffs this
 * view, the source, against a view of the same class, the target, and yields an alter entry only
 * when their texts differ. Both methods work from the view text and names held by the parent
 * class.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlView;
import com.veldevel.obtools.dbdiff.utils.TextUtils;

import java.util.List;

public class ObMySql14xView extends AbstractMySqlView {

    public ObMySql14xView(ObMySql14xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        String text = this.getText();
        // A full-text view is already a complete statement and is used as is. Otherwise the text
        // is only the query, and it is wrapped below as CREATE OR REPLACE VIEW name AS query.
        if (this.isFullText()) {
            return Lists.newArrayList(new CreateObjectDefine(
                ObjectType.VIEW,
                this.getSimpleObjectName(),
                terminate(text)
            ));
        }

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE");
        sb.append(" VIEW ").append(this.getDefinitionSchemaObjectName());
        sb.append(" AS ");
        sb.append(text);

        return Lists.newArrayList(new CreateObjectDefine(
            ObjectType.VIEW, this.getSimpleObjectName(), terminate(sb)
        ));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView raw) {
        // Any other view class is refused, so only two views of this class are ever compared.
        if (!(raw instanceof ObMySql14xView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        ObMySql14xView target = (ObMySql14xView) raw;

        // replace source schema to target when necessary
        String srcSchema = this.getOriginSchemaName();
        String targetSchema = target.getOriginSchemaName();
        // The backquoted source schema name is given as the search text and the target's as the
        // replacement. This lets references that differ only in schema compare equal. For example,
        // `a`.`t` in source schema a is checked against `b`.`t` in target schema b.
        String newSrcText = TextUtils.replace(
            this.getText(),
            "`" + srcSchema + "`",
            "`" + targetSchema + "`");

        List<ObjectDefine> objectDefines = Lists.newArrayList();
        // Check if definition is changed
        if (!newSrcText.equals(target.getText())) {

            StringBuilder sb = new StringBuilder();
            // The alter names the target's view but carries the source's adjusted query. Equal
            // texts leave the list empty.
            sb.append("ALTER VIEW ").append(target.getSchemaObjectName()).append(" AS ");
            sb.append(newSrcText);
            objectDefines.add(new AlterObjectDefine(ObjectType.VIEW, this.getSimpleObjectName(),
                terminate(sb)));
        }

        return objectDefines;
    }

}
