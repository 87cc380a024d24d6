/*
 * Describes a user-defined struct type. The constructor looks up the type's node tree in
 * ObUserTypeMetaCache by datasource id and name. The inherited TypeDescriptor helpers then format
 * attribute values into text or parse text back. STRUCT replaces the stored connection through
 * setConnection before each use.
 */
package com.alipay.oceanbase.obproxy.datatype;

import com.alipay.oceanbase.obproxy.cache.ObUserTypeMetaCache;
import com.alipay.oceanbase.obproxy.data.ObDataTypeNode;
import com.alipay.oceanbase.obproxy.data.ObUserTypeKey;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StructDescriptor extends TypeDescriptor{

    /**
     * Only the node is set; rootTypeName and connection stay null, so getRootTypeName returns
     * null.
     */
    public StructDescriptor(ObDataTypeNode dataTypeNode){
        this.rootTypeNode=dataTypeNode;
    }

    public static StructDescriptor createDescriptor(String typeName, Connection connection)
            throws SQLException
    {
        return createDescriptor(typeName,connection,false,false);
    }

    public static StructDescriptor createDescriptor(String typeName, Connection connection,boolean isBactch,boolean updateBatchAfterLoaded)
            throws SQLException
    {
        StructDescriptor desc = null;
        if (StringUtils.isNotBlank(typeName) && connection != null) {
            desc = new StructDescriptor(typeName, connection);
        }else{
            throw new SQLException("invalid params");
        }
        return desc;
    }

    /**
     * A connection that is neither ObGroupConnection nor ConnectionImpl makes getDatasourceId
     * throw.
     */
    public StructDescriptor(String name, Connection connection) throws SQLException
    {
        long datasourceId = super.getDatasourceId(connection);
        ObUserTypeKey typeKey = new ObUserTypeKey(datasourceId, name);
        this.rootTypeNode =  ObUserTypeMetaCache.getInstance().get(typeKey, connection);
        this.connection = connection;
        this.rootTypeName =typeKey.getTypeName();
    }

    public byte[] formatBinParam(Object[] param){
        return null;
    }

    public void setConnection(Connection connection)
    {
        this.connection = connection;
    }

    public String getRootTypeName(){
        return this.rootTypeName;
    }

    /**
     * The root node adds one list for the whole struct. For example, "(1,'a')" with two basic
     * children gives an array of length one whose element is {{"1"},{"a"}}.
     */
    public Object[] unpackTextResult(String resultSet) throws SQLException
    {
        List<Object> list = new ArrayList<Object>();
        unpackInner(this.rootTypeNode, resultSet, list);
        return transformListToArray(list);
    }

}
