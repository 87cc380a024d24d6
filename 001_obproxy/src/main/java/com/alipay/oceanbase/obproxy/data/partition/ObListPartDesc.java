package com.alipay.oceanbase.obproxy.data.partition;

import com.alipay.oceanbase.obproxy.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * LIST partitioning: each listed value (tuple) maps to its partition; values listed nowhere go to
 * the DEFAULT partition when there is one.
 */
public class ObListPartDesc extends ObPartDesc {
    private List<ObObjType>           types = null;
    private Map<ObPartitionKey, Long> sets  = null;

    public ObListPartDesc() {
        setPartFuncType(ObPartFuncType.LIST);
    }

    public List<ObObjType> getTypes() {
        return types;
    }

    public void setTypes(List<ObObjType> types) {
        this.types = types;
    }

    /**
     * A DEFAULT partition is stored under ObPartDesc.DEFAULT_PART_KEY.
     */
    public void setSets(Map<ObPartitionKey, Long> sets) {
        this.sets = sets;
    }

    @Override
    public Long getRandomPartId() {
        if (null == sets || sets.isEmpty()) {
            return null;
        }
        List<Long> partIds = new ArrayList<Long>(new HashSet<Long>(sets.values()));
        return partIds.get(CommonUtils.getRandomNum(0, partIds.size()));
    }

    /**
     * Null when the values do not convert to the column types, or match no list and there is no
     * DEFAULT partition.
     */
    @Override
    public Long getPartId(List<Object> values) {
        ObPartitionKey key = ObPartitionKey.getObPartitionKey(types, values);
        if (null == key || null == sets) {
            return null;
        }
        Long partId = sets.get(key);
        return null != partId ? partId : sets.get(DEFAULT_PART_KEY);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("partFuncType", getPartFuncType())
            .append("partExpr", getPartExpr()).append("types", types).append("sets", sets)
            .toString();
    }
}
