package com.veldevel.obtools.dbdiff.mapper.converter.polarx;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.DrdsPartitionConvertStrategyFactory;
import com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy.PartitionConvertStrategy;
import com.veldevel.obtools.dbdiff.model.drds.AbstractDrdsPartition;
import com.veldevel.obtools.dbdiff.model.drds.DrdsTablePartition;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

/**
 * 将 {@link DrdsTablePartition drds.TablePartition} 转换为 {@link ObMySql14xTablePartition obmysql.TablePartition}:
 * the database level becomes the partitions and the table level the subpartitions, each through
 * the strategy of its DRDS method (a HASH table level on the same first column is merged into the
 * database level by the strategy factory). A level whose converted method is neither HASH nor KEY
 * has no partition list to give here and is dropped with a warning.
 */
@Conversion(
        sourceDbType = DbType.POLARX_10,
        targetDbType = DbType.OBMYSQL_14
)
public class DrdsObMySql14xPartitionConverter extends AbstractRuleBasedConverter<DrdsTablePartition, ObMySql14xTablePartition> {

    public DrdsObMySql14xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xTablePartition convertByRule(DrdsTablePartition source) {
        ObMySql14xSchema schema = new ObMySql14xSchema(source.getGlobal(), source.getDbType(), source.getSchemaName());
        schema.setOriginDbType(source.getOriginDbType());
        ObMySql14xTablePartition target = new ObMySql14xTablePartition(schema);
        target.setObjectName(source.getObjectName());

        AbstractDrdsPartition.Partition dbPartition = source.getDbPartition();
        AbstractDrdsPartition.Partition tbPartition = source.getTablePartition();
        int dbPartitionNum = dbPartition.getPartitionNum();
        PartitionConvertStrategy strategy = DrdsPartitionConvertStrategyFactory.getPartitionStrategy(
                dbPartition, tbPartition, source.getColumnMapping());
        String method = strategy.getConvertPartMethod();
        if (!isKeyOrHash(method)) {
            discard(target, "DBPARTITION BY " + dbPartition.getPartitionMethod(), dbPartition);
            return null;
        }
        target.setPartitionMethod(method);
        target.setPartitionExpression(strategy.getConvertPartExpress());
        target.setPartNum(dbPartition.getPartitionNum());
        target.setPartLevel(1);
        for (int i = 0; i < dbPartition.getPartitionNum(); i++) {
            AbstractMySqlTablePartition.MySqlPartitionItem item = new AbstractMySqlTablePartition.MySqlPartitionItem();
            item.setPartitionName("p" + i);
            item.setPartitionOrdinalPosition(i + 1);
            target.getTablePartitions().add(item);
        }

        // The factory multiplies the database count when it merges the table level into it.
        if (tbPartition == null || dbPartition.getPartitionNum() != dbPartitionNum) {
            return target;
        }
        PartitionConvertStrategy subStrategy = DrdsPartitionConvertStrategyFactory.getPartitionStrategy(
                tbPartition, source.getColumnMapping());
        String subMethod = subStrategy.getConvertPartMethod();
        if (!isKeyOrHash(subMethod)) {
            discard(target, "TBPARTITION BY " + tbPartition.getPartitionMethod(), tbPartition);
            return target;
        }
        target.setSubPartitionMethod(subMethod);
        target.setSubPartitionExpression(subStrategy.getConvertPartExpress());
        target.setSubPartNum(tbPartition.getPartitionNum());
        target.setPartLevel(2);
        return target;
    }

    private static boolean isKeyOrHash(String method) {
        return "HASH".equals(method) || "KEY".equals(method);
    }

    private static void discard(ObMySql14xTablePartition target, String clause, AbstractDrdsPartition.Partition partition) {
        ChangeUtils.warn(ObjectType.TABLE, target.getSimpleObjectName(), ChangeInfo.ChangeType.DISCARD,
                clause + "(" + partition.getPartitionExpress() + ") -> [NULL]");
    }
}
