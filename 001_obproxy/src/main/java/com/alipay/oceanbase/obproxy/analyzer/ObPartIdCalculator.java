/*
 * Computes the partition id that a statement routes to for one table, using the conditions an
 * ObPartExprVisitor gathered. The constructor keeps only the conditions and explicit partition
 * names that belong to this table's entry key. calculatePartId evaluates the first-level
 * description and, for two-level tables, the sub-level one. Each is handled as either a
 * function-style partition expression or a comma-separated column list, and generatePartId then
 * packs the two ids into one. When a level cannot be computed, the code either falls back to a
 * random partition of that level or returns null, depending on withRandom.
 */
package com.alipay.oceanbase.obproxy.analyzer;

import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.expr.ObPartColumnExpr;
import com.alipay.oceanbase.obproxy.data.partition.ObPartConstants;
import com.alipay.oceanbase.obproxy.data.partition.ObPartDesc;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionKeyColumn;
import com.alipay.oceanbase.obproxy.data.partition.ObPartitionLevel;
import com.alipay.oceanbase.obproxy.druid.sql.SQLUtils;
import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLBinaryOperator;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ObPartIdCalculator {

    private static final Log logger    = LogFactory.getLog("commonLogger");

    private TableEntry       tableEntry     = null;
    /**
     * The visitor's conditions that target this table only.
     */
    private ArrayList<ObPartColumnExpr> columnExprs;
    /**
     * Explicit PARTITION names for this table, copied into a list of this object's own.
     */
    private List<String>     partNames;

    /**
     * Constant ORed into every combined two-level id by generatePartId. Single-level ids are
     * returned without it.
     */
    private final static Long MASK      = 1152921504875282432L;

    //////////////////////////////////////////////////////////////////////

    public ObPartIdCalculator(TableEntry te, ObPartExprVisitor partExprVisitor) {
        this.columnExprs = new ArrayList<ObPartColumnExpr>(1);
        this.partNames = new ArrayList<String>(2);
        this.tableEntry = te;
        ArrayList<ObPartColumnExpr> exprList = partExprVisitor.getColumnExprs();
        if (null != exprList) {
            for (ObPartColumnExpr expr : exprList) {
                // Matching uses equals on the table key, so conditions on other tables of a join
                // are left out.
                if (expr.getTableKey().equals(te.getEntryKey())) {
                    this.columnExprs.add(expr);
                }
            }
        }
        if (!partExprVisitor.getPartMap().isEmpty()) {
            List<String> tmpPartNames = partExprVisitor.getPartMap().get(te.getEntryKey());
            if (null != tmpPartNames && !tmpPartNames.isEmpty()) {
                partNames.addAll(tmpPartNames);
            }
        }
    }

    /**
     * calculate partition id
     *
     * @return
     */
    public Long calculatePartId() {
        // Runs with no bound parameters and with the random fallback allowed.
        return calculatePartId(null);
    }

    /**
     * calculate partition id
     * @param parameters
     * @return
     */
    public Long calculatePartId(List<Object> parameters) {
        // The random fallback is on by default.
        return calculatePartId(parameters, true);
    }

    /**
     * calculate partition id
     *
     * @param parameters
     * @return partition id
     */
    public Long calculatePartId(List<Object> parameters, boolean withRandom) {

        // A non-partitioned table always routes to partition 0. This check runs before partition
        // info is needed.
        if (tableEntry.isNonPartitionTable()) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("not a partition table, tableName = %s",
                    tableEntry.getTableName()));
            }
            return Long.valueOf(0);
        }

        // A partitioned table without partition info cannot be routed, so null tells the caller
        // that routing is unavailable.
        if (null == tableEntry.getPartInfo()) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("partition table routing not supported, tableName = %s",
                    tableEntry.getTableName()));
            }
            return null;
        }

        Long partId = null;
        Long partId1 = null;
        Long partId2 = null;
        // Level one or higher computes the first-level id. A null result can come from a missing
        // condition or from a caught evaluation error.
        if (tableEntry.getPartInfo().getLevel().getIndex() >= ObPartitionLevel.LEVEL_ONE.getIndex()) {
            partId1 = calculatePartId(tableEntry.getPartInfo().getFirstPartDesc(), parameters);
            if (null == partId1) {
                if (withRandom) {
                    partId1 = calculateRandomPartId(tableEntry.getPartInfo().getFirstPartDesc());
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(
                                "fail to get partId1, will use random partId1, entry=%s, partId1=%d",
                                tableEntry, partId1));
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("fail to get partId1, entry=%s", tableEntry));
                    }
                    return null;
                }
            }
        }
        // Only level-two tables compute the sub-partition id, with the same random-or-null
        // fallback.
        if (tableEntry.getPartInfo().getLevel().getIndex() == ObPartitionLevel.LEVEL_TWO.getIndex()) {
            partId2 = calculatePartId(tableEntry.getPartInfo().getSubPartDesc(), parameters);
            if (null == partId2) {
                if (withRandom) {
                    partId2 = calculateRandomPartId(tableEntry.getPartInfo().getSubPartDesc());
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(
                                "fail to get partId2, will use random partId2, entry=%s, partId2 = %d",
                                tableEntry, partId2));
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("fail to get partId2, entry=%s", tableEntry));
                    }
                    return null;
                }
            }
        }

        // If no level was reached, partId1 stays null and generatePartId returns null.
        partId = generatePartId(partId1, partId2);

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("success to get partId = %d, partId1 = %d, partId2 = %d", partId, partId1, partId2));
        }

        return partId;
    }

    /**
     * get random partition id
     * @return partition id
     */
    public Long calculateRandomPartId(ObPartDesc partDesc) {
        // A missing description gives null rather than a random id. At the first level, that makes
        // generatePartId return null.
        if (null == partDesc) {
            return null;
        }
        return partDesc.getRandomPartId();
    }

    /**
     * get partition id by partition name
     * @param partName
     * @return partition id
     */
    public Long calculatePartIdByPartName(String partName) {

        // Same checks as calculatePartId: 0 for a non-partitioned table, null when partition info
        // is missing.
        if (tableEntry.isNonPartitionTable()) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("not a partition table, tableName = %s",
                    tableEntry.getTableName()));
            }
            return Long.valueOf(0);
        }

        if (null == tableEntry.getPartInfo()) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("partition table routing not supported, tableName = %s",
                    tableEntry.getTableName()));
            }
            return null;
        }

        Long partId = null;
        Map<String, Long> nameIdMap = tableEntry.getPartInfo().getPartNameIdMap();
        if (null != nameIdMap) {
            // The name is lowercased before lookup, so it only matches keys stored in lower case.
            // An unknown name logs an error and returns null, and a null map also yields null.
            partId = nameIdMap.get(partName.toLowerCase());
            if (null == partId) {
                logger.error(String.format("error partName, partName = %s", partName));
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format(
                "success to calculate partId by partition name, partName = %s, partId = %d",
                partName, partId));
        }

        return partId;
    }

    /**
     * calculate partition id
     *
     * @param desc
     * @param parameters
     * @return
     */
    public Long calculatePartId(ObPartDesc desc, List<Object> parameters) {
        Long partId = null;
        Object expValue = null;

        SQLExpr partExpr = null;
        if (null != desc) {
            try {
                // If the partition expression fails to parse, partExpr stays null and the
                // column-list path below is taken.
                partExpr = SQLUtils.toMySqlExpr(desc.getPartExpr());
            } catch (Exception e) {
                logger.warn(String.format("fail to getPartExpr, desc =%s", desc));
            }

            try {
                // A non-function expression such as "c1,c2" is treated as a list of columns whose
                // values go to getPartId in expression order. A function call such as hash(c1) is
                // evaluated by ObColumnEvalVisitor, and its result is read from the eval.value
                // attribute.
                if (null == partExpr || !(partExpr instanceof SQLMethodInvokeExpr)) {
                    Map<String, Object> pairList = parsePartNameValue(desc, parameters);
                    Object[] parts = pairList.values().toArray();
                    // If no column got a value the array is empty and partId stays null. expValue
                    // is only used for logging.
                    if (null != parts && parts.length > 0) {
                        expValue = Arrays.toString(parts);
                        partId = desc.getPartId(Arrays.asList(parts));
                    }
                } else {
                    ObColumnEvalVisitor visitor = new ObColumnEvalVisitor(columnExprs, parameters);
                    partExpr.accept(visitor);

                    expValue = partExpr.getAttribute("eval.value");

                    partId = desc.getPartId(expValue);
                }

                if (logger.isDebugEnabled()) {
                    logger.debug(String
                        .format(
                            "exprValue = %s, partId = %s, columnExprs =%s, parameter = %s, tableEntry = %s",
                            expValue, partId, columnExprs, parameters, tableEntry));
                }

            } catch (Exception e) {
                // Any evaluation failure is logged and swallowed, leaving partId null so the
                // caller can fall back to a random id.
                logger.warn(
                    String.format(
                        "fail to calculate partition id, desc=%s, parameters=%s, errMsg=%s", desc,
                        parameters, e.getMessage()), e);
            }
        }

        return partId;
    }

    /**
     * parser part name and value
     *
     * @param partDesc
     * @param parameters
     * @return
     */
    private Map<String, Object> parsePartNameValue(ObPartDesc partDesc, List<Object> parameters) {
        String[] partNames = partDesc.getPartExpr().split(",");
        // The map keeps insertion order, so values come out in the order the partition expression
        // lists its columns.
        Map<String, Object> objectMap = new LinkedHashMap<String, Object>();
        // first, find part name from SQL
        for (String partName : partNames) {
            SQLExpr partExpr = SQLUtils.toMySqlExpr(partName);
            if (partExpr instanceof SQLIdentifierExpr) {
                String tmpPartName = ((SQLIdentifierExpr) partExpr).getName();
                // Only equality conditions count and the first match wins, e.g. WHERE id > 3 AND
                // id = 7 gives id the value 7.
                for (ObPartColumnExpr columnExpr : columnExprs) {
                    if (columnExpr.getColumnName().equalsIgnoreCase(tmpPartName)
                        && columnExpr.getOperator() == SQLBinaryOperator.Equality) {
                        Object calcResult = evalExpr(columnExpr.getValueExpr(), parameters);
                        objectMap.put(tmpPartName, calcResult);
                        break;
                    }
                }
            }
        }

        // second, evaluate part column expressions defined on the table
        for (String partName : partNames) {
            SQLExpr partExpr = SQLUtils.toMySqlExpr(partName);
            if (partExpr instanceof SQLIdentifierExpr) {
                String tmpPartName = ((SQLIdentifierExpr) partExpr).getName();
                // A key column that carries its own expression is evaluated from it. This
                // overwrites any value from the first pass but keeps that column's position in the
                // map.
                for (ObPartitionKeyColumn partitionKeyColumn : tableEntry.getPartInfo().getPartColumns()) {
                    if (partitionKeyColumn.getName().equalsIgnoreCase(tmpPartName)
                            && null != partitionKeyColumn.getExpr()) {
                        String partValue = partitionKeyColumn.getExpr().toString();
                        SQLExpr valueExpr = SQLUtils.toSQLExpr(partValue);
                        ObColumnEvalVisitor visitor = new ObColumnEvalVisitor(columnExprs, parameters);
                        valueExpr.accept(visitor);
                        Object calcResult = valueExpr.getAttribute("eval.value");
                        objectMap.put(tmpPartName, calcResult);
                        break;
                    }
                }
            }
        }

        // A column found in neither pass is absent, so the value list can be shorter than the
        // column list.
        return objectMap;
    }

    public static Long generatePartId(Long partId1, Long partId2) {
        // Returns null without a first-level id, and returns the first-level id alone for a
        // single-level table.
        if (null == partId1) {
            return null;
        }

        if (null == partId2) {
            return partId1;
        }

        // Example: partId1 3 and partId2 5 give (3 << PART_ID_SHIFT) | 5 | MASK. The sub id has to
        // fit below the shift, or its bits merge with the first-level id.
        return partId1 << ObPartConstants.PART_ID_SHIFT | partId2 | MASK;
    }

    public Object evalExpr(SQLExpr expr, List<Object> parameters) {
        // Evaluates with the bound parameters only, not the column conditions. The result is
        // whatever the visitor stored under eval.value, or null if it stored nothing.
        ObEvalVisitor evalVisitor = new ObEvalVisitor(parameters);
        expr.accept(evalVisitor);
        Object value = expr.getAttributes().get("eval.value");
        return value;
    }

    public TableEntry getTableEntry() {
        return tableEntry;
    }

    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        // Only the table key and the conditions are printed.
        return new ToStringBuilder(this)
                .append("tableEntryKey", tableEntry.getEntryKey())
                .append("columnExprs", columnExprs)
                .toString();
    }

    public List<String> getPartNames() {
        // Returns the live list, not a copy.
        return partNames;
    }

}
