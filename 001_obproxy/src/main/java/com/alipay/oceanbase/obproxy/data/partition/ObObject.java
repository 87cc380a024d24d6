/*
 * Wraps one typed partition-key value built from either a string or a Java object, so that keys
 * can be ordered and hashed. getObObject parses strings according to the requested ObObjType, and
 * convertToObObject accepts already-typed values, routing strings back through getObObject. Both
 * return null instead of an object when the input does not fit the type. compareTo ranks MAXVALUE
 * above every other value, and hash passes a seed through the ObHashUtils function chosen by the
 * type.
 */
package com.alipay.oceanbase.obproxy.data.partition;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.util.TimeUtils;
import com.alipay.oceanbase.obproxy.util.hash.ObHashUtils;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * oceanbase.common.ObObject.  oceanbase中基础数据对象
 */
public class ObObject implements Comparable<ObObject> {
    private static final Log logger    = LogFactory.getLog("commonLogger");

    /**
     * Stays UNKNOWN until a factory method sets it; MAXVALUE objects keep a null value.
     */
    private ObObjType        type      = ObObjType.UNKNOWN;
    private Comparable       value     = null;
    /**
     * Only hash uses the collation, for STRING values; equals and hashCode ignore it.
     */
    private ObCollationType  collationType = ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI;

    /*
     * Getter for type
     */
    public ObObjType getType() {
        return type;
    }

    /*
     * Setter for type
     */
    private void setType(ObObjType type) {
        this.type = type;
    }

    /*
     * Getter for value
     */
    public Comparable getValue() {
        return value;
    }

    /*
     * Setter for value
     */
    private void setValue(Comparable value) {
        this.value = value;
    }

    /*
     * Gets collation type
     */
    public ObCollationType getCollationType() {
        return collationType;
    }

    /*
     * Sets collation type
     */
    public void setCollationType(ObCollationType collationType) {
        this.collationType = collationType;
    }

    /**
     * str must not be null, because the first check calls equalsIgnoreCase on it.
     */
    public static ObObject getObObject(ObObjType type, String str) {
        ObObject obj = new ObObject();
        obj.setType(type);

        // "maxvalue" in any case becomes a MAXVALUE object with a null value, whatever type was
        // asked for.
        if (str.equalsIgnoreCase(ObObjType.MAXVALUE.getName())) {
            obj.setType(ObObjType.MAXVALUE);
        } else {
            try {
                if (ObObjType.LONG == type) {
                    // A string such as "12x" throws NumberFormatException here, and the method
                    // returns null.
                    obj.setValue(Long.valueOf(str));
                } else if (ObObjType.DATETIME == type) {
                    Timestamp ts = TimeUtils.strToTimestamp(str);
                    if (null != ts) {
                        obj.setValue(ts);
                    } else {
                        // TimeUtils signals an unparseable date by returning null, which this
                        // method passes on as a null result.
                        obj = null;
                    }
                } else if (ObObjType.DATE == type) {
                    Date date = TimeUtils.strToDate(str);
                    if (date != null) {
                        obj.setValue(date);
                    } else {
                        obj = null;
                    }
                } else if (ObObjType.STRING == type) {
                    obj.setValue(str);
                } else {
                    // UNKNOWN and any other type keep the raw string as their value.
                    obj.setValue(str);
                }
            } catch (NumberFormatException e) {
                logger.warn(String.format(
                        "failed to cast obj, type=%s, str=%s, cause=%s"
                        , type, str, e.getCause()), e);

                obj = null;

            } catch (IllegalArgumentException e) {
                logger.warn(String.format(
                        "failed to cast obj, type=%s, str=%s, cause=%s"
                        , type, str, e.getCause()), e);

                obj = null;
            }
        }

        return obj;
    }

    public static ObObject convertToObObject(ObObjType type, Object origObj) {
        // Only a String is parsed, so other objects must already be of the Java class that the
        // type expects.
        if (origObj instanceof String) {
            return getObObject(type, (String) origObj);
        }

        ObObject obj = new ObObject();
        obj.setType(type);

        switch (type) {
            // A null origObj fails every instanceof test, so it ends up as a null result and takes
            // the "obj = null" log branch.
            case LONG:
                if (origObj instanceof Long) {
                    obj.setValue((Long) origObj);
                } else if (origObj instanceof Integer) {
                    // Integers are widened, so 7 is stored as 7L, keeping values comparable with
                    // Long keys.
                    obj.setValue(((Integer) origObj).longValue());
                } else {
                    obj = null;
                }
                break;
            case DATETIME:
                if (origObj instanceof Timestamp) {
                    obj.setValue((Timestamp) origObj);
                } else {
                    obj = null;
                }
                break;
            case DATE:
                if (origObj instanceof Date) {
                    obj.setValue((Date) origObj);
                } else if (origObj instanceof Timestamp) {
                    // A Timestamp becomes a Date holding the same millisecond time.
                    Date date = new Date(((Timestamp) origObj).getTime());
                    obj.setValue(date);
                } else {
                    obj = null;
                }
                break;
            // STRING and other types accept only String input, so a non-String input returns null.
            default :
                obj = null;
                break;
        }

        if (null == obj) {
            if (origObj != null) {
                logger.info(String.format("failed to convert obj, type = %s, obj = %s, origType = %s"
                        , type, origObj, origObj.getClass()));
            } else {
                logger.info(String.format("failed to convert obj, type = %s, obj = null", type));
            }
        }

        return obj;
    }

    @Override
    public int compareTo(ObObject o) throws ClassCastException {
        // Two MAXVALUE objects compare equal, and any other value ranks below MAXVALUE; this check
        // runs before the value is touched, because MAXVALUE's value is null.
        if (ObObjType.MAXVALUE == o.type) {
            return ((ObObjType.MAXVALUE == getType()) ? 0 : -1);
        } else {
            if (ObObjType.MAXVALUE == type) {
                return 1;
            } else if (type == o.type) {
                // Values of the same type are compared by their natural order, for example 3L
                // before 5L.
                return value.compareTo(o.value);
            } else {
                // Values of different types cannot be ordered, so the method throws.
                throw new ClassCastException("unexpected type" + type + o.type);
            }
        }
    }

    /**
     * Returns a new hash seeded by hashCode, so hashing several keys in turn can chain the result.
     * MAXVALUE and UNKNOWN throw.
     */
    public long hash(long hashCode) {
        switch (type) {
            case LONG:      return ObHashUtils.longHash((Long) value, hashCode);
            case DATETIME:  return ObHashUtils.timeStampHash((Timestamp) value, hashCode);
            case DATE:      return ObHashUtils.dateHash((Date) value, hashCode);
            case STRING:    return ObHashUtils.varcharHash((String) value, collationType, hashCode);
            default: throw new ClassCastException("unexpected type" + type);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        result = prime * result + ((null == type) ? 0 : type.hashCode());
        result = prime * result + ((null == value) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (null == obj)
            return false;
        if (getClass() != obj.getClass())
            return false;

        ObObject other = (ObObject) obj;

        if (null == type) {
            if (null != other.type)
                return false;
        } else if (! type.equals(other.type))
            return false;

        if (null == value) {
            if (null != other.value)
                return false;
        } else if (! value.equals(other.value))
            return false;

        return true;
    }
}
