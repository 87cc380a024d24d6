package com.veldevel.obtools.dbdiff.accessor.db2;

import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Constraint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDb2MetadataAccessor extends AbstractMetadataAccessor {
    private static final Logger log = LoggerFactory.getLogger(AbstractDb2MetadataAccessor.class);

    /**
     * This map belongs to one accessor instance. A name registered by one accessor does not
     * count for other accessors.
     */
    final Map<String, AbstractDb2Constraint> duplicateConstNames = new ConcurrentHashMap<>();

    public AbstractDb2MetadataAccessor(Configure configure) {
        super(configure);
    }

    /**
     * The first constraint to use a name keeps it. Later ones are renamed with a millisecond
     * suffix, for example "PK_T" becomes "PK_T_<currentTimeMillis>". The warning names the table
     * of the first owner. Renamed names are added to the map; a taken suffix is increased.
     */
    protected void detectDuplicateConstName(AbstractDb2Constraint constraint) {
        String constName = constraint.getConstraintName();
        if (duplicateConstNames.containsKey(constName)) {
            AbstractDb2Constraint origin = duplicateConstNames.get(constName);
            long suffix = System.currentTimeMillis();
            while (duplicateConstNames.putIfAbsent(constName + "_" + suffix, constraint) != null) {
                suffix++;
            }
            String newConstName = constName + "_" + suffix;

            constraint.setConstraintName(newConstName);

            log.warn("Duplicate constraint name \"{}\" => \"{}\", {}", constName, newConstName,
                    "Table: " + origin.getSchemaObjectName() + "(" + origin.getConstraintType() + ")");
        } else {
            duplicateConstNames.putIfAbsent(constName, constraint);
        }
    }
}
