/*
 * Models an ObMySql14x index and renders it either as a standalone create statement or as an
 * inline clause inside a table definition. Both renderers first run preProcessMeta, which maps the
 * raw index type string onto a define type and a locality. It also warns or throws for FULLTEXT
 * and SPATIAL on certain database types and rejects expression columns when isPriorObMysql42
 * holds. Both renderers then append columns, locality, partition grammar, comment and visibility
 * in the same order. compareTo recreates the index when columns, type or locality differ.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.constants.ConvertCode;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlIndex;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.List;

public class ObMySql14xIndex extends AbstractMySqlIndex {

    /**
     * Filled by preProcessMeta from the index type, or through its setter; it is emitted after the
     * column list.
     */
    private String locality;
    private ObMySql14xIndexPartition indexPartition;
    /**
     * The keyword placed before INDEX, such as UNIQUE; a blank value means a plain index.
     */
    private String defineType;

    public ObMySql14xIndex(ObMySql14xSchema schema) {
        super(schema);
    }

    /**
     * The method only assigns, so a type that matches no branch leaves defineType and locality as
     * they were. For example, "GLOBAL UNIQUE" sets locality GLOBAL and defineType UNIQUE, which
     * renders as "create UNIQUE index ... GLOBAL".
     */
    private void preProcessMeta() throws UnsupportedGrammarException {
        String indexType = getIndexType();

        String dbType = getDbType().getType();

        if ("UNIQUE".equals(indexType)) {
            setDefineType("UNIQUE");

        } else if ("GLOBAL".equals(indexType)) {
            setLocality("GLOBAL");

        } else if ("LOCAL".equals(indexType)) {
            setLocality("LOCAL");

        } else if ("GLOBAL UNIQUE".equals(indexType)) {
            setLocality("GLOBAL");
            setDefineType("UNIQUE");

        } else if ("LOCAL UNIQUE".equals(indexType)) {
            setLocality("LOCAL");
            setDefineType("UNIQUE");

        } else if ("FULLTEXT".equals(indexType)) {
            // Only a warning is recorded, and FULLTEXT is still emitted, when the type string
            // equals OBMYSQL_2230's and OBMYSQL_2230.isSubsequent returns false.
            if (DbType.OBMYSQL_2230.getType().equals(dbType) && !DbType.OBMYSQL_2230.isSubsequent(getDbType())) {
                // warning
                ChangeUtils.warn(ObjectType.TABLE,
                        this.getSchemaObjectName(),
                        ChangeInfo.ChangeType.CONVERT,
                        "The FULLTEXT index is disabled v2.2.40+ by default",
                        "-- alter system set _ENABLE_FULLTEXT_INDEX=true;");
            }
            setDefineType("FULLTEXT");

        } else if ("SPATIAL".equals(indexType)) {
            if (DbType.OBMYSQL_324.getType().equals(dbType) && DbType.OBMYSQL_324.isSubsequent(getDbType())) {
                // Unlike FULLTEXT, this case aborts generation when the type string equals
                // OBMYSQL_324's and isSubsequent returns true.
                throw new UnsupportedGrammarException(ConvertCode.MysqlUnsupportedCode.SPATIAL_INDEX_NOT_SUPPORT,
                        this.getSchemaObjectName(),
                        "Spatial index is unsupported until OBMYSQL v3.2.4.0");
            }
            setDefineType("SPATIAL");
        }

        // check: 函数索引
        for (KeyColumn keyColumn : this.getIndexColumns()) {
            // < 4.2, 不允许表达式算子索引
            if (this.getDbType().isPriorObMysql42() && keyColumn.isExpression()) {
                // The first expression column found stops the whole index, and the message names
                // that column.
                throw new UnsupportedGrammarException(this.getSchemaObjectName(),
                        "The Function-Based Index expression: \"" + keyColumn.getColumnName() + "\" is unsupported in " + this.getDbType()
                );
            }
        }
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Has to run before the reads of getDefineType and getLocality below, because it derives
        // them from the index type.
        this.preProcessMeta();

        StringBuilder sb = new StringBuilder();
        sb.append("create");
        if (StringUtils.isNotBlank(this.getDefineType())) {
            sb.append(" ").append(this.getDefineType());
        }
        sb.append(" index if not exists ").append(wrapAndEscape(this.getIndexName()));
        sb.append(" on ").append(this.getSchemaObjectName()).append(this.joinIndexColumns());

        if (StringUtils.isNotBlank(this.getLocality())) {
            sb.append(" ").append(this.getLocality());
        }

        ObMySql14xIndexPartition indexPartition = getIndexPartition();
        if (indexPartition != null) {
            sb.append(indexPartition.buildGrammar());
        }

        String comment = this.getComment();
        if (StringUtils.isNotBlank(comment)) {
            // Single quotes are doubled, so the comment it's becomes 'it''s'.
            sb.append(" COMMENT ").append("'" + comment.replace("'", "''") + "'");
        }
        // Only the exact value "NO" adds invisible; null or any other value adds nothing.
        if ("NO".equals(getVisible())) {
            sb.append(" invisible");
        }

        return Lists.newArrayList(new CreateObjectDefine(
                ObjectType.INDEX, this.getIndexType(), this.getSimpleIndexName(), terminate(sb)));
    }

    /**
     * Inline form for a table body: the same parts as buildDefinition, but it starts with the
     * define type and INDEX and has no create, table name or terminator.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        this.preProcessMeta();

        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(this.getDefineType())) {
            sb.append(this.getDefineType()).append(" ");
        }
        sb.append("INDEX").append(" ");
        sb.append(getWrappedIndexName()).append(" ");
        sb.append(this.joinIndexColumns());

        if (StringUtils.isNotBlank(this.getLocality())) {
            sb.append(" ").append(this.getLocality());
        }

        ObMySql14xIndexPartition indexPartition = getIndexPartition();
        if (indexPartition != null) {
            sb.append(indexPartition.buildGrammar());
        }

        String comment = this.getComment();
        if (StringUtils.isNotBlank(comment)) {
            sb.append(" COMMENT ").append("'" + comment.replace("'", "''") + "'");
        }
        if ("NO".equals(getVisible())) {
            sb.append(" invisible");
        }

        return sb;
    }

    /**
     * Returns false only when a partition is set, its locality is not LOCAL (in any case), and
     * isPriorObMysql40 holds; an index with no partition is always allowed inline.
     */
    public boolean isInnerDefineSupported() {
        ObMySql14xIndexPartition indexPartition = getIndexPartition();
        if (indexPartition == null) {
            return true;
        } else if ("LOCAL".equalsIgnoreCase(indexPartition.getLocality())) {
            return true;
        } else if (this.getDbType().isPriorObMysql40()) {
            // GLOBAL-INDEX unsupported
            return false;
        }
        // >= 4.0
        return true;
    }

    /**
     * The locality compared here is whatever has been set so far, because preProcessMeta runs only
     * later, inside buildDefinition.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractIndex other) {

        if (!(other instanceof ObMySql14xIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        ObMySql14xIndex target = (ObMySql14xIndex)other;

        String srcColumnString = this.joinIndexColumns().toString();
        String dstColumnString = target.joinIndexColumns().toString();

        try {
            // 索引列、索引类型或 locality 不同
            if (StringUtils.notEquals(srcColumnString, dstColumnString)
                    || StringUtils.notEquals(this.getIndexType(), target.getIndexType())
                    || StringUtils.notEquals(this.getLocality(), target.getLocality())) {

                List<ObjectDefine> objectDefines = Lists.newArrayList();
                // The drop is placed before the create, so the script removes the old index before
                // building this side's version.
                objectDefines.add(this.buildDropDefinition());
                objectDefines.addAll(this.buildDefinition());
                return objectDefines;
            }
            // 默认返回不做处理
            return Lists.newArrayList();
        } catch (UnsupportedGrammarException e) {
            // Failures are reported as a TABLE entry named by getSimpleObjectName.
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), e.getMessage()));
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

    public String getDefineType() {
        return defineType;
    }

    public void setDefineType(String defineType) {
        this.defineType = defineType;
    }
}
