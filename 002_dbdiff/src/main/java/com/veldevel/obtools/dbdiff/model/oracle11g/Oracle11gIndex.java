/*
 * Builds an Oracle CREATE INDEX statement from index metadata, including partition and storage
 * options. buildDefinition first rejects domain, cluster and join indexes. It then assembles the
 * keyword, the index name, the table and the columns, and appends the partition clause when an
 * Oracle11gIndexPartition is attached. It finishes with appendIndexOptions before terminating the
 * text. compareTo accepts only another Oracle11gIndex.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndex;

import java.util.List;

public class Oracle11gIndex extends AbstractOracleIndex {

    private Oracle11gIndexPartition indexPartition;

    public Oracle11gIndex(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        String indexType = this.getIndexType();
        // TODO：DOMAIN index is not supported
        if ("DOMAIN".equals(indexType)) {
            throw new UnsupportedGrammarException(this.getOriginSchemaObjectName(), "The domain index is unsupported");
        }

        // TODO：CLUSTER INDEX is not supported
        if ("CLUSTER".equals(indexType)) {
            throw new UnsupportedGrammarException(this.getOriginSchemaObjectName(), "The cluster index is unsupported");
        }

        // TODO：JOIN INDEX is not supported
        if ("YES".equals(this.getJoinIndex())) {
            throw new UnsupportedGrammarException(this.getOriginSchemaObjectName(), "The join index is unsupported");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE");
        // A BITMAP index gets only the BITMAP keyword; every other type looks up its uniqueness
        // value in getUniqueRuleMapping through safetyMapping.
        if ("BITMAP".equals(indexType)) {
            sb.append(" BITMAP");
        } else {
            sb.append(safetyMapping(this.getUniqueRuleMapping(), this.getUniqueness()));
        }

        // The unique attribute is recorded whenever the uniqueness value is a key of the mapping,
        // whichever keyword branch ran above.
        if (this.getUniqueRuleMapping().containsKey(this.getUniqueness())) {
            this.addUniqueAttribute();
        }

        // 构建索引名
        String indexName = this.getSchemaIndexName();

        sb.append(" INDEX ").append(indexName).append(" ON ");
        // The partition clause and the options follow the joined column list directly.
        sb.append(getDefinitionSchemaObjectName()).append(this.joinIndexColumns());

        // 构建索引分区
        Oracle11gIndexPartition indexPartition = this.getIndexPartition();
        if (indexPartition != null) {
            sb.append(indexPartition.buildGrammar());
        }
        // 构建索引选项（索引个性化配置）
        sb.append(appendIndexOptions());

        // The define carries the index type and is keyed by the simple index name, while the
        // statement itself uses the schema-level name built above.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.INDEX, this.getIndexType(), this.getSimpleIndexName(), this.terminate(sb)));
    }

    /**
     * Appends options in a fixed order: PCTFREE, INITRANS, LOGGING or NOLOGGING, TABLESPACE,
     * COMPRESS, REVERSE, INVISIBLE, UNUSABLE. For example, pctFree 10, iniTrans 2, logging NO and
     * nothing else set give " PCTFREE 10 INITRANS 2 NOLOGGING".
     */
    private StringBuilder appendIndexOptions() {
        StringBuilder sb = new StringBuilder();
        Integer pctFree = this.getPctFree();
        // Null or non-positive values omit the clause, so a stored 0 yields no PCTFREE.
        if (pctFree != null && pctFree > 0) {
            sb.append(" PCTFREE ").append(pctFree);
        }
        Integer iniTrans = this.getIniTrans();
        if (iniTrans != null && iniTrans > 0) {
            sb.append(" INITRANS ").append(iniTrans);
        }
        String logging = this.getLogging();
        // Values other than YES or NO, including null, emit neither keyword.
        if ("YES".equals(logging)) {
            sb.append(" LOGGING");
        } else if ("NO".equals(logging)) {
            sb.append(" NOLOGGING");
        }
        String tablespaceName = this.getTablespaceName();
        if (StringUtils.isNotBlank(tablespaceName)) {
            sb.append(" TABLESPACE ").append(wrap(tablespaceName));
        }
        Integer prefixLength = this.getPrefixLength();
        boolean isCompressed = "ENABLED".equals(this.getCompression());
        // COMPRESS needs both compression ENABLED and a positive prefix length; ENABLED with a
        // null prefix length emits nothing.
        if (isCompressed && prefixLength != null && prefixLength > 0) {
            sb.append(" COMPRESS ").append(prefixLength);
        }
        // This is a substring test, so any index type containing NORMAL/REV gets REVERSE.
        if (StringUtils.contains(this.getIndexType(), "NORMAL/REV")) {
            sb.append(" REVERSE");
        }
        if ("INVISIBLE".equals(this.getVisibility())) {
            sb.append(" INVISIBLE");
        }
        if ("UNUSABLE".equals(this.getStatus())) {
            sb.append(" UNUSABLE");
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex source) {
        if (!(source instanceof Oracle11gIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public Oracle11gIndexPartition getIndexPartition() {
        return indexPartition;
    }

    public void setIndexPartition(Oracle11gIndexPartition indexPartition) {
        this.indexPartition = indexPartition;
    }
}
