/*
 * Holds one difference found between databases together with the SQL text that resolves it, plus
 * nested prerequisite and child definitions, so results form a tree. Subclasses choose an
 * ObjectStatus, and the constructor chain derives the DDL type from it, storing types and status
 * as strings. Prerequisite and child lists are sorted on entry by compareTo, which multiplies an
 * object-type weight by a DDL-type weight. Group and sequence ids are mutable so that callers can
 * order objects within a group.
 */
package com.veldevel.obtools.dbdiff.compare.result;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.constants.Code;
import com.veldevel.obtools.dbdiff.constants.ConvertCode;
import com.veldevel.obtools.dbdiff.enums.DdlType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ObjectDefine implements Comparable<ObjectDefine> {
    /**
     * DROP is the only negative weight, so dropping any mapped object type sorts before everything
     * else, while MANUAL's 0 ranks unsupported objects with unmapped types.
     */
    private static final Map<DdlType, Integer> DDL_TYPE_PRIORITY_MAPPING = new LinkedHashMap<>();
    /**
     * Types not listed here default to 0 in compareTo, so any other type has priority 0 whatever
     * its DDL type.
     */
    private static final Map<ObjectType, Integer> OBJECT_TYPE_PRIORITY_MAPPING = new LinkedHashMap<>();

    static {
        DDL_TYPE_PRIORITY_MAPPING.put(DdlType.DROP, -1);
        DDL_TYPE_PRIORITY_MAPPING.put(DdlType.MANUAL, 0);
        DDL_TYPE_PRIORITY_MAPPING.put(DdlType.MIXED, 1);
        DDL_TYPE_PRIORITY_MAPPING.put(DdlType.ALTER, 1);
        DDL_TYPE_PRIORITY_MAPPING.put(DdlType.CREATE, 2);

        OBJECT_TYPE_PRIORITY_MAPPING.put(ObjectType.COLUMN, 1);
        OBJECT_TYPE_PRIORITY_MAPPING.put(ObjectType.TABLE_PARTITION, 2);
        OBJECT_TYPE_PRIORITY_MAPPING.put(ObjectType.INDEX, 3);
        OBJECT_TYPE_PRIORITY_MAPPING.put(ObjectType.CONSTRAINT, 4);
    }

    /**
     * Holds a DdlType enum name so that compareTo can restore it with DdlType.valueOf.
     */
    private final String ddlType;
    /**
     * Holds ObjectType.getName() rather than the enum name, and compareTo converts it back with
     * ObjectType.valueOfName.
     */
    private final String objectType;
    private final String objectName;
    private final String objectStatus;
    private final String objectGrammar;

    /**
     * 仅不兼容时才会存储值
     */
    private final String originObjectGrammar;
    /**
     * 前置sql语句列表
     */
    private final List<ObjectDefine> preObjectDefines = new ArrayList<>();
    /**
     * 子对象sql语句列表
     */
    private final List<ObjectDefine> subObjectDefines = new ArrayList<>();
    /**
     * Starts empty and nothing here adds to it; the getter returns the live list.
     */
    private final List<ChangeInfo> changeInfos = new ArrayList<>();
    /**
     * Every instance gets its own random group. Ordering does not read it: objects compare by
     * priority, then by the sequence id, which stays 0 until a caller numbers a group.
     */
    private String groupId = UUID.randomUUID().toString();
    private int sequenceId = 0;
    private String subType;
    private Code code = ConvertCode.OK;

    protected ObjectDefine(ObjectType objectType, String objectName, ObjectStatus objectStatus, String objectGrammar) {
        this(objectType, null, objectName, objectStatus, objectGrammar, null, new ArrayList<>());
    }

    protected ObjectDefine(ObjectType objectType, String subType, String objectName, ObjectStatus objectStatus,
            String objectGrammar) {
        this(objectType, subType, objectName, objectStatus, objectGrammar, null, new ArrayList<>());
    }

    protected ObjectDefine(ObjectType objectType, String objectName, ObjectStatus objectStatus, String objectGrammar,
            String originObjectGrammar, List<ObjectDefine> subObjectDefines) {
        this(objectType, null, objectName, objectStatus, objectGrammar, originObjectGrammar, subObjectDefines);
    }

    protected ObjectDefine(ObjectType objectType, String objectName, ObjectStatus objectStatus, String objectGrammar,
            List<ObjectDefine> subObjectDefines) {
        this(objectType, null, objectName, objectStatus, objectGrammar, null, subObjectDefines);
    }

    protected ObjectDefine(ObjectType objectType, String objectName, ObjectStatus objectStatus, String objectGrammar,
            List<ObjectDefine> subObjectDefines, List<ObjectDefine> preObjectDefines) {
        this(ConvertCode.OK, objectType, null, objectName, objectStatus, objectGrammar,
                null, subObjectDefines, preObjectDefines);
    }

    protected ObjectDefine(ObjectType objectType, String subType, String objectName, ObjectStatus objectStatus,
            String objectGrammar, String originObjectGrammar, List<ObjectDefine> subObjectDefines) {
        this(ConvertCode.OK, objectType, subType, objectName, objectStatus, objectGrammar,
                originObjectGrammar, subObjectDefines);
    }

    protected ObjectDefine(Code code, ObjectType objectType, String objectName, ObjectStatus objectStatus,
            String objectGrammar, String originObjectGrammar, List<ObjectDefine> subObjectDefines) {
        this(code, objectType, null, objectName, objectStatus, objectGrammar,
                originObjectGrammar, subObjectDefines);
    }

    protected ObjectDefine(Code code, ObjectType objectType, String subType, String objectName,
                           ObjectStatus objectStatus, String objectGrammar, String originObjectGrammar,
                           List<ObjectDefine> subObjectDefines) {
        this(code, objectType, subType, objectName, objectStatus, objectGrammar,
                originObjectGrammar, subObjectDefines, null);
    }

    /**
     * Every other constructor ends here, and a null objectType or objectStatus throws
     * NullPointerException at the getName or name call.
     */
    protected ObjectDefine(Code code, ObjectType objectType, String subType, String objectName, ObjectStatus objectStatus, String objectGrammar,
                           String originObjectGrammar, List<ObjectDefine> subObjectDefines, List<ObjectDefine> preObjectDefines) {
        this.code = code;
        this.objectType = objectType.getName();
        this.subType = subType;
        this.objectName = objectName;
        this.objectStatus = objectStatus.name();
        this.objectGrammar = objectGrammar;
        this.originObjectGrammar = originObjectGrammar;
        // The DDL type is never passed in and always follows from the status; for example,
        // MISMATCH gives ALTER.
        this.ddlType = objectStatus.getDdlType().name();

        // Sorting rearranges the caller's own list before it is added, so the caller sees the new
        // order too.
        if (CollectionUtils.isNotEmpty(preObjectDefines)) {
            Collections.sort(preObjectDefines);
        }
        CollectionUtils.addAllIgnoreNull(this.getPreObjectDefines(), preObjectDefines);
        if (CollectionUtils.isNotEmpty(subObjectDefines)) {
            Collections.sort(subObjectDefines);
        }
        CollectionUtils.addAllIgnoreNull(this.getSubObjectDefines(), subObjectDefines);
    }


    /**
     * Builds a label of the form "[type]name" from the stored type name and the object name.
     */
    public String getCoordinate() {
        return "[" + this.getObjectType() + "]" + this.getObjectName();
    }

    /**
     * Objects compare by priority, then by sequence id, so the order is total even where a group's
     * sequence runs against the priorities. Ties return 0, and Collections.sort is stable, so tied
     * objects keep their input order.
     */
    @Override
    public int compareTo(ObjectDefine o) {
        // Types are stored as strings, so each comparison parses them back into enums before
        // looking up the weights.
        ObjectType objectType = ObjectType.valueOfName(this.getObjectType());
        DdlType ddlType = DdlType.valueOf(this.getDdlType());
        ObjectType targetObjectType = ObjectType.valueOfName(o.getObjectType());
        DdlType targetDdlType = DdlType.valueOf(o.getDdlType());

        // Priority is the object weight times the DDL weight. Dropping a constraint gives 4 * -1 =
        // -4 and dropping a column 1 * -1 = -1, while altering a column gives 1 * 1 = 1 and
        // creating a constraint 4 * 2 = 8. Any unmapped type or MANUAL status gives 0. Sorting
        // ascending therefore drops constraints, indexes, partitions and columns, in that order,
        // then comes to unmapped or manual objects, and then to alters and creates.
        int priority1 = OBJECT_TYPE_PRIORITY_MAPPING.getOrDefault(objectType, 0)
                * DDL_TYPE_PRIORITY_MAPPING.getOrDefault(ddlType, 0);
        int priority2 = OBJECT_TYPE_PRIORITY_MAPPING.getOrDefault(targetObjectType, 0)
                * DDL_TYPE_PRIORITY_MAPPING.getOrDefault(targetDdlType, 0);

        // 先按优先级排序，优先级相同再按序号排序
        if (priority1 != priority2) {
            // Equal products tie across kinds: creating a column and altering a partition both
            // score 2, and only the sequence ids then separate them.
            return Integer.compare(priority1, priority2);
        }

        // Both sequence ids default to 0, so unnumbered objects at equal priority compare as
        // equal.
        if (this.getSequenceId() > o.getSequenceId()) {
            return 1;
        } else if (this.getSequenceId() < o.getSequenceId()) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns the live static map, so changing it changes the sort order for every object.
     */
    public static Map<DdlType, Integer> getDDL_TYPE_PRIORITY_MAPPING() {
        return DDL_TYPE_PRIORITY_MAPPING;
    }

    public static Map<ObjectType, Integer> getOBJECT_TYPE_PRIORITY_MAPPING() {
        return OBJECT_TYPE_PRIORITY_MAPPING;
    }

    public String getDdlType() {
        return ddlType;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectStatus() {
        return objectStatus;
    }

    public String getObjectGrammar() {
        return objectGrammar;
    }

    public String getOriginObjectGrammar() {
        return originObjectGrammar;
    }

    /**
     * Returns the live list: the constructor sorted what it was given, but anything added later
     * stays unsorted.
     */
    public List<ObjectDefine> getPreObjectDefines() {
        return preObjectDefines;
    }

    public List<ObjectDefine> getSubObjectDefines() {
        return subObjectDefines;
    }

    public List<ChangeInfo> getChangeInfos() {
        return changeInfos;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getSubType() {
        return subType;
    }

    public Code getCode() {
        return code;
    }
}
