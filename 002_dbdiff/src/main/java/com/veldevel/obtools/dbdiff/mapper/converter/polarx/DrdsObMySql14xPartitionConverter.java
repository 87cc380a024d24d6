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

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * 将 {@link DrdsTablePartition drds.TablePartition} 转换为 {@link ObMySql14xTablePartition obmysql.TablePartition}:
 * the database level becomes the partitions and the table level the subpartitions, each through
 * the strategy of its DRDS method (a HASH table level on the same first column is merged into the
 * database level by the strategy factory). A LIST level gets partitions p0 to p(n - 1), p<i> holding
 * the values v its expression can give with v mod n = i (the table level as a subpartition
 * template); a level that is neither HASH, KEY nor LIST on bounded values is dropped with a warning.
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
        List<AbstractMySqlTablePartition.MySqlPartitionItem> items = partitions(strategy, dbPartition.getPartitionNum());
        if (items == null) {
            discard(target, "DBPARTITION BY " + dbPartition.getPartitionMethod(), dbPartition);
            return null;
        }
        target.setPartitionMethod(strategy.getConvertPartMethod());
        target.setPartitionExpression(strategy.getConvertPartExpress());
        target.setPartNum(dbPartition.getPartitionNum());
        target.setPartLevel(1);
        target.getTablePartitions().addAll(items);

        // The factory multiplies the database count when it merges the table level into it.
        if (tbPartition == null || dbPartition.getPartitionNum() != dbPartitionNum) {
            return target;
        }
        PartitionConvertStrategy subStrategy = DrdsPartitionConvertStrategyFactory.getPartitionStrategy(
                tbPartition, source.getColumnMapping());
        List<AbstractMySqlTablePartition.MySqlPartitionItem> subItems = partitions(subStrategy, tbPartition.getPartitionNum());
        if (subItems == null) {
            discard(target, "TBPARTITION BY " + tbPartition.getPartitionMethod(), tbPartition);
            return target;
        }
        if (subStrategy.getListValueRange() != null) {
            target.setSubPartTemplate(true);
            target.getTableSubPartitionMapping().put("-1", subItems);
        }
        target.setSubPartitionMethod(subStrategy.getConvertPartMethod());
        target.setSubPartitionExpression(subStrategy.getConvertPartExpress());
        target.setSubPartNum(tbPartition.getPartitionNum());
        target.setPartLevel(2);
        return target;
    }

    /**
     * The partitions p0 to p(num - 1) of a level (named so at either level), or null where the level
     * is neither HASH, KEY nor LIST on bounded values.
     */
    private static List<AbstractMySqlTablePartition.MySqlPartitionItem> partitions(PartitionConvertStrategy strategy, int num) {
        String method = strategy.getConvertPartMethod();
        int[] range = strategy.getListValueRange();
        if (range == null && !"HASH".equals(method) && !"KEY".equals(method)) {
            return null;
        }
        List<AbstractMySqlTablePartition.MySqlPartitionItem> items = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            AbstractMySqlTablePartition.MySqlPartitionItem item = new AbstractMySqlTablePartition.MySqlPartitionItem();
            item.setPartitionName("p" + i);
            item.setSubPartitionName("p" + i);
            item.setPartitionOrdinalPosition(i + 1);
            if (range != null) {
                StringJoiner values = new StringJoiner(",");
                for (int v = range[0] + Math.floorMod(i - range[0], num); v <= range[1]; v += num) {
                    values.add(String.valueOf(v));
                }
                item.setPartitionDescription(values.toString());
            }
            items.add(item);
        }
        return items;
    }

    private static void discard(ObMySql14xTablePartition target, String clause, AbstractDrdsPartition.Partition partition) {
        ChangeUtils.warn(ObjectType.TABLE, target.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                clause + "(" + partition.getPartitionExpress() + ") -> [NULL]");
    }
}
