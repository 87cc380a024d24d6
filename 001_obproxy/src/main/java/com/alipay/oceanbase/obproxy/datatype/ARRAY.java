/*
 * Wraps a database array value in two forms: the brace-delimited text and the Object[] of its
 * elements. Each constructor takes one form and derives the other through its ArrayDescriptor,
 * which must already describe the element type. Only the text and the base type name can be read
 * back; the standard java.sql.Array accessors throw SQLException.
 */
package com.alipay.oceanbase.obproxy.datatype;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class ARRAY implements Array
{

    private ArrayDescriptor descriptor = null;

    private String               textData;

    private Object[] values=null;

    /**
     * Builds from Java values. param must be an Object[], or the cast throws ClassCastException.
     * Each element is a basic value or, for a user-defined element type, an Object[] of struct
     * attributes. The connection is only checked for null and is not stored.
     */
    public ARRAY(ArrayDescriptor arrayDescriptor, java.sql.Connection connection, Object param) throws SQLException
    {
        if (null==arrayDescriptor){
            throw new SQLException("array descriptor is null");
        }

        if (null==connection){
            throw new SQLException("connection is null");
        }
        this.descriptor=arrayDescriptor;
        // The text is formatted before values is assigned, so a formatting SQLException leaves no
        // half-built object.
        this.textData=this.descriptor.formatArrayStrParam((Object[])param);
        this.values=(Object[])param;
    }

    /**
     * Builds from text returned by the database, such as "{1,2}". unpackArrayResult rejects text
     * that is not wrapped in braces.
     */
    public ARRAY(ArrayDescriptor arrayDescriptor, java.sql.Connection connection, String param) throws SQLException
    {
        if (null==arrayDescriptor){
            throw new SQLException("array descriptor is null");
        }

        if (null==connection){
            throw new SQLException("connection is null");
        }
        this.descriptor=arrayDescriptor;
        this.textData=param;
        this.values=this.descriptor.unpackArrayResult(param);
    }

    /**
     * Returns the brace text, either as given or as formatted at construction.
     */
    public String stringValue() throws SQLException
    {
        return this.textData;
    }

    public String dump()
    {
        return null;
    }

    @Override
    public String getBaseTypeName() throws SQLException
    {
        return this.descriptor.getBaseName();
    }

    /**
     * This getter and every getArray and getResultSet overload below always throw SQLException, so
     * stringValue is the only way to read the content.
     */
    @Override
    public int getBaseType() throws SQLException
    {
        throw new SQLException("not support exception");
    }

    @Override
    public Object getArray() throws SQLException
    {
        throw new SQLException("not support exception");
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException
    {
        throw new SQLException("not support exception");
    }

    @Override
    public Object getArray(long index, int count) throws SQLException
    {
        throw new SQLException("not support exception");
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map)
            throws SQLException
    {
        throw new SQLException("not support exception");
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        throw new SQLException("not support exception");
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException
    {
        throw new SQLException("not support exception");
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException
    {
        throw new SQLException("not support exception");
    }

    @Override
    public ResultSet getResultSet(long index, int count,
                                  Map<String, Class<?>> map) throws SQLException
    {
        throw new SQLException("not support exception");
    }

    /**
     * Nothing is held that needs releasing.
     */
    @Override
    public void free() throws SQLException
    {

    }
}
