/*
 * Keeps per-object metadata query times in a two-level concurrent map, from object type to object
 * name to MonitorObject. recordQueryMetadataTime creates missing entries under the instance lock
 * through loadMonitorObject and then sets the time, overwriting any earlier value.
 * queryMetaElapsed reads without locking and returns null when no entry exists.
 */
package com.veldevel.obtools.dbdiff.utils;

import com.veldevel.obtools.dbdiff.enums.ObjectType;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基础性能监视器
 */
public class Monitor {

    /**
     * 查询元数据性能监视器
     */
    private final Map<ObjectType, Map<String, MonitorObject>> queryMetaMonitor = new ConcurrentHashMap<>();

    /**
     * 查询元数据耗时记录
     */
    public Long queryMetaElapsed(ObjectType objType, String objectName) {
        MonitorObject monitorObject = getMonitor(objType, objectName);
        return Objects.nonNull(monitorObject) ? monitorObject.getQueryTime() : null;
    }

    /**
     * 记录查询元数据耗时
     *
     * @param objType    元数据对象
     * @param objectName 对象名称
     * @param elapsed    耗时
     */
    public void recordQueryMetadataTime(ObjectType objType, String objectName, long elapsed) {
        MonitorObject monitorObject = loadMonitorObject(objType, objectName);
        monitorObject.setQueryTime(elapsed);
    }

    private MonitorObject getMonitor(ObjectType objType, String objectName) {
        // ConcurrentHashMap rejects null keys, so a null type or name throws NullPointerException
        // here rather than returning null.
        if (!queryMetaMonitor.containsKey(objType)) {
            return null;
        }
        Map<String, MonitorObject> monitorMap = queryMetaMonitor.get(objType);
        if (!monitorMap.containsKey(objectName)) {
            return null;
        }
        return monitorMap.get(objectName);
    }


    /**
     * synchronized makes each check-then-put pair atomic, so two first records for the same object
     * share one MonitorObject instead of one replacing the other.
     */
    private synchronized MonitorObject loadMonitorObject(ObjectType objType, String objectName) {
        if (!queryMetaMonitor.containsKey(objType)) {
            queryMetaMonitor.put(objType, new ConcurrentHashMap<>());
        }
        Map<String, MonitorObject> objectNameMonitorObjMap = queryMetaMonitor.get(objType);
        if (!objectNameMonitorObjMap.containsKey(objectName)) {
            objectNameMonitorObjMap.put(objectName, new MonitorObject(objType, objectName));
        }
        return objectNameMonitorObjMap.get(objectName);
    }


    /**
     * Type and name are fixed at construction; queryTime stays null until the first recorded time
     * is set.
     */
    public static class MonitorObject {
        private final ObjectType objectType;

        private final String objectName;

        /**
         * 查询元数据接口耗时
         */
        private Long queryTime;


        public MonitorObject(ObjectType objectType, String objectName) {
            this.objectType = objectType;
            this.objectName = objectName;
        }

        public ObjectType getObjectType() {
            return objectType;
        }

        public String getObjectName() {
            return objectName;
        }

        public Long getQueryTime() {
            return queryTime;
        }

        public void setQueryTime(Long queryTime) {
            this.queryTime = queryTime;
        }
    }


}
