/*
 * Computes key-partition ids by hashing the values of the columns named in the partition
 * expression. getPartId converts each value to an ObObject typed by its matching column, chains
 * the hashes in expression order, and folds the result into partSpace and partNum. The
 * single-value getPartId wraps its argument in a list, so it only succeeds when the expression
 * names exactly one column.
 */
package com.alipay.oceanbase.obproxy.data.partition;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ObKeyPartDesc extends ObPartDesc {
    private static final Log          logger         = LogFactory.getLog("commonLogger");

    /**
     * Placed in the high bits of each id, above PART_ID_BITNUM.
     */
    private int                       partSpace      = 0;
    private int                       partNum        = 0;

    private List<ObPartitionKeyColumn> partColumns;

    public ObKeyPartDesc(){
        partColumns = null;
        setPartFuncType(ObPartFuncType.KEY);
    }

    public int getPartSpace() {
        return partSpace;
    }

    public void setPartSpace(int partSpace) {
        this.partSpace = partSpace;
    }

    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    public List<ObPartitionKeyColumn> getPartColumns() {
        return partColumns;
    }

    public void setPartColumns(List<ObPartitionKeyColumn> partColumns) {
        this.partColumns = partColumns;
    }

    @Override
    public ArrayList<Integer> getPartIds(ObRange range) {
        // Range routing is not computed for key partitioning, so callers get null.
        return null;
    }

    @Override
    public Long getRandomPartId() {
        // Returns null when partNum is not positive rather than drawing from an empty range.
        return partNum > 0 ? Long.valueOf(CommonUtils.getRandomNum(0, partNum)) : null;
    }

    /**
     * Only STRING results get the column's collation type set on them.
     */
    public ObObject toObObject(Object o, ObPartitionKeyColumn column) {
        ObObject obObject = ObObject.convertToObObject(column.getType(), o);
        if (null != obObject && obObject.getType() == ObObjType.STRING) {
            obObject.setCollationType(column.getCollationType());
        }
        return obObject;
    }

    @Override
    public Long getPartId(Object o) {
        List<Object> objectList = new ArrayList<Object>();
        objectList.add(o);
        return getPartId(objectList);
    }

    @Override
    public Long getPartId(List<Object> objectList) {
        Long partId = null;
        Long hashValue = 0L;

        if (null == objectList || null == partColumns || partColumns.size() <= 0) {
            logger.warn(String.format("invalid param, partColumn =%s, objectList =%s", partColumns,
                objectList));
        } else {
            // Values pair with expression columns by position; e.g. partExpr "a, b" needs a
            // two-element list with a's value first. Names are trimmed and matched
            // case-insensitively.
            String[] exprColumns = getPartExpr().split(",");
            if (objectList.size() != exprColumns.length) {
                logger.warn(String.format("invalid param, objectList =%s, partExpr =%s",
                    objectList, getPartExpr()));
            } else {
                for (int i = 0; i < exprColumns.length; ++i) {
                    String partExprName = exprColumns[i].trim();
                    // An expression name with no matching column, or a value whose conversion
                    // gives null, adds nothing to the hash.
                    for (ObPartitionKeyColumn column : partColumns) {
                        if (partExprName.equalsIgnoreCase(column.getName())) {
                            ObObject targetObject = toObObject(objectList.get(i), column);
                            if (null != targetObject) {
                                // Each hash call receives the running value, which chains the
                                // columns in expression order.
                                hashValue = targetObject.hash(hashValue);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // A zero hash, including every error path above, yields null.
        if (0 != hashValue) {
            hashValue = hashValue > 0 ? hashValue : -hashValue;
            // Example: hash -7 with partNum 4 and partSpace 0 gives 7 % 4 = 3, so the id is 3;
            // with partSpace 1 the id is 1 shifted left by PART_ID_BITNUM, OR 3.
            partId = (partSpace << ObPartConstants.PART_ID_BITNUM) | (hashValue % partNum);
        }

        return partId;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("partSpace", partSpace).append("partNum", partNum)
            .append("partFuncType", getPartFuncType()).append("partExpr", getPartExpr()).toString();
    }
}
