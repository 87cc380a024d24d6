/*
 * Turns the metadata of one OBORACLE 2.2.x index into CREATE INDEX text, and works out the DDL
 * that makes a target index match this source index. buildDefinition and buildGrammar both start
 * with preProcessMeta, which rejects some index kinds before any text is built. Both take their
 * column list from joinIndexColumns, which rewrites sort orders and INCLUDE columns and records a
 * conversion warning. compareTo either recreates the index or passes two partitioned indexes to
 * compareIndexPartition, which compares locality, the partitioning scheme and single range
 * partitions. Unsupported grammar met while comparing is returned as an UnsupportedObjectDefine
 * and is not thrown.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.NumberUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.expression.ExpressionRewriterFactory;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndex;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndexPartition;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * OBORACLE2.2.x 索引对象
 */
public class ObOracle22xIndex extends AbstractOracleIndex {

    /** 段创建属性 */
    private String segmentCreated;
    /**
     * 分区子句
     */
    private ObOracle22xIndexPartition indexPartition;

    public ObOracle22xIndex(ObOracle22xSchema schema) {
        super(schema);
    }

    /**
     * Returns one CreateObjectDefine whose text is built in this order: CREATE, the mapped
     * uniqueness keyword, INDEX, the schema-qualified name, ON and the target object, and the
     * column clause. Then come the optional REVERSE, partition clause, quoted COMMENT and
     * INVISIBLE, and the whole text passes through terminate.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Runs first, so an unsupported index throws before addUniqueAttribute runs and before
        // joinIndexColumns records its warning.
        preProcessMeta();

        String indexType = getIndexType();
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE");
        String indexName = getSchemaIndexName();
        // safetyMapping turns the uniqueness value into keyword text through the unique rule
        // mapping. addUniqueAttribute below is called only when that mapping has an entry for the
        // value.
        sb.append(safetyMapping(getUniqueRuleMapping(), getUniqueness()));
        // 判断是否有唯一性标识
        if (getUniqueRuleMapping().containsKey(getUniqueness())) {
            addUniqueAttribute();
        }

        sb.append(" INDEX ").append(indexName);
        sb.append(" ON ").append(getDefinitionSchemaObjectName()).append(joinIndexColumns());

        // A reverse index only gets this far when preProcessMeta allowed it, and that depends on
        // the database type.
        if (StringUtils.contains(indexType, "NORMAL/REV")) {
            sb.append(" REVERSE");
        }

        // 分区子句
        ObOracle22xIndexPartition indexPartition = getIndexPartition();
        if (indexPartition != null) {
            sb.append(indexPartition.buildGrammar());
        }

        String comment = getComment();
        if (StringUtils.isNotBlank(comment)) {
            // Single quotes inside the comment are doubled so the literal stays closed, so it's
            // becomes 'it''s'.
            sb.append(" COMMENT ").append("'" + comment.replace("'", "''") + "'");
        }

        // 可见性
        if ("INVISIBLE".equals(getVisibility())) {
            sb.append(" INVISIBLE");
        }

        // getIndexType is the raw metadata type, so a BITMAP index is still labelled BITMAP here
        // even though its text says plain INDEX.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.INDEX, getIndexType(), getSimpleIndexName(),
                terminate(sb)));
    }

    /**
     * Builds the same clause as buildDefinition, but without the leading CREATE and without the ON
     * target. It returns the clause unterminated, as a builder.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        preProcessMeta();
        StringBuilder sb = new StringBuilder();
        String indexName = getSchemaIndexName();
        String indexType = getIndexType();
        sb.append(safetyMapping(getUniqueRuleMapping(), getUniqueness()));
        // 判断是否有唯一性标识
        if (getUniqueRuleMapping().containsKey(getUniqueness())) {
            addUniqueAttribute();
        }
        sb.append("INDEX ").append(indexName);
        sb.append(" ").append(joinIndexColumns());
        if (StringUtils.contains(indexType, "NORMAL/REV")) {
            sb.append(" REVERSE");

        }

        // 分区子句
        ObOracle22xIndexPartition indexPartition = getIndexPartition();
        if (indexPartition != null) {
            sb.append(indexPartition.buildGrammar());
        }

        // 注释
        String comment = getComment();
        if (StringUtils.isNotBlank(comment)) {
            sb.append(" COMMENT ").append("'" + comment.replace("'", "''") + "'");
        }
        // 可见性
        if ("INVISIBLE".equals(getVisibility())) {
            sb.append(" INVISIBLE");
        }
        return sb;
    }

    /**
     * 语法预处理
     */
    private void preProcessMeta() throws UnsupportedGrammarException {
        // The checks run in a fixed order, and the first one that fails throws with the origin
        // object name: domain first, then reverse, then join index. The reverse check applies only
        // when DbType.OBORACLE_2271.isSubsequentFrom is true for this index's database type. A
        // BITMAP index only records a CONVERT warning and is then built as an ordinary index.
        String indexType = getIndexType();
        // 不支持域索引
        if ("DOMAIN".equals(indexType)) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(), "The domain index is unsupported");
        }

        boolean isReverseIndex = StringUtils.contains(indexType, "NORMAL/REV");
        if (DbType.OBORACLE_2271.isSubsequentFrom(super.getDbType()) && isReverseIndex) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(), "The reverse index is unsupported");
        }

        // 不支持连接索引
        if ("YES".equals(getJoinIndex())) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(), "The join index is unsupported");
        }
        // bitmap 内部转换
        if ("BITMAP".equals(indexType)) {
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    "BITMAP INDEX " + getSchemaIndexName() + " -> INDEX");
        }
    }

    /**
     * Returns true only when three things hold: the index is not UNIQUE (compared without case),
     * DbType.OBORACLE_410.isPriorFrom is false for this index's type, and no partition clause is
     * set.
     */
    public boolean isInnerDefineSupported() {
        // 不支持唯一索引
        if ("UNIQUE".equalsIgnoreCase(getUniqueness())) {
            return false;
        }

        // 版本检查
        DbType dbType = getDbType();
        if (DbType.OBORACLE_410.isPriorFrom(dbType)) {
            return false;
        }

        // 不支持分区索引
        if (this.getIndexPartition() != null) {
            return false;
        }

        return true;
    }

    @Override
    public StringBuilder joinIndexColumns() {
        List<String> originIndexColumns = new ArrayList<>();
        List<String> changeIndexColumns = new ArrayList<>();

        this.getIndexColumns()
            .stream()
            .filter(e -> !"I".equals(e.getColumnOrder()))
            .forEach(e -> {
                // Key column names go through the expression rewriter picked for the global
                // settings and the origin database type. Plain columns are then wrapped, and
                // expressions are left as rewritten.
                String columnName = ExpressionRewriterFactory.getRewriter(getGlobal(), getOriginDbType())
                    .rewriteIndexExpr(e.getColumnName());
                if (!e.isExpression()) {
                    columnName = wrap(columnName);
                }

                // 索引字段默认 asc
                String columnOrder = getCollationMapping().get(e.getColumnOrder());
                // An order with no mapping, or one that maps to a blank value, leaves the column
                // bare in both lists.
                if (StringUtils.isNotBlank(columnOrder)) {
                    originIndexColumns.add(columnName + columnOrder);

                    changeIndexColumns.add(columnName + " " + "ASC");
                } else {
                    originIndexColumns.add(columnName);

                    changeIndexColumns.add(columnName);
                }
            });

        // 索引包含字段
        List<String> includeIndexColumns = new ArrayList<>();
        this.getIndexColumns()
            .stream()
            .filter(e -> "I".equals(e.getColumnOrder()))
            .forEach(e -> {
                // Include columns are taken as stored, without the expression rewriter that key
                // columns go through.
                String columnName = e.getColumnName();
                if (!e.isExpression()) {
                    columnName = wrap(columnName);
                }
                includeIndexColumns.add(columnName);
            });

        StringBuilder originIndexClause = new StringBuilder();
        originIndexClause.append(enclose(originIndexColumns.stream().collect(Collectors.joining(", "))));
        StringBuilder changeIndexClause = new StringBuilder();
        changeIndexClause.append(enclose(changeIndexColumns.stream().collect(Collectors.joining(", "))));

        // Take key column A, whose order maps to a non-blank value, and include column B. The
        // returned clause is enclose(wrapped A + " ASC") + " STORING" + enclose(wrapped B), while
        // the warning shows the mapped order and INCLUDE.
        if (!includeIndexColumns.isEmpty()) {
            String includeClause = includeIndexColumns.stream().collect(Collectors.joining(", "));
            originIndexClause.append(" INCLUDE").append(enclose(includeClause));
            changeIndexClause.append(" STORING").append(enclose(includeClause));
        }

        // 索引排序函数处理
        if (StringUtils.notEquals(originIndexClause, changeIndexClause)) {
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    originIndexClause + " -> " + changeIndexClause);
        }

        return changeIndexClause;
    }

    /**
     * The target must be of this same class, and any other class throws
     * UnmatchedObjectTypeException. If the column text, the partition presence, the index type or
     * the uniqueness differs, the result is drop then create. Otherwise two partitioned indexes go
     * to compareIndexPartition, and any other pair gives an empty list.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractIndex other) {
        if (!(other instanceof ObOracle22xIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        ObOracle22xIndex target = (ObOracle22xIndex)other;

        // Both strings come from joinIndexColumns, so sort orders already turned into ASC compare
        // as equal.
        String srcColumnString = joinIndexColumns().toString();
        String dstColumnString = target.joinIndexColumns().toString();

        ObOracle22xIndexPartition srcIndexPartition = getIndexPartition();
        ObOracle22xIndexPartition dstIndexPartition = target.getIndexPartition();

        try {
            if (StringUtils.notEquals(srcColumnString, dstColumnString)
                || ((srcIndexPartition == null && dstIndexPartition != null)
                    || (srcIndexPartition != null && dstIndexPartition == null))
                || StringUtils.notEquals(getIndexType(), target.getIndexType())
                || StringUtils.notEquals(getUniqueness(), target.getUniqueness())) {
                List<ObjectDefine> objectDefines = Lists.newArrayList();
                // The existing index is dropped before the CREATE of this (source) index, so the
                // new index is not created while the old one is still in place.
                objectDefines.add(buildDropDefinition());
                objectDefines.addAll(buildDefinition());

                return objectDefines;
            }

            if (srcIndexPartition != null && dstIndexPartition != null) {
                return compareIndexPartition(this, target);
            } else {
                return Lists.newArrayList();
            }
        } catch (UnsupportedGrammarException e) {
            return Lists.newArrayList(
                    new UnsupportedObjectDefine(ObjectType.INDEX, getSimpleObjectName(), e.getMessage()));
        }

    }

    /**
     * 比较索引分区
     */
    private List<ObjectDefine> compareIndexPartition(ObOracle22xIndex source, ObOracle22xIndex target)
                                                                                                       throws UnsupportedGrammarException {
        // Builds partition changes for two partitioned indexes, with every statement aimed at the
        // source object. Partition columns, partition and subpartition types, and for HASH the
        // partition or default subpartition counts, are compared only when both localities are
        // GLOBAL. Two equal non-GLOBAL localities give an empty list.
        String objectName = source.getSimpleObjectName();
        ObOracle22xIndexPartition srcIdxPartition = source.getIndexPartition();
        ObOracle22xIndexPartition dstIdxPartition = target.getIndexPartition();

        // 1. 若 locality 不一样，则局部索引与全局索引互相转变，需要删除索引并重建
        String srcLocality = srcIdxPartition.getLocality();
        String dstLocality = dstIdxPartition.getLocality();
        List<ObjectDefine> objectDefines = new ArrayList<>();
        // Switching between local and global is done by dropping the source index and recreating
        // it.
        if (StringUtils.notEquals(srcLocality, dstLocality)) {
            objectDefines.add(buildDropDefinition());
            objectDefines.addAll(buildDefinition());

            return objectDefines;
        }

        // 2. 全局索引，dst 是全局索引
        if (dstLocality != null && "GLOBAL".equals(srcLocality)) {
            String srcPartType = srcIdxPartition.getPartitioningType();
            String dstPartType = dstIdxPartition.getPartitioningType();
            String srcSubPartType = srcIdxPartition.getSubPartitioningType();
            String dstSubPartType = dstIdxPartition.getSubPartitioningType();

            boolean isHashPart = "HASH".equals(srcPartType);
            boolean isHashSubPart = "HASH".equals(srcSubPartType);
            Integer srcPartitionCount = srcIdxPartition.getPartitionCount();
            Integer dstPartitionCount = dstIdxPartition.getPartitionCount();
            Integer srcDefSubPartitionCount = srcIdxPartition.getDefSubPartitionCount();
            Integer dstDefSubPartitionCount = dstIdxPartition.getDefSubPartitionCount();

            String srcColumnString = srcIdxPartition.getIndexPartitionColumns()
                .stream()
                .map(e -> e.getColumnName())
                .collect(Collectors.joining(","));
            String dstColumnString = dstIdxPartition.getIndexPartitionColumns()
                .stream()
                .map(e -> e.getColumnName())
                .collect(Collectors.joining(","));
            // Partition columns are compared by name, in listed order and joined with commas, so a
            // reordered key counts as a change.
            if (StringUtils.notEquals(srcColumnString, dstColumnString)
                || StringUtils.notEquals(srcPartType, dstPartType) || StringUtils.notEquals(srcSubPartType, dstSubPartType)
                || (isHashPart && NumberUtils.notEquals(srcPartitionCount, dstPartitionCount))
                || (isHashSubPart && NumberUtils.notEquals(srcDefSubPartitionCount, dstDefSubPartitionCount))) {
                StringBuilder sb = new StringBuilder();
                objectDefines.add(buildDropDefinition());
                sb.append("DROP INDEX ").append(target.getWrappedIndexName());
                objectDefines.addAll(target.buildDefinition());

                // Here the result is a single DropObjectDefine. Its text is DROP INDEX with the
                // target's wrapped name, and it carries the source's CREATE definitions.
                return Lists.newArrayList(
                        new DropObjectDefine(ObjectType.INDEX, objectName, terminate(sb), buildDefinition()));
            }

            // 4. range_columns, 尝试比对并修改
            if (!isHashPart) {
                // Each side is indexed by partition name and by high value. putIfAbsent keeps the
                // first partition seen for a repeated name or value, so later duplicates are never
                // matched.
                Map<String, AbstractOracleIndexPartition.OracleIndexPartitionItem> srcPartNameMap = new LinkedHashMap<>();
                Map<String, AbstractOracleIndexPartition.OracleIndexPartitionItem> srcPartValueMap = new LinkedHashMap<>();
                for (AbstractOracleIndexPartition.OracleIndexPartitionItem item : srcIdxPartition.getIndexPartitions()) {
                    srcPartNameMap.putIfAbsent(item.getPartitionName(), item);
                    srcPartValueMap.putIfAbsent(item.getHighValue(), item);
                }
                Map<String, AbstractOracleIndexPartition.OracleIndexPartitionItem> dstPartNameMap = new LinkedHashMap<>();
                Map<String, AbstractOracleIndexPartition.OracleIndexPartitionItem> dstPartValueMap = new LinkedHashMap<>();
                for (AbstractOracleIndexPartition.OracleIndexPartitionItem item : dstIdxPartition.getIndexPartitions()) {
                    dstPartNameMap.putIfAbsent(item.getPartitionName(), item);
                    dstPartValueMap.putIfAbsent(item.getHighValue(), item);
                }
                // An added partition takes its bound from the template of the partition type, as
                // in the partition clause.
                String template = srcIdxPartition.getTablePartTemplateMapping()
                    .get(srcIdxPartition.getPartTypeMapping().get(srcPartType));

                /*
                 * partition_name 一致时，仅在 high_value 不一致时删除并重新增加 partition，
                 * 名称不一致时，在 dst 存在相同 high_value 则重命名，否则增加 partition
                 */
                for (Map.Entry<String, AbstractOracleIndexPartition.OracleIndexPartitionItem> entry : srcPartNameMap.entrySet()) {
                    // Take source P1(10), P2(20) and target P1(10), Q(20), R(30). P1 matches by
                    // both name and value, so it emits nothing. P2 has no name match, but its
                    // value 20 finds Q, so Q is renamed to P2.
                    String srcHighValue = entry.getValue().getHighValue();
                    AbstractOracleIndexPartition.OracleIndexPartitionItem dstPartItem = dstPartNameMap.get(entry.getKey());

                    if (dstPartItem == null) {
                        dstPartItem = dstPartValueMap.get(srcHighValue);

                        if (dstPartItem == null) {
                            // 在 dst 找不到同名同值的 partition
                            StringBuilder sb = new StringBuilder();
                            sb.append("ALTER TABLE ").append(source.getSchemaObjectName());
                            // template gets the wrapped partition name and then the source high
                            // value as its format arguments.
                            sb.append(" ADD ").append(String.format(template, wrap(entry.getKey()), srcHighValue));
                            objectDefines.add(new AlterObjectDefine(ObjectType.INDEX, objectName, terminate(sb)));
                        } else {
                            // 在 dst 找到同值的 partition
                            StringBuilder sb = new StringBuilder();
                            sb.append("ALTER TABLE ").append(source.getSchemaObjectName()).append(" RENAME PARTITION ");
                            sb.append(wrap(dstPartItem.getPartitionName())).append(" TO ").append(wrap(entry.getKey()));
                            objectDefines.add(new AlterObjectDefine(ObjectType.INDEX, objectName, terminate(sb)));
                        }

                        continue;
                    }

                    String dstHighValue = dstPartItem.getHighValue();
                    // A same-named partition with a different bound is replaced. The add statement
                    // is nested inside the drop define as a dependent AlterObjectDefine.
                    if (StringUtils.notEquals(srcHighValue, dstHighValue)) {
                        // 在 dst 找到同名，但是值不同
                        StringBuilder drop = new StringBuilder();
                        drop.append("ALTER TABLE ").append(source.getSchemaObjectName());
                        drop.append(" DROP PARTITION ").append(wrap(dstPartItem.getPartitionName()));

                        StringBuilder add = new StringBuilder();
                        add.append("ALTER TABLE ").append(source.getSchemaObjectName());
                        add.append(" ADD ").append(String.format(template, wrap(entry.getKey()), srcHighValue));

                        objectDefines.add(new DropObjectDefine(ObjectType.INDEX, objectName, terminate(drop),
                                Lists.newArrayList(new AlterObjectDefine(ObjectType.INDEX, objectName, terminate(add)))));
                    }
                }
                // A target partition is dropped only when neither its name nor its high value
                // exists in the source. Continuing the example, Q is left in place because of its
                // value, and R is dropped.
                for (Map.Entry<String, AbstractOracleIndexPartition.OracleIndexPartitionItem> entry : dstPartNameMap.entrySet()) {
                    String dstHighValue = entry.getValue().getHighValue();
                    AbstractOracleIndexPartition.OracleIndexPartitionItem srcPartItem = srcPartNameMap.get(entry.getKey());

                    if (srcPartItem == null) {
                        srcPartItem = srcPartValueMap.get(dstHighValue);
                        if (srcPartItem == null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("ALTER TABLE ").append(source.getSchemaObjectName());
                            sb.append(" DROP PARTITION ").append(wrap(entry.getKey()));
                            objectDefines.add(new DropObjectDefine(ObjectType.INDEX, objectName, terminate(sb)));
                        }
                    }
                }
            }
        }

        // Reached with an empty list for equal non-GLOBAL localities, and for GLOBAL non-HASH
        // indexes with the partition statements collected above.
        return objectDefines;
    }

    public String getSegmentCreated() {
        return segmentCreated;
    }

    public void setSegmentCreated(String segmentCreated) {
        this.segmentCreated = segmentCreated;
    }

    public ObOracle22xIndexPartition getIndexPartition() {
        return indexPartition;
    }

    public void setIndexPartition(ObOracle22xIndexPartition indexPartition) {
        this.indexPartition = indexPartition;
    }

}
