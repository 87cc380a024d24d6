/*
 * Marks an object whose difference needs manual handling: status UNSUPPORTED maps to MANUAL, which
 * weighs 0 in sorting, and the origin grammar is kept beside the output grammar. Warning texts,
 * when present, are placed ahead of the grammar each time it is read. The constructors pass null
 * children, so they attach no child definitions.
 */
package com.veldevel.obtools.dbdiff.compare.result;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.constants.Code;
import com.veldevel.obtools.dbdiff.enums.ObjectType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class UnsupportedObjectDefine extends ObjectDefine {
    /**
     * Being a HashSet, this collapses duplicate warnings to one and gives their printed order no
     * fixed sequence.
     */
    private final Set<String> warnings = new HashSet<>();

    public UnsupportedObjectDefine(ObjectType objectType, String objectName, String objectGrammar) {
        this(objectType, objectName, objectGrammar, null, new HashSet<>());
    }

    public UnsupportedObjectDefine(ObjectType objectType, String objectName, String objectGrammar
            , String originObjectGrammar) {
        this(objectType, objectName, objectGrammar, originObjectGrammar, new HashSet<>());
    }

    /**
     * Matches the four-argument form but lets the caller set a result code other than
     * ConvertCode.OK.
     */
    public UnsupportedObjectDefine(Code code, ObjectType objectType, String objectName, String objectGrammar
            , String originObjectGrammar) {
        this(code, objectType, objectName, objectGrammar, originObjectGrammar, new HashSet<>());
    }

    public UnsupportedObjectDefine(ObjectType objectType, String objectName, String objectGrammar
            , String originObjectGrammar, Collection<String> warnings) {
        super(objectType, objectName, ObjectStatus.UNSUPPORTED,
                objectGrammar, originObjectGrammar, null);
        this.warnings.addAll(warnings);
    }

    public UnsupportedObjectDefine(Code code, ObjectType objectType, String objectName, String objectGrammar,
            String originObjectGrammar, Collection<String> warnings) {
        super(code, objectType, objectName, ObjectStatus.UNSUPPORTED, objectGrammar,
                originObjectGrammar, null);
        this.warnings.addAll(warnings);
    }

    /**
     * Each warning becomes its own line ahead of the stored grammar; for example, warnings {"w"}
     * with grammar "SQL" give "w", a line break, then "SQL". With no warnings, the stored grammar
     * is returned unchanged.
     */
    @Override
    public String getObjectGrammar() {
        if (CollectionUtils.isEmpty(warnings)) {
            return super.getObjectGrammar();
        }
        StringBuilder sb = new StringBuilder();
        for (String warning : warnings) {
            sb.append(warning).append("\n");
        }
        return sb
                .append(super.getObjectGrammar())
                .toString();
    }
}
