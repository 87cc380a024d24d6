package com.veldevel.obtools.dbdiff.configure;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.AbstractOwnership;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public final class ObjectRenamingService {

    private final Map<ObjectType, List<StringPair>> registerMap = new HashMap<>();

    public String rename(
        @NonNull ObjectType objectType, @NonNull AbstractOwnership targetObject) {

        // The name is captured before any renaming. It is used in the warning and returned when no
        // pair matches.
        String originName = targetObject.getDefinitionSchemaObjectName();
        List<StringPair> pairs = getRegisterMap().get(objectType);
        if (CollectionUtils.isEmpty(pairs)) {
            return originName;
        }

        // Pairs are checked in registration order, and the first exact, case-sensitive match on
        // getObjectName wins. The match renames the target object itself.
        for (StringPair pair : pairs) {
            if (pair.getLeft().equals(targetObject.getObjectName())) {
                targetObject.setObjectName(pair.getRight());
                String targetName = targetObject.getDefinitionSchemaObjectName();
                ChangeUtils.warn(
                        objectType, targetName,
                        ChangeInfo.ChangeType.CONVERT,
                        "Rename the object from " + originName + " to " + targetName);
                return targetName;
            }
        }

        return originName;
    }

    /**
     * Pairs of strings representing when match the source object, it is change the name to the target.
     *
     * @param objectType The type of database object.
     * @param stringPair The key to change {@code <OLD, NEW>}.
     * @return Return true when this is the first pair registered for the object type.
     */
    public boolean register(@NonNull ObjectType objectType, @NonNull StringPair stringPair) {
        // getOrDefault hands back the stored list, so add updates it in place. putIfAbsent stores
        // only a new list. Duplicate pairs are kept, and the earlier one wins in rename.
        List<StringPair> pairs = getRegisterMap().getOrDefault(objectType, new ArrayList<>());
        pairs.add(stringPair);
        return getRegisterMap().putIfAbsent(objectType, pairs) == null;
    }

    public Map<ObjectType, List<StringPair>> getRegisterMap() {
        return registerMap;
    }

    /**
     * Both names are required to be non-null.
     */
    public static class StringPair implements Serializable {
        private static final long serialVersionUID = 827252194744611894L;

        /** Represents the object to be changed. */
        private final String left;

        /** Represents the object after the change. */
        private final String right;

        /**
         * Sets the key as `OLD` and the value as `NEW`.
         *
         * @param left  The object to be changed.
         * @param right The object after the change.
         */
        public StringPair(@NonNull String left, @NonNull String right) {
            this.left = left;
            this.right = right;
        }

        public String getLeft() {
            return left;
        }

        public String getRight() {
            return right;
        }
    }
}
