/*
 * Describes a view in an OB Oracle tenant. It holds an optional primary key, plus ordered maps of
 * columns and of unique keys, all filled through the getters and the setter. `buildDefinition`
 * either emits the stored text whole or assembles CREATE OR REPLACE VIEW from the name, a column
 * list with its inline constraints, and the subquery text. `compareTo` only checks the type of the
 * other object and yields no diff entries.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleView;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * OB ORACLE 租户用于描述的视图
 *
 */
public class ObOracle22xView extends AbstractOracleView {

    /**
     * 主键
     */
    private ObOracle22xPrimaryKey primaryKey;

    /**
     * 列
     * key - 列名
     * value - 该列对象
     */
    private final Map<String, ObOracle22xColumn> columnMapping = new LinkedHashMap<>();

    /**
     * UNIQUE KEY
     * key - 约束名
     * value - 约束
     */
    private final Map<String, ObOracle22xUniqueKey> uniqueMapping = new LinkedHashMap<>();

    /**
     * 构造方法
     *
     * @param schema 所属 schema
     */
    public ObOracle22xView(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        String text = this.getText();
        // 1. 判断是否需要依赖整块语句
        if (isFullText()) {
            // In full-text mode the stored text is taken as the complete statement, and the
            // columns and keys are ignored.
            return Lists.newArrayList(new CreateObjectDefine(ObjectType.VIEW, getSimpleObjectName(), terminate(text)));
        }
        // 2. 拼接各部分内容
        StringBuilder sb = new StringBuilder();
        String objectName = getDefinitionSchemaObjectName();
        sb.append("CREATE OR REPLACE VIEW ").append(objectName);
        // 列
        Collection<ObOracle22xColumn> columns = this.getColumnMapping().values();
        // The primary key and unique keys are written only inside this block, so a view without
        // columns emits no constraints. For example, columns A and B with a primary key give
        // `(\n\tA,\n\tB,\n\t<pk clause>)`.
        if (CollectionUtils.isNotEmpty(columns)) {
            sb.append(" (");
            Iterator<? extends ObOracle22xColumn> columnIterator = this.getColumnMapping().values().iterator();
            while (columnIterator.hasNext()) {
                sb.append("\n\t").append(wrapAndCase(columnIterator.next().getColumnName(), "columnCase"));
                if (columnIterator.hasNext()) {
                    sb.append(",");
                }
            }
            // 主键
            ObOracle22xPrimaryKey primaryKey = this.getPrimaryKey();
            if (primaryKey != null) {
                // Any `UnsupportedGrammarException` from a constraint clause propagates out of
                // `buildDefinition`.
                sb.append(",").append("\n\t").append(primaryKey.buildGrammar());
            }
            // 唯一键
            Iterator<? extends ObOracle22xUniqueKey> uniqueIterator = this.getUniqueMapping().values().iterator();
            while (uniqueIterator.hasNext()) {
                // Each unique key clause starts with its own separating comma, because at least
                // one column always precedes it.
                sb.append(",").append("\n\t").append(uniqueIterator.next().buildGrammar());
            }
            sb.append(")");
        }
        // 子查询
        sb.append(" AS ").append("\n").append(text);
        // In this branch the stored text is only the subquery that follows AS, and `terminate`
        // finishes the assembled statement.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.VIEW, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView srcObject) {
        // Any other `AbstractView` subclass throws. Past that check the method returns null rather
        // than a list.
        if (!(srcObject instanceof ObOracle22xView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // 视图定义不做对比
        return null;
    }

    public ObOracle22xPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ObOracle22xPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * The map is a `LinkedHashMap`, so insertion order here sets the column order in the generated
     * DDL.
     */
    public Map<String, ObOracle22xColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, ObOracle22xUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }
}
