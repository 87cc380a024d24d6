/*
 * Shared machinery for struct and array descriptors. It converts between nested Java Object[]
 * values and a text form in which a user-defined value is TypeName(v1,v2,...), a string is
 * single-quoted with inner quotes doubled, and other values print through String.valueOf.
 * buildParam formats by walking the ObDataTypeNode tree alongside the value arrays. unpackInner
 * parses by cutting the text with quote-aware scanners along the same tree, and
 * transformListToArray then turns the nested lists into nested arrays. Nodes whose children are
 * not loaded are fetched from ObUserTypeMetaCache with connection, so connection must be set
 * before either direction reaches one.
 */
package com.alipay.oceanbase.obproxy.datatype;

import com.alipay.oceanbase.obproxy.cache.ObUserTypeMetaCache;
import com.alipay.oceanbase.obproxy.connection.ObGroupConnection;
import com.alipay.oceanbase.obproxy.data.ObDataTypeEnum;
import com.alipay.oceanbase.obproxy.data.ObDataTypeNode;
import com.alipay.oceanbase.obproxy.data.ObUserTypeKey;
import com.alipay.oceanbase.obproxy.mysql.jdbc.ConnectionImpl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TypeDescriptor implements Serializable {

    /**
     * Read by ArrayDescriptor.formatArrayStrParam to choose between leaf and struct formatting.
     */
    protected boolean                   isBasicDataType = false;

    /**
     * Used for cache lookups of nodes whose children are not yet loaded.
     */
    protected Connection connection;

    protected ObDataTypeNode            rootTypeNode;

    protected String rootTypeName;

    /**
     * The id comes from the group connection's inventory or from the ConnectionImpl. Any other
     * Connection class throws, including a wrapper around one of these two.
     */
    protected long getDatasourceId(Connection connection) throws SQLException
    {
        long datasourceId = 0l;
        if (connection instanceof ObGroupConnection){
            datasourceId = ((ObGroupConnection)connection).getInventory().getInventoryId();
        }else if (connection instanceof ConnectionImpl){
            datasourceId = ((ConnectionImpl) connection).getObGroupDatasourceId();
        }else{
            throw new SQLException("invalid connection type");
        }
        return datasourceId;
    }

    /**
     * buildParam leaves a comma after every value and every closing parenthesis, and this removes
     * the last one. For example, {1,"x"} for type T with a STRING second child builds "T(1,'x'),"
     * and returns "T(1,'x')".
     */
    public String formatStrParam(Object[] param) throws SQLException{
        String finalStr=buildParam(param,"",this.rootTypeNode);
        if (finalStr.endsWith(",")) {
            finalStr = finalStr.substring(0, finalStr.length() - 1);
        } else if (finalStr.endsWith(",}")) {
            finalStr = finalStr.substring(0, finalStr.length() - 2) + "}";
        }
        return finalStr;
    }

    public String formatStrParamOfBasicType(Object attribute){
        // Only non-null STRING elements are quoted; other values go through String.valueOf, so null
        // prints as null unquoted.
        if (ObDataTypeEnum.getDataTypeEnum(this.rootTypeName)==ObDataTypeEnum.STRING && attribute!=null){
            return quoteTextValue(attribute);
        }else{
            return String.valueOf(attribute);
        }
    }

    /**
     * Recursive. An Object[] opens TypeName( and recurses once per element; anything else is
     * appended as a leaf followed by a comma. str is the text built so far, and the extended text
     * is returned.
     */
    private String buildParam(Object param,String str,ObDataTypeNode node) throws SQLException{
        if (param instanceof Object[]){
            //param内容是数组 {}
            String newStr=str+ node.getTypeName()+"(";

            boolean isArrayType=false;
            ObDataTypeEnum dataTypeEnum=ObDataTypeEnum.getDataTypeEnum(node.getTypeName());
            // For ARRAY or COLLECTION nodes, every element is formatted with child 0; otherwise
            // element i is matched to child i.
            if(dataTypeEnum==ObDataTypeEnum.ARRAY||dataTypeEnum==ObDataTypeEnum.COLLECTION){
                //如果node是数组类型，childnode只会有一个
                isArrayType=true;
            }

            Object[] objects=((Object[])param);
            String result=newStr;

            ObDataTypeNode childNode=node;
            // The cache lookup here needs connection.
            if (!node.hasChildNodes()){
                //子节点未加载时从缓存获取类型元数据
                ObUserTypeKey typeKey = new ObUserTypeKey(node.getDatasourceId(),node.getTypeName());
                childNode= ObUserTypeMetaCache.getInstance().get(typeKey, connection);

            }

            for (int i=0;i<objects.length;i++){
                ObDataTypeNode newChildNode=null;
                if (isArrayType){
                    newChildNode=childNode.getChildNodeByIndex(0);
                }else{
                    newChildNode=childNode.getChildNodeByIndex(i);
                }
                result=buildParam(objects[i],result,newChildNode);
            }
            // Non-empty content always ends in a comma, which becomes ')' followed by a comma. An
            // empty array gives "T()," because the length check adds the comma.
            boolean endDefineType=false;
            if (result.endsWith(",")){
                endDefineType=true;
            }
            if (endDefineType){
                result=result.substring(0,result.length()-1);
            }
            result=result+")";
            if (endDefineType || objects.length==0){
                result=result+",";
            }
            return result;
        }else{
            String newStr=str;
            // A null leaf prints as null, unquoted, even for a STRING node.
            if (node.getTypeEnum()==ObDataTypeEnum.STRING && param!=null){
                newStr+=quoteTextValue(param);
            }else{
                newStr+=param+"";
            }
            newStr+=",";
            return newStr;
        }
    }

    private static String quoteTextValue(Object value)
    {
        // Doubles single quotes, e.g. it's becomes 'it''s'.
        return "\'" + String.valueOf(value).replace("\'", "\'\'") + "\'";
    }

    /**
     * Returns the text before the first comma outside quotes, or the whole text if there is none.
     */
    private String splitTextValue(String resultSet)
    {
        int idx = indexOfComma(resultSet);
        if (idx >= 0) {
            return resultSet.substring(0,idx);
        }
        return resultSet;
    }

    /**
     * Returns the text after the first comma outside quotes, or the input unchanged when there is
     * none. unpackInner compares against the input to detect the last value.
     */
    private String trimTextValue(String resultSet)
    {
        int idx = indexOfComma(resultSet);
        if (idx >= 0) {
            return resultSet.substring(idx+1,resultSet.length());
        }
        return resultSet;
    }

    /**
     * The first comma outside a quoted value, or -1; a doubled quote inside one toggles twice and
     * so keeps it open.
     */
    private static int indexOfComma(String resultSet)
    {
        boolean quoted = false;
        for (int i = 0; i < resultSet.length(); i++) {
            char ch = resultSet.charAt(i);
            if (ch == '\'') {
                quoted = !quoted;
            } else if (ch == ',' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the text from the second character up to the first balanced ')', so input must start
     * with '('. E.g. "(1,(2,3)),x" gives "1,(2,3)". Without parentheses the input comes back
     * unchanged. Parentheses inside a quoted value do not count.
     */
    private String splitTextExpr(String resultSet)
    {
        String subText = resultSet;
        int l = 0;
        int r = 0;
        boolean quoted = false;
        for(int i = 0; i< resultSet.length(); i++){
            char ch=resultSet.charAt(i);
            if (ch=='\''){
                quoted=!quoted;
            }else if (quoted){
                continue;
            }else if (ch=='('){
                l++;
            }else if ((ch==')')){
                r++;
            }
            // Cuts at the first point where every opened parenthesis has been closed.
            if ((l==r)&&l>0){
                subText=resultSet.substring(1,i);
                break;
            }
        }
        return subText;
    }

    /**
     * Splits at commas outside parentheses and quoted values, skipping a comma right after a
     * closing parenthesis.
     * E.g. "1,(2,3),4" gives "1", "(2,3)", "4"; an empty string gives one empty element.
     */
    protected List<String> splitTextExpres(String resultSet)
    {
        List<String> array = new ArrayList<String>();
        int l = 0;
        int r = 0;
        String str = resultSet;
        boolean endFlag = false;
        while(!endFlag) {
            l = 0;
            r = 0;
            boolean enterFlag=false;
            boolean quoted = false;
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (ch == '\'') {
                    quoted = !quoted;
                } else if (quoted) {
                    continue;
                } else if (ch == '(') {
                    l++;
                } else if ((ch == ')')) {
                    r++;
                }
                // A piece ends at a comma while the parentheses are balanced, or right after the
                // ')' that balances them.
                if ((l == r) && (l > 0 || ch == ',')) {
                    int idx = i;
                    // At ')' the cut includes it, and idx+1 below skips the comma that follows.
                    if (ch != ',') {
                        idx ++;
                    }
                    String subText=str.substring(0,idx);
                    array.add(subText);
                    // When a cut reaches the end, the loop stops. "1,(2,3)" ends after "(2,3)"
                    // with no empty tail, while "1," gives "1" and then "".
                    if (idx<str.length()){
                        str=str.substring(idx+1);
                    }else{
                        endFlag = true;
                    }
                    enterFlag=true;
                    break;
                }
            }
            // No separator was found, so the rest is the last piece.
            if (!enterFlag){
                array.add(str);
                endFlag=true;
            }
        }
        return array;
    }

    /**
     * Appends the parsed values to list. For a leaf it returns the text after the consumed value,
     * or null after the last one. A user-defined node appends one nested list of its children's
     * values and returns what its last child returned. A null resultSet appends nothing.
     */
    protected String unpackInner(ObDataTypeNode node, String resultSet,List<Object> list) throws SQLException
    {
        if (resultSet==null){
            return null;
        }
        String result=resultSet;
        // Child i takes the i-th top-level piece, so text with fewer pieces than the type has
        // children makes arr.get throw IndexOutOfBoundsException.
        if (node.isUserDefinedType()) {
            List<Object> listNew = new ArrayList<Object>();
            String remaining = resultSet;
            //截取第一对完整括号之间的内容
            String r = splitTextExpr(remaining);
            //按顶层逗号切分
            List<String> arr = splitTextExpres(r);
            ObDataTypeNode childNode=node;
            if (!node.hasChildNodes()){
                //子节点未加载时从缓存获取类型元数据
                ObUserTypeKey typeKey = new ObUserTypeKey(node.getDatasourceId(),node.getTypeName());
                childNode= ObUserTypeMetaCache.getInstance().get(typeKey, connection);
            }
            for (int i = 0; i < childNode.getChildrenCount(); i++) {
                result=  unpackInner(childNode.getChildNodeByIndex(i), arr.get(i), listNew);
            }
            list.add(listNew);

            return result;
        } else {
            //逗号分隔
            String value = splitTextValue(resultSet);
            // A quoted value comes back as stored, e.g. 'it''s' as it's.
            if (value.startsWith("\'")) {
                value = value.substring(1, value.length() - 1).replace("\'\'", "\'");
            }
            list.add(value);
            // Returns the text after the first comma outside quotes, or null when no comma is left.
            String tempStr=trimTextValue(resultSet);
            if (tempStr.equals(resultSet)){
                result=null;
            }else{
                result=tempStr;
            }
            return result;
        }
    }

    public void setBasicDataType(boolean isBasicDataType) {
        this.isBasicDataType = isBasicDataType;
    }

    /**
     * The result has one slot per list entry. Nested lists become Object[] of the same length, and
     * each non-list element is wrapped in an Object[1], so transformListToArray(["a"]) gives
     * {{"a"}}.
     */
    public Object[] transformListToArray(List<Object> res)
    {
        Object[] result = new Object[res.size()];
        innerTransform(res, result);
        return result;
    }

    private void innerTransform(Object object, Object[] array)
    {
        if (object == null) {
            return;
        }
        Object[] temp=null;
        // A null element is skipped by the check above and stays as Object[]{null}.
        if (object instanceof List) {
            List<Object> list = ((List<Object>) object);
            for (int i = 0; i < list.size(); i++) {
                Object o=list.get(i);
                if (o instanceof List){
                    temp=new Object[((List) o).size()];
                }else{
                    temp=new Object[1];
                }
                array[i] = temp;
                innerTransform(list.get(i), temp);
            }
        } else {
            // A non-list value goes into the first empty slot. Callers here always pass a fresh
            // Object[1], so it lands in slot 0.
            for (int i = 0; ; i++)  {
                if (array[i] == null) {
                    array[i] = object;
                    return;
                }
                if (i == array.length - 1) {
                    break;
                }
            }
        }

    }
}
