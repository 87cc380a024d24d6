package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Replays cached ParameterContexts onto a driver statement. Each ParameterMethod has one handler:
 * the handler classes of this package where one exists, otherwise the index-based (and the few
 * by-name) calls below. Index forms read args as [index, value, ...], by-name forms as
 * [name, value, ...], the same layout the handler classes use.
 */
public class Parameters {

    private static final Map<ParameterMethod, ParameterHandler> HANDLERS = new EnumMap<ParameterMethod, ParameterHandler>(
                                                                              ParameterMethod.class);

    static {
        // index-based setters of PreparedStatement
        HANDLERS.put(ParameterMethod.setArray, (s, a) -> s.setArray(idx(a), (Array) a[1]));
        HANDLERS.put(ParameterMethod.setAsciiStream, (s, a) -> s.setAsciiStream(idx(a), (InputStream) a[1]));
        HANDLERS.put(ParameterMethod.setAsciiStreamInt, (s, a) -> s.setAsciiStream(idx(a), (InputStream) a[1], (Integer) a[2]));
        HANDLERS.put(ParameterMethod.setAsciiStreamLong, (s, a) -> s.setAsciiStream(idx(a), (InputStream) a[1], (Long) a[2]));
        HANDLERS.put(ParameterMethod.setBigDecimal, (s, a) -> s.setBigDecimal(idx(a), (BigDecimal) a[1]));
        HANDLERS.put(ParameterMethod.setBinaryStream, (s, a) -> s.setBinaryStream(idx(a), (InputStream) a[1]));
        HANDLERS.put(ParameterMethod.setBinaryStreamInt, (s, a) -> s.setBinaryStream(idx(a), (InputStream) a[1], (Integer) a[2]));
        HANDLERS.put(ParameterMethod.setBinaryStreamLong, (s, a) -> s.setBinaryStream(idx(a), (InputStream) a[1], (Long) a[2]));
        HANDLERS.put(ParameterMethod.setBlob, (s, a) -> s.setBlob(idx(a), (Blob) a[1]));
        HANDLERS.put(ParameterMethod.setBoolean, (s, a) -> s.setBoolean(idx(a), (Boolean) a[1]));
        HANDLERS.put(ParameterMethod.setByte, (s, a) -> s.setByte(idx(a), (Byte) a[1]));
        HANDLERS.put(ParameterMethod.setBytes, (s, a) -> s.setBytes(idx(a), (byte[]) a[1]));
        HANDLERS.put(ParameterMethod.setCharacterStream, (s, a) -> s.setCharacterStream(idx(a), (Reader) a[1]));
        HANDLERS.put(ParameterMethod.setCharacterStreamInt, (s, a) -> s.setCharacterStream(idx(a), (Reader) a[1], (Integer) a[2]));
        HANDLERS.put(ParameterMethod.setCharacterStreamLong, (s, a) -> s.setCharacterStream(idx(a), (Reader) a[1], (Long) a[2]));
        HANDLERS.put(ParameterMethod.setClob, (s, a) -> s.setClob(idx(a), (Clob) a[1]));
        HANDLERS.put(ParameterMethod.setDate1, (s, a) -> s.setDate(idx(a), (Date) a[1]));
        HANDLERS.put(ParameterMethod.setDate2, (s, a) -> s.setDate(idx(a), (Date) a[1], (Calendar) a[2]));
        HANDLERS.put(ParameterMethod.setDouble, (s, a) -> s.setDouble(idx(a), (Double) a[1]));
        HANDLERS.put(ParameterMethod.setFloat, (s, a) -> s.setFloat(idx(a), (Float) a[1]));
        HANDLERS.put(ParameterMethod.setInt, (s, a) -> s.setInt(idx(a), (Integer) a[1]));
        HANDLERS.put(ParameterMethod.setLong, (s, a) -> s.setLong(idx(a), (Long) a[1]));
        HANDLERS.put(ParameterMethod.setNull1, (s, a) -> s.setNull(idx(a), (Integer) a[1]));
        HANDLERS.put(ParameterMethod.setNull2, (s, a) -> s.setNull(idx(a), (Integer) a[1], (String) a[2]));
        HANDLERS.put(ParameterMethod.setObject1, (s, a) -> s.setObject(idx(a), a[1]));
        HANDLERS.put(ParameterMethod.setObject2, (s, a) -> s.setObject(idx(a), a[1], (Integer) a[2]));
        HANDLERS.put(ParameterMethod.setObject3, (s, a) -> s.setObject(idx(a), a[1], (Integer) a[2], (Integer) a[3]));
        HANDLERS.put(ParameterMethod.setRef, (s, a) -> s.setRef(idx(a), (Ref) a[1]));
        HANDLERS.put(ParameterMethod.setShort, (s, a) -> s.setShort(idx(a), (Short) a[1]));
        HANDLERS.put(ParameterMethod.setString, (s, a) -> s.setString(idx(a), (String) a[1]));
        HANDLERS.put(ParameterMethod.setTime1, (s, a) -> s.setTime(idx(a), (Time) a[1]));
        HANDLERS.put(ParameterMethod.setTime2, (s, a) -> s.setTime(idx(a), (Time) a[1], (Calendar) a[2]));
        HANDLERS.put(ParameterMethod.setTimestamp1, (s, a) -> s.setTimestamp(idx(a), (Timestamp) a[1]));
        HANDLERS.put(ParameterMethod.setTimestamp2, (s, a) -> s.setTimestamp(idx(a), (Timestamp) a[1], (Calendar) a[2]));
        HANDLERS.put(ParameterMethod.setURL, (s, a) -> s.setURL(idx(a), (URL) a[1]));
        HANDLERS.put(ParameterMethod.setUnicodeStream, Parameters::setUnicodeStream);
        HANDLERS.put(ParameterMethod.setTimeStampTZ, new SetTimestampTZHandler());
        HANDLERS.put(ParameterMethod.setTimeStampLTZ, new SetTimestampLTZHandler());
        HANDLERS.put(ParameterMethod.setSTRUCT, new SetSTRUCTHandler());
        HANDLERS.put(ParameterMethod.setARRAY, new SetDefinedARRAYHandler());

        // CallableStatement registrations and by-name setters
        HANDLERS.put(ParameterMethod.registerOutParameter, new RegisterOutParamHandler());
        HANDLERS.put(ParameterMethod.registerOutParameterWithScale,
            (s, a) -> callable(s).registerOutParameter(idx(a), (Integer) a[1], (Integer) a[2]));
        HANDLERS.put(ParameterMethod.registerOutParameterByName, new RegisterOutParamByNameHandler());
        HANDLERS.put(ParameterMethod.registerOutParameterByNameWithScale,
            (s, a) -> callable(s).registerOutParameter((String) a[0], (Integer) a[1], (Integer) a[2]));
        HANDLERS.put(ParameterMethod.registerOutParameterWithType,
            (s, a) -> callable(s).registerOutParameter(idx(a), (Integer) a[1], (String) a[2]));
        HANDLERS.put(ParameterMethod.registerOutParameterByNameWithType, new RegisterOutParamByNameWithTypeHandler());
        HANDLERS.put(ParameterMethod.setTimestampByName, new SetTimestampByNameHandler());
        HANDLERS.put(ParameterMethod.setTimestampByNameWithCal, new SetTimestampByNameWithCalHandler());
        HANDLERS.put(ParameterMethod.setTimeByNameWithCal, new SetTimeByNameWithCalHandler());
        HANDLERS.put(ParameterMethod.setTimeByName, new SetTimeByNameHandler());
        HANDLERS.put(ParameterMethod.setDateByName, new SetDateByNameHandler());
        HANDLERS.put(ParameterMethod.setDateByNameWithCal, new SetDateByNameWithCalHandler());
        HANDLERS.put(ParameterMethod.setNullByNameWithType, new SetNullByNameWithTypeHandler());
        HANDLERS.put(ParameterMethod.setNullByName, new SetNullByNameHandler());
        HANDLERS.put(ParameterMethod.setObjectByNameWithScale,
            (s, a) -> callable(s).setObject((String) a[0], a[1], (Integer) a[2], (Integer) a[3]));
        HANDLERS.put(ParameterMethod.setObjectByNameWithSqltype, new SetObjectByNameWithSqlTypeHandler());
        HANDLERS.put(ParameterMethod.setObjectByName, new SetObjectByNameHandler());
        HANDLERS.put(ParameterMethod.setBlobStreamByNameWithLen, new SetBlobStreamByNameWithLenHandler());
        HANDLERS.put(ParameterMethod.setBlobByName, new SetBlobByNameHandler());
        HANDLERS.put(ParameterMethod.setBlobStreamByName, new SetBlobStreamByNameHandler());
        HANDLERS.put(ParameterMethod.setCharacterStreamIntByName, new SetCharacterStreamIntByNameHandler());
        HANDLERS.put(ParameterMethod.setCharacterStreamLongByName, new SetCharacterStreamLongByNameHandler());
        HANDLERS.put(ParameterMethod.setCharacterStreamByName, new SetCharacterStreamByNameHandler());
        HANDLERS.put(ParameterMethod.setNCharacterStreamByName, new SetNCharacterStreamByNameHandler());
        HANDLERS.put(ParameterMethod.setNCharacterStreamByNameWithLen, new SetNCharacterStreamByNameWithLenHandler());
        HANDLERS.put(ParameterMethod.setClobByName, new SetClobByNameHandler());
        HANDLERS.put(ParameterMethod.setClobReaderByName, new SetClobReaderByNameHandler());
        HANDLERS.put(ParameterMethod.setClobReaderByNameWithLen, new SetClobReaderByNameWithLenHandler());
        HANDLERS.put(ParameterMethod.setNClobByName, new SetNClobByNameHandler());
        HANDLERS.put(ParameterMethod.setNClobReaderByName, new SetNClobReaderByNameHandler());
        HANDLERS.put(ParameterMethod.setNClobeByNameWithLen, new SetNClobByNameWithLenHandler());
        HANDLERS.put(ParameterMethod.setAsciiStreamIntByName, new SetAsciiStreamIntByNameHandler());
        HANDLERS.put(ParameterMethod.setAsciiStreamLongByName, new SetAsciiStreamLongByNameHandler());
        HANDLERS.put(ParameterMethod.setAsciiStreamByName, new SetAsciiStreamByNameHandler());
        HANDLERS.put(ParameterMethod.setBinaryStreamLongByName, new SetBinaryStreamLongByNameHandler());
        HANDLERS.put(ParameterMethod.setBinaryStreamByName, new SetBinaryStreamByNameHandler());
        HANDLERS.put(ParameterMethod.setBinaryStreamIntByName, new SetBinaryStreamIntByNameHandler());
        HANDLERS.put(ParameterMethod.setByteByName, new SetByteByNameHandler());
        HANDLERS.put(ParameterMethod.setBytesByName, new SetBytesByNameHandler());
        HANDLERS.put(ParameterMethod.setStringByName, new SetStringByNameHandler());
        HANDLERS.put(ParameterMethod.setNStringByName, new SetNStringByNameHandler());
        HANDLERS.put(ParameterMethod.setURLByName, new SetURLByNameHandler());
        HANDLERS.put(ParameterMethod.setBooleanByName, new SetBooleanByNameHandler());
        HANDLERS.put(ParameterMethod.setShortByName, new SetShortByNameHandler());
        HANDLERS.put(ParameterMethod.setIntByName, new SetIntByNameHandler());
        HANDLERS.put(ParameterMethod.setLongByName, new SetLongByNameHandler());
        HANDLERS.put(ParameterMethod.setFloatByName, new SetFloatByNameHandler());
        HANDLERS.put(ParameterMethod.setDoubleByName, new SetDoubleByNameHandler());
        HANDLERS.put(ParameterMethod.setBigDecimalByName, new SetBigDecimalByNameHandler());
        HANDLERS.put(ParameterMethod.setRowIdByName, new SetRowIdByNameHandler());
        HANDLERS.put(ParameterMethod.setSqlXmlByName, new SetSqlXmlByNameHandler());
    }

    private static int idx(Object[] args) {
        return (Integer) args[0];
    }

    private static CallableStatement callable(PreparedStatement stmt) throws SQLException {
        if (stmt instanceof CallableStatement) {
            return (CallableStatement) stmt;
        }
        throw new SQLException("the statement type should be CallableStatement!!!");
    }

    @SuppressWarnings("deprecation")
    private static void setUnicodeStream(PreparedStatement stmt, Object[] args) throws SQLException {
        stmt.setUnicodeStream(idx(args), (InputStream) args[1], (Integer) args[2]);
    }

    /**
     * Replays every cached call of the map, index-keyed and name-keyed alike, in the map's order.
     */
    public static void setParameters(PreparedStatement stmt, Map<Object, ParameterContext> parameterSettings)
                                                                                                          throws SQLException {
        if (null != parameterSettings) {
            setParameters(stmt, parameterSettings.values());
        }
    }

    public static void setParameters(PreparedStatement stmt, Collection<ParameterContext> contexts)
                                                                                                  throws SQLException {
        for (ParameterContext context : contexts) {
            setParameter(stmt, context);
        }
    }

    public static void setParameter(PreparedStatement stmt, ParameterContext context) throws SQLException {
        ParameterHandler handler = HANDLERS.get(context.getParameterMethod());
        if (null == handler) {
            throw new SQLException("unsupported parameter method: " + context.getParameterMethod());
        }
        handler.setParameter(stmt, context.getArgs());
    }
}
