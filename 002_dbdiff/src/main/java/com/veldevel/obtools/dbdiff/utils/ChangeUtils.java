/*
 * Gathers change messages in one static map shared by the whole process, keyed by object type name
 * and object name. info and warn append an entry at INFO or WARN level through dolog. findByKey
 * hands the accumulated list to the caller and removes it from the map.
 */
package com.veldevel.obtools.dbdiff.utils;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.enums.ObjectType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ChangeUtils {

    private ChangeUtils() {
    }

    /**
     * 变更信息映射kv : "objectType-objectName" = 变更信息列表
     */
    private static final ConcurrentHashMap<String, List<ChangeInfo>> INFO_MAPPING = new ConcurrentHashMap<>();


    public static void info(ObjectType objectType, String objectName, ChangeInfo.ChangeType changeType, String detailInfo) {
        info(objectType, objectName, changeType, detailInfo, null);
    }

    public static void info(ObjectType objectType, String objectName, ChangeInfo.ChangeType changeType, String detailInfo, String extraInfo) {
        dolog(objectType, objectName, ChangeInfo.ChangeLevel.INFO, changeType, detailInfo, extraInfo);
    }

    public static void warn(ObjectType objectType, String objectName, ChangeInfo.ChangeType changeType, String detailInfo) {
        warn(objectType, objectName, changeType, detailInfo, null);
    }


    public static void warn(ObjectType objectType, String objectName, ChangeInfo.ChangeType changeType, String detailInfo, String extraInfo) {
        dolog(objectType, objectName, ChangeInfo.ChangeLevel.WARN, changeType, detailInfo, extraInfo);
    }

    public static List<ChangeInfo> findByKey(ObjectType objectType, String objectName) {
        // Because the list is removed rather than read, it is delivered once: a second call for
        // the same key gets a new empty list, and later messages start a fresh list.
        List<ChangeInfo> changeInfos = INFO_MAPPING.remove(buildKey(objectType, objectName));
        return changeInfos == null ? new ArrayList<>() : changeInfos;
    }

    static String buildKey(ObjectType objectType, String objectName) {
        // A type whose getName() is "TABLE" and the name "t1" give the key "TABLE-t1".
        return objectType.getName() + "-" + objectName;
    }

    /**
     * A new message is appended to the list already stored for the key. A new list is
     * registered only when the key had none yet.
     */
    static void dolog(ObjectType objectType, String objectName, ChangeInfo.ChangeLevel changeLevel, ChangeInfo.ChangeType changeType, String detailInfo, String extraInfo) {
        String key = buildKey(objectType, objectName);
        // compute runs atomically per key, so concurrent messages for one object are all added to
        // the same list.
        INFO_MAPPING.compute(key, (k, changeInfos) -> {
            List<ChangeInfo> list = changeInfos == null ? new ArrayList<>() : changeInfos;
            list.add(new ChangeInfo(changeLevel, changeType, detailInfo, extraInfo));
            return list;
        });
    }


}
