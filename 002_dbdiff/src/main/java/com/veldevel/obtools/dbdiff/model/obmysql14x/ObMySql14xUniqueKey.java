/*
 * Renders a unique key clause for this database and produces drop and add statements when two keys
 * cover different columns. buildGrammar branches on the target version. Before 4.0, or from 4.0
 * when there is no index partition or it is LOCAL, it writes the inline "unique key" form with an
 * optional GLOBAL or LOCAL suffix. Otherwise it writes the key name and columns, followed by the
 * index partition's own grammar. The locality field is shared state: the older form may overwrite
 * it from the index type before reading it.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.obmysql.AbstractObMySqlConstraint;

import java.util.ArrayList;
import java.util.List;

public class ObMySql14xUniqueKey extends AbstractObMySqlConstraint {

    /**
     * Suffix written after the column list in the older form; it is derived from the index type or
     * set from outside, and skipped when empty.
     */
    private String locality;

    /**
     * When this is set and its locality is not LOCAL, targets from 4.0 on append its grammar after
     * the columns.
     */
    private ObMySql14xIndexPartition indexPartition;

    public ObMySql14xUniqueKey(ObMySql14xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        if (getDbType().isPriorObMysql40()) {
            return buildGrammarPrior40();
        } else {
            return buildGrammarSubsequentFrom40();
        }
    }

    private StringBuilder buildGrammarPrior40() {
        StringBuilder sb = new StringBuilder();
        // The name is optional; when present, the clause starts with "constraint `name` ".
        if (StringUtils.isNotBlank(getConstraintName())) {
            sb.append("constraint ").append(wrapAndEscape(getConstraintName())).append(" ");
        }
        sb.append("unique key").append(joinConstraintColumns());
        String indexType = getIndexType();

        // Index types GLOBAL and GLOBAL UNIQUE map to GLOBAL, and LOCAL and LOCAL UNIQUE map to
        // LOCAL; any other type leaves the current locality unchanged, so a value set earlier is
        // still printed.
        if ("GLOBAL".equals(indexType) || "GLOBAL UNIQUE".equals(indexType)) {
            setLocality("GLOBAL");
        } else if ("LOCAL".equals(indexType) || "LOCAL UNIQUE".equals(indexType)) {
            setLocality("LOCAL");
        }

        if (StringUtils.isNotEmpty(getLocality())) {
            sb.append(" ").append(getLocality());
        }
        return sb;
    }

    private StringBuilder buildGrammarSubsequentFrom40() throws UnsupportedGrammarException {
        // A null partition or a LOCAL partition falls back to the older inline form.
        if (getIndexPartition() != null && !"LOCAL".equals(getIndexPartition().getLocality())) {
            StringBuilder sb = new StringBuilder();
            sb.append("unique key ");
            if (StringUtils.isNotBlank(getConstraintName())) {
                // In this form the name follows "unique key " directly, without the constraint
                // keyword.
                sb.append(wrapAndEscape(getConstraintName())).append(" ");
            }
            sb.append(joinConstraintColumns());
            sb.append(getIndexPartition().buildGrammar());
            return sb;
        } else {
            return buildGrammarPrior40();
        }
    }

    /**
     * 比较唯一键定义是否相同
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        if (!(other instanceof ObMySql14xUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        try {
            List<ObjectDefine> objectDefines = new ArrayList<>();
            ObMySql14xUniqueKey target = (ObMySql14xUniqueKey) other;

            // Only the rendered column lists are compared, so a difference in name, locality or
            // partitioning alone produces no statements.
            String srcColumnString = joinConstraintColumns().toString();
            String dstColumnString = target.joinConstraintColumns().toString();
            if (StringUtils.notEquals(srcColumnString, dstColumnString)) {
                // 先删除目标端唯一键，再新增
                StringBuilder drop = new StringBuilder();
                drop.append("alter table ").append(getSchemaObjectName());
                // The drop targets the target key's name on this table's schema-qualified name.
                drop.append(" drop index ").append(wrapAndEscape(target.getConstraintName()));

                StringBuilder add = new StringBuilder();
                add.append("alter table ").append(getSchemaObjectName());
                // The add is rendered from this key, so the source definition replaces the
                // target's.
                add.append(" add ").append(buildGrammar()).append(";");
                // Both entries are added only after buildGrammar has succeeded, so a failure
                // leaves no half-built drop in the result.
                objectDefines.add(new DropObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), drop.toString()));
                objectDefines.add(new CreateObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), add.toString()));
            }
            return objectDefines;
        } catch (UnsupportedGrammarException e) {
            // On a rendering failure the whole result is a single unsupported entry carrying the
            // exception message.
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), e.getMessage()));
        }
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public ObMySql14xIndexPartition getIndexPartition() {
        return indexPartition;
    }

    public void setIndexPartition(ObMySql14xIndexPartition indexPartition) {
        this.indexPartition = indexPartition;
    }
}
