/*
 * Holds a user-defined structured value both as text of the form (v1,v2,...) and as an Object[] of
 * attributes. The form the constructor did not receive is derived through its StructDescriptor.
 * Both working constructors first attach the given connection to the descriptor, because nested
 * types whose children are not loaded are fetched from the metadata cache with it.
 */
package com.alipay.oceanbase.obproxy.datatype;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

public class STRUCT implements Struct{

    private StructDescriptor descriptor=null;

    private String                textData;

    private Object[] params=null;

    public STRUCT(StructDescriptor descriptor, Connection connection, Object[] attributes) throws SQLException{
        if (null==descriptor){
            throw new SQLException("struct descriptor is null");
        }

        if (null==connection){
            throw new SQLException("connection is null");
        }
        this.descriptor=descriptor;
        // This changes the descriptor itself, so any other STRUCT sharing it now uses this
        // connection too.
        this.descriptor.setConnection(connection);
        // formatStrParam returns TypeName(...) text, and that text is kept as textData.
        this.textData=this.descriptor.formatStrParam(attributes);
        this.params=attributes;
    }

    public STRUCT(StructDescriptor descriptor, Connection connection, String resultSet) throws SQLException
    {
        if (null==descriptor){
            throw new SQLException("struct descriptor is null");
        }

        if (null==connection){
            throw new SQLException("connection is null");
        }
        this.descriptor=descriptor;
        this.descriptor.setConnection(connection);
        this.textData=resultSet;
        // Parsed attributes come back as nested Object[] wrappers around String values, not as
        // typed Java values; StructDescriptor.unpackTextResult shows the shape.
        this.params=this.descriptor.unpackTextResult(resultSet);
    }


    /**
     * Always throws, whatever the arguments.
     */
    public STRUCT(StructDescriptor descriptor, Connection connection, Map map) throws SQLException{
        throw new SQLException("not support exception");
    }

    @Override
    public String getSQLTypeName() throws SQLException {
        return this.descriptor.getRootTypeName();
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show in later calls.
     */
    @Override
    public Object[] getAttributes() throws SQLException {
        return this.params;
    }

    public StructDescriptor getDescriptor() throws SQLException {
        return this.descriptor;
    }

    @Override
    public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException {
        throw new SQLException("not support exception");
    }

    public void setDescriptor(StructDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public String toText(){
        return this.textData;
    }

    public byte[] toBytes(){
        return null;
    }

    public String dump(){
        return null;
    }

}
