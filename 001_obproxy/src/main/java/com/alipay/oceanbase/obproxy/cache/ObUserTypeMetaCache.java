/*
 * Keeps one shared cache of user-defined type nodes keyed by ObUserTypeKey. On a miss it queries
 * the type tree through the given connection and stores every node the parse returns, so related
 * types are cached together.
 */
package com.alipay.oceanbase.obproxy.cache;

import com.alipay.oceanbase.obproxy.data.ObDataTypeNode;
import com.alipay.oceanbase.obproxy.data.ObUserTypeKey;
import com.alipay.oceanbase.obproxy.util.DataTypeMetaUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * store user attribute type meta
 */
public class ObUserTypeMetaCache {
    private Map<ObUserTypeKey, ObDataTypeNode>    metaMap  = new ConcurrentHashMap<ObUserTypeKey, ObDataTypeNode>();
    public static ObUserTypeMetaCache             instance = new ObUserTypeMetaCache();

    public static ObUserTypeMetaCache getInstance() {
        return instance;
    }

    /**
     * Can return null when the parsed tree lacks the requested key. Concurrent misses each query,
     * and putAll overwrites nodes that are already present.
     */
    public ObDataTypeNode get(ObUserTypeKey typeKey, Connection connection) throws SQLException {
        ObDataTypeNode typeNode = metaMap.get(typeKey);
        if (null == typeNode) {
            Map<ObUserTypeKey, ObDataTypeNode> dataTypeNodeMap = DataTypeMetaUtil
                    .queryAndParseTypeTree(typeKey.getTypeName(), connection);
            metaMap.putAll(dataTypeNodeMap);
            typeNode = metaMap.get(typeKey);
        }
        return typeNode;
    }

    public void clearCache() {
        metaMap.clear();
    }
}
