/*
 * Resolves a user-defined type into nodes: queryAndParseTypeTree takes the datasource id from the
 * connection and hands one shared map to the recursive buildUserType, which reads each type's row
 * and then its attributes or element through query. The map is both the result and a memo, so a
 * type met twice is built and queried once.
 */
package com.alipay.oceanbase.obproxy.util;

import com.alipay.oceanbase.obproxy.connection.ObGroupConnection;
import com.alipay.oceanbase.obproxy.data.ObDataTypeEnum;
import com.alipay.oceanbase.obproxy.data.ObDataTypeNode;
import com.alipay.oceanbase.obproxy.data.ObUserTypeKey;
import com.alipay.oceanbase.obproxy.mysql.jdbc.ConnectionImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the definition of a user-defined (Oracle-mode) type from the data dictionary views
 * ALL_TYPES, ALL_TYPE_ATTRS and ALL_COLL_TYPES into a tree of ObDataTypeNode: an object type's
 * children are its attributes in declared order, a collection's only child is its element type.
 * Built-in types become INTEGER leaves when numeric and STRING leaves otherwise.
 */
public class DataTypeMetaUtil {
    private static final String       TYPE_SQL          = "SELECT OWNER, TYPECODE FROM ALL_TYPES WHERE TYPE_NAME = ?";
    private static final String       ATTRS_SQL         = "SELECT ATTR_TYPE_NAME, ATTR_TYPE_OWNER FROM ALL_TYPE_ATTRS WHERE OWNER = ? AND TYPE_NAME = ? ORDER BY ATTR_NO";
    private static final String       ELEMENT_SQL       = "SELECT ELEM_TYPE_NAME, ELEM_TYPE_OWNER FROM ALL_COLL_TYPES WHERE OWNER = ? AND TYPE_NAME = ?";
    private static final List<String> NUMERIC_TYPES     = Arrays.asList("NUMBER", "INTEGER", "INT",
                                                            "SMALLINT", "FLOAT", "BINARY_FLOAT",
                                                            "BINARY_DOUBLE", "DECIMAL");

    /**
     * All nodes of the type's tree, each under its own key. Throws SQLException when the type is
     * not defined.
     */
    public static Map<ObUserTypeKey, ObDataTypeNode> queryAndParseTypeTree(String typeName,
                                                                            Connection connection)
                                                                                                  throws SQLException {
        Map<ObUserTypeKey, ObDataTypeNode> nodes = new HashMap<ObUserTypeKey, ObDataTypeNode>();
        // The key and the TYPE_SQL parameter both use the upper-cased name, so "my_type" and
        // "MY_TYPE" give the same result.
        buildUserType(getDatasourceId(connection), typeName.toUpperCase(), connection, nodes);
        return nodes;
    }

    /**
     * Only these two connection classes carry a datasource id; any other Connection fails here,
     * before any query runs.
     */
    private static long getDatasourceId(Connection connection) throws SQLException {
        if (connection instanceof ObGroupConnection) {
            return ((ObGroupConnection) connection).getInventory().getInventoryId();
        } else if (connection instanceof ConnectionImpl) {
            return ((ConnectionImpl) connection).getObGroupDatasourceId();
        }
        throw new SQLException("invalid connection type");
    }

    private static ObDataTypeNode buildUserType(long datasourceId, String typeName,
                                                Connection connection,
                                                Map<ObUserTypeKey, ObDataTypeNode> nodes)
                                                                                         throws SQLException {
        return buildUserType(datasourceId, typeName, null, connection, nodes);
    }

    private static ObDataTypeNode buildUserType(long datasourceId, String typeName,
                                                String knownOwner, Connection connection,
                                                Map<ObUserTypeKey, ObDataTypeNode> nodes)
                                                                                         throws SQLException {
        // The key holds no owner, so within one call a type name always maps to the one node first
        // built for it.
        ObUserTypeKey key = new ObUserTypeKey(datasourceId, typeName);
        if (nodes.containsKey(key)) {
            return nodes.get(key);
        }
        List<String[]> typeRows = query(connection, TYPE_SQL, typeName);
        if (typeRows.isEmpty()) {
            throw new SQLException("user defined type not found: " + typeName);
        }
        // When several owners define the name, the first row is taken unless a row's owner matches
        // knownOwner ignoring case; the top-level call passes null and so always takes the first
        // row.
        String[] typeRow = typeRows.get(0);
        if (null != knownOwner) {
            for (String[] row : typeRows) {
                if (knownOwner.equalsIgnoreCase(row[0])) {
                    typeRow = row;
                    break;
                }
            }
        }
        String owner = typeRow[0];
        // Any typecode other than OBJECT is built as ARRAY and its children are read with
        // ELEMENT_SQL.
        boolean isObject = "OBJECT".equalsIgnoreCase(typeRow[1]);
        ObDataTypeNode node = new ObDataTypeNode(datasourceId, typeName, owner,
            isObject ? ObDataTypeEnum.OBJECT.name() : ObDataTypeEnum.ARRAY.name());
        // Storing the node before reading its children makes a type that refers back to itself get
        // the same node from the check above instead of recursing without end.
        nodes.put(key, node);

        List<String[]> children = query(connection, isObject ? ATTRS_SQL : ELEMENT_SQL, owner, typeName);
        for (String[] child : children) {
            // A null owner marks a built-in type: NUMBER or INT becomes an INTEGER leaf, VARCHAR2
            // or DATE a STRING leaf. Leaves are not put in the map.
            if (null == child[1]) {
                String basic = NUMERIC_TYPES.contains(child[0].toUpperCase()) ? ObDataTypeEnum.INTEGER
                    .name() : ObDataTypeEnum.STRING.name();
                node.addChildNode(new ObDataTypeNode(datasourceId, basic, null, basic));
            } else {
                // The child's owner from the dictionary picks among same-named types when it is
                // built for the first time.
                node.addChildNode(buildUserType(datasourceId, child[0].toUpperCase(), child[1],
                    connection, nodes));
            }
        }
        return node;
    }

    /**
     * The first two columns of each row.
     */
    private static List<String[]> query(Connection connection, String sql, String... params)
                                                                                         throws SQLException {
        List<String[]> rows = new ArrayList<String[]>();
        // The finally blocks close the result set before the statement and close the statement
        // even when binding or executing throws.
        PreparedStatement pstmt = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                pstmt.setString(i + 1, params[i]);
            }
            ResultSet rs = pstmt.executeQuery();
            try {
                while (rs.next()) {
                    // Only two columns are read: owner and typecode for TYPE_SQL, type name and
                    // type owner for the other two queries.
                    rows.add(new String[] { rs.getString(1), rs.getString(2) });
                }
            } finally {
                rs.close();
            }
        } finally {
            pstmt.close();
        }
        return rows;
    }
}
