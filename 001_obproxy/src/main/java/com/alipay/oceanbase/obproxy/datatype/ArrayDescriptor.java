/*
 * Describes an array type for ARRAY: it resolves the named type once, then turns Java element
 * values into brace text and brace text back into element arrays. A basic type gets a local leaf
 * node. A user-defined type has its node tree taken from ObUserTypeMetaCache, keyed by the
 * connection's datasource id and the type name. Formatting and parsing reuse TypeDescriptor's
 * helpers.
 */
package com.alipay.oceanbase.obproxy.datatype;

import com.alipay.oceanbase.obproxy.cache.ObUserTypeMetaCache;
import com.alipay.oceanbase.obproxy.data.ObDataTypeEnum;
import com.alipay.oceanbase.obproxy.data.ObDataTypeNode;
import com.alipay.oceanbase.obproxy.data.ObUserTypeKey;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ArrayDescriptor extends TypeDescriptor
{

    /**
     * Only the node and name are set. isBasicDataType keeps its default false, so
     * formatArrayStrParam treats every element as a struct, and connection stays null.
     */
    public ArrayDescriptor(ObDataTypeNode dataTypeNode){
        this.rootTypeNode=dataTypeNode;
        this.rootTypeName=dataTypeNode.getTypeName();
    }

    public static ArrayDescriptor createDescriptor(String typeName, Connection connection)
            throws SQLException
    {
        return createDescriptor(typeName,connection,false,false);
    }

    /**
     * A blank name or a null connection throws SQLException before any cache lookup.
     */
    public static ArrayDescriptor createDescriptor(String typeName, Connection connection,boolean isBactch,boolean updateBatchAfterLoaded)
            throws SQLException
    {
        ArrayDescriptor desc = null;
        if (StringUtils.isNotBlank(typeName) && connection != null) {
            desc = new ArrayDescriptor(typeName, connection);
        }else{
            throw new SQLException("invalid type name or connection");
        }
        return desc;
    }

    /**
     * getDatasourceId throws SQLException for a connection that is neither ObGroupConnection nor
     * ConnectionImpl.
     */
    public ArrayDescriptor(String name, Connection connection) throws SQLException
    {
        long datasourceId = super.getDatasourceId(connection);
        ObUserTypeKey typeKey = new ObUserTypeKey(datasourceId, name);
        this.isBasicDataType= ObDataTypeEnum.isBasicDataType(name);
        // Only user-defined element types are looked up; a basic type gets a leaf node of its own.
        if (!isBasicDataType){
            this.rootTypeNode =  ObUserTypeMetaCache.getInstance().get(typeKey, connection);
        }else{
            this.rootTypeNode = new ObDataTypeNode(datasourceId, name, null, name);
        }
        this.connection = connection;
        this.rootTypeName = typeKey.getTypeName();
    }

    public String getBaseName(){
        return this.rootTypeName;
    }

    /**
     * Joins the elements with commas inside braces. For example, STRING values a and b give
     * {'a','b'}, and each struct element becomes TypeName(...) text from formatStrParam. A null
     * param throws NullPointerException in the loop.
     */
    public String formatArrayStrParam(Object[] param) throws SQLException{
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append("{");
        for (Object ele:param){
            String eleStr=null;
            if (isBasicDataType){
                eleStr=formatStrParamOfBasicType(ele);
            }else{
                //param内容是struct
                eleStr=this.formatStrParam((Object[])ele);
            }
            stringBuffer.append(eleStr);
            stringBuffer.append(",");
        }
        // Drops the comma after the last element, so an empty array gives {}.
        if (param.length > 0) {
            stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length()-1);
        }
        stringBuffer.append("}");
        return stringBuffer.toString();
    }

    public Object[] unpackArrayResult(String resultSet) throws SQLException
    {
        // Empty text fails here, because charAt(0) on an empty string throws
        // StringIndexOutOfBoundsException.
        if (resultSet.charAt(0)!='{' || resultSet.charAt(resultSet.length()-1)!='}'){
            throw new SQLException("invalid resultset");
        }
        String resultString=resultSet.substring(1,resultSet.length()-1);
        if (resultString.length() == 0) {
            return transformListToArray(new ArrayList<Object>());
        }

        // Top-level split: "1,2" gives "1" and "2"; parenthesised struct text stays whole.
        List<String> segs = splitTextExpres(resultString);
        List<Object> list = new ArrayList<Object>();
        for (String seg : segs) {
            if (seg != null) {
                List<Object> tempArray = new ArrayList<Object>();
                // Each segment gets a list of its own. When the root is a leaf, segment "1" ends
                // up as Object[]{Object[]{"1"}} after transformListToArray, and values stay as
                // String.
                unpackInner(this.rootTypeNode, seg, tempArray);
                list.add(tempArray);
            }
        }
        return transformListToArray(list);
    }
}
