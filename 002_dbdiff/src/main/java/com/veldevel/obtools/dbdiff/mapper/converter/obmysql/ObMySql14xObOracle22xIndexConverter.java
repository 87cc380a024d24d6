/*
 * Converts an OceanBase MySQL index into an OceanBase Oracle index for the OBMYSQL_14 to
 * OBORACLE_22 pair. convertByRule creates a new target schema and index, then maps the MySQL index
 * type string onto Oracle uniqueness and LOCAL or GLOBAL partition locality. It rewrites
 * expression key columns to use double quotes and passes columns with sub-parts through the
 * inherited removeSubParts. When the index is FULLTEXT or a sub-part is present, it records a
 * CONVERT warning pairing the original statement with the Oracle statement that replaces it.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.mysql.AbstractSubPartDefinitionClearupConverter;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xIndex;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xIndexPartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * 将 {@link ObMySql14xIndex} 转换为 {@link ObOracle22xIndex}
 */
@Conversion(sourceDbType = DbType.OBMYSQL_14, targetDbType = DbType.OBORACLE_22)
public class ObMySql14xObOracle22xIndexConverter extends AbstractSubPartDefinitionClearupConverter<ObMySql14xIndex, ObOracle22xIndex> {

    /**
     * 构造方法
     *
     * @param ruleContext 规则上下文
     */
    public ObMySql14xObOracle22xIndexConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObOracle22xIndex convertByRule(ObMySql14xIndex source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();

        // Each call builds its own schema from the source's global settings, dbType and schema
        // name, so no schema instance is shared between converted objects within this method.
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xIndex target = new ObOracle22xIndex(schema);


        String indexType = source.getIndexType();

        target.setObjectName(source.getObjectName());
        target.setIndexName(source.getIndexName());
        target.setIndexType(indexType);

        // Type matching is exact but case-insensitive. For example, "local unique" gets a LOCAL
        // partition plus UNIQUE, while "UNIQUE LOCAL" or FULLTEXT match no branch and leave both
        // uniqueness and the index partition unset.
        if ("UNIQUE".equalsIgnoreCase(indexType)) {
            target.setUniqueness("UNIQUE");
        }
        else if ("LOCAL".equalsIgnoreCase(indexType)) {
            ObOracle22xIndexPartition indexPartition = new ObOracle22xIndexPartition(schema);
            indexPartition.setObjectName(source.getObjectName());
            indexPartition.setLocality("LOCAL");
            target.setIndexPartition(indexPartition);
        }
        else if ("LOCAL UNIQUE".equalsIgnoreCase(indexType)) {
            ObOracle22xIndexPartition indexPartition = new ObOracle22xIndexPartition(schema);
            indexPartition.setObjectName(source.getObjectName());
            indexPartition.setLocality("LOCAL");
            target.setUniqueness("UNIQUE");
            target.setIndexPartition(indexPartition);

        }
        else if ("GLOBAL".equalsIgnoreCase(indexType)) {
            ObOracle22xIndexPartition indexPartition = new ObOracle22xIndexPartition(schema);
            indexPartition.setObjectName(source.getObjectName());
            indexPartition.setLocality("GLOBAL");
            target.setIndexPartition(indexPartition);

        }
        else if ("GLOBAL UNIQUE".equalsIgnoreCase(indexType)) {
            ObOracle22xIndexPartition indexPartition = new ObOracle22xIndexPartition(schema);
            indexPartition.setObjectName(source.getObjectName());
            indexPartition.setLocality("GLOBAL");
            target.setUniqueness("UNIQUE");
            target.setIndexPartition(indexPartition);

        }

        // peek calls setColumnName on the very KeyColumn objects returned by
        // source.getIndexColumns(), and those same objects go into the target list. An expression
        // column such as `a`+1 becomes "a"+1, while non-expression columns keep their names
        // unchanged.
        Collection<KeyColumn> keyColumns = source.getIndexColumns().stream().peek(s -> {
            if (s.isExpression()) {
                s.setColumnName(s.getColumnName().replace("`", "\""));
            }
        }).collect(Collectors.toCollection(ArrayList::new));

        boolean isFullTextIndex = ("FULLTEXT").equalsIgnoreCase(indexType);
        // A column counts as having a sub-part when getSubPart is not blank. Only then is the
        // whole list routed through removeSubParts; otherwise the collected list is added as it
        // is.
        boolean hasSubPart = keyColumns.stream().anyMatch(e -> StringUtils.isNotBlank(e.getSubPart()));
        target.getIndexColumns().addAll(hasSubPart ? removeSubParts(keyColumns) : keyColumns);

        // The warning pairs the source form, e.g. create fulltext index <wrapped name> on
        // <table><columns>, with CREATE INDEX on the target columns. This lets the user see the
        // FULLTEXT keyword and the original column list next to the converted statement.
        if (isFullTextIndex || hasSubPart) {
            StringBuilder origin = new StringBuilder();
            origin.append("create");
            if (isFullTextIndex) {
                origin.append(" fulltext");
            }
            origin.append(" index ").append(source.getWrappedIndexName());
            origin.append(" on ").append(source.getSchemaObjectName()).append(source.joinIndexColumns());
            String schemaObjectName = target.getSchemaObjectName();
            ChangeUtils.warn(ObjectType.TABLE, schemaObjectName, ChangeInfo.ChangeType.CONVERT,
                    origin + " -> CREATE INDEX " + target.getWrappedIndexName() + " ON " + schemaObjectName + target.joinIndexColumns());
        }

        return target;
    }
}
