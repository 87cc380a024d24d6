/*
 * Works out the statements that turn a target database's objects into those of a source database,
 * across fifteen object kinds, and returns them as ObjectDefine entries. The constructor captures
 * both databases and builds a bean mapper whose converters are registered for the source/target
 * database type pair. compare first calls reverseMetadata on the source with the target, then runs
 * one private pass per kind in a fixed order, and finally sorts the merged list by each database's
 * dependencies. Each pass walks the target's objects to emit drops for names missing in the source
 * and compareTo results for names present in both, then walks the source's objects to emit create
 * definitions for names missing in the target. A create that throws UnsupportedGrammarException
 * becomes an UnsupportedObjectDefine entry, so the run goes on.
 */
package com.veldevel.obtools.dbdiff.comparator;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.OrikaBeanMapper;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractDatabaseLink;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.AbstractPackage;
import com.veldevel.obtools.dbdiff.model.AbstractPackageBody;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractSequence;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.AbstractTableGroup;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.AbstractType;
import com.veldevel.obtools.dbdiff.model.AbstractTypeBody;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is bound to one source/target pair, and the mapper built in its constructor is
 * reused by every pass of every compare call.
 */
public class DatabaseComparatorImpl implements DatabaseComparator {

    private static final Logger log = LoggerFactory.getLogger(DatabaseComparatorImpl.class);

    /**
     * The desired state: objects found here but not in targetDb yield create definitions, and its
     * sortByDependencies orders the output of convert.
     */
    private AbstractDatabase sourceDb;
    /**
     * The state being changed: its objects absent from sourceDb yield drop definitions, and
     * objects present on both sides are the reference that mapped source objects are compared
     * against.
     */
    private AbstractDatabase targetDb;
    /**
     * Copied from sourceDb at construction; within this class it is read only while building the
     * mapper, so changing it later through the setter does not rebuild beanMapper.
     */
    private DbType srcDbType;
    /**
     * Copied from targetDb at construction and, like srcDbType, only consulted when the mapper's
     * converters are registered.
     */
    private DbType dstDbType;
    /**
     * Turns a source model object into an instance of a target-side model class, so that compareTo
     * and buildDefinition run on target-side objects; every pass calls it.
     */
    private OrikaBeanMapper beanMapper;

    /**
     * A null database is rejected before any field is set. Order matters below: both databases
     * must be stored before loadRuleContext, which reads the fields rather than the parameters,
     * and both types must be stored before the builder reads them through the getters.
     */
    public DatabaseComparatorImpl(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        if (sourceDb == null || targetDb == null) {
            throw new IllegalArgumentException("The source or target database is null");
        }
        this.setSourceDb(sourceDb);
        this.setTargetDb(targetDb);
        this.setSrcDbType(sourceDb.getDbType());
        this.setDstDbType(targetDb.getDbType());
        // During construction this builds the mapper from the rule context and the two types;
        // setBeanMapper can replace it afterwards.
        if (this.beanMapper == null) {
            RuleContext ruleContext = this.loadRuleContext();
            OrikaBeanMapper.Builder builder = new OrikaBeanMapper.Builder();
            // Converters are registered for this exact source-to-target type pair, with the rule
            // context built from both databases passed along.
            builder.registerBuiltinConverter(this.getSrcDbType(), this.getDstDbType(), ruleContext);
            this.setBeanMapper(builder.build());
        }
    }

    /**
     * Wraps the current sourceDb and targetDb fields in a new RuleContext; the constructor calls
     * it only after both fields hold the non-null databases it checked.
     */
    private RuleContext loadRuleContext() {
        return new RuleContext(this.sourceDb, this.targetDb);
    }

    @Override
    public List<ObjectDefine> convert() {
        // Runs a full compare and orders the result once more by the source database's
        // dependencies; the list passed in is the unmodifiable list that compare returns.
        return this.sourceDb.sortByDependencies(this.compare());
    }

    @Override
    public List<ObjectDefine> compare() {
        // Runs before any pass reads either database, so every per-kind pass works on what it
        // leaves behind; it is invoked again on each call to compare.
        this.sourceDb.reverseMetadata(this.targetDb);
        // Each pass returns its own list, appended here in call order: tablespaces and table
        // groups first, then tables, aliases, synonyms, sequences, views, triggers and links, with
        // procedures, functions, types, packages and their bodies last.
        List<ObjectDefine> objectDefines = new LinkedList<>();
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareTablespaces(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareTableGroups(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareTables(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareAliases(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareSynonyms(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareSequences(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareViews(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareTriggers(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareDbLinks(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareProcedures(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareFunctions(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareTypes(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareTypeBodies(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.comparePackages(this.sourceDb, this.targetDb));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.comparePackageBodies(this.sourceDb, this.targetDb));
        // The output of the source-side sort is the input of the target-side sort, so the two run
        // in this order and the target's ordering is applied last.
        objectDefines = this.sourceDb.sortByDependencies(objectDefines);
        objectDefines = this.targetDb.sortByDependencies(objectDefines);
        // Callers get a read-only view; adding or removing entries throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(objectDefines);
    }

    /**
     * Returns an empty list when either side lacks tablespace support. Example: target holds A and
     * B, source holds B and C; the first loop adds a drop for A and the compareTo results for B,
     * the second loop skips B with a warning and adds the create definitions for C.
     */
    private List<ObjectDefine> compareTablespaces(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        // The check covers both sides, so one unsupported database drops the whole kind with only
        // a warning.
        if (!sourceDb.isTablespaceSupported() || !targetDb.isTablespaceSupported()) {
            log.warn("Skip to compare/convert tablespaces as TABLESPACE is unsupported");
            return objectDefines;
        }

        for (AbstractTablespace target : targetDb.acquireTablespaceMapping().values()) {
            AbstractTablespace source = sourceDb.acquireTablespace(target.getObjectName());
            if (source == null) {
                // A name present only in the target gets a drop, built from the target's own
                // object.
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            // Mapping to target.getClass() yields the same concrete class as the existing target
            // entry, so compareTo works on two objects of one class.
            AbstractTablespace mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        // Second pass: source objects with no counterpart in the target become create definitions.
        for (AbstractTablespace source : sourceDb.acquireTablespaceMapping().values()) {
            String objectName = source.getObjectName();
            // Names already in the target were handled by the first loop, so skipping them here
            // keeps a create from being emitted over an existing object.
            if (targetDb.acquireTablespace(objectName) != null) {
                log.warn("Tablespace: {} is exists in the target database.", objectName);
                continue;
            }
            try {
                // With no existing target instance to copy a class from, the source object is
                // mapped to the class targetDb resolves for tablespaces.
                objectDefines.addAll(((AbstractTablespace) this.beanMapper.map(source, targetDb.resolveTablespaceClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                // A grammar the target cannot express is recorded with the exception message, and
                // the loop continues with the remaining tablespaces.
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TABLESPACE, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Same two-pass scheme as tablespaces, but with no support check, so table groups are compared
     * for every database pair.
     */
    private List<ObjectDefine> compareTableGroups(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        for (AbstractTableGroup target : targetDb.acquireTableGroupMapping().values()) {
            AbstractTableGroup source = sourceDb.acquireTableGroup(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            // Existing groups are compared as instances of the target's own class.
            AbstractTableGroup mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractTableGroup source : sourceDb.acquireTableGroupMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireTableGroup(objectName) != null) {
                log.warn("Ignore the exists TABLEGROUP: {} in the target database.", objectName);
                continue;
            }
            try {
                // New groups are mapped to the class that targetDb resolves for table groups
                // before their definitions are built.
                objectDefines.addAll(((AbstractTableGroup) this.beanMapper.map(source, targetDb.resolveTableGroupClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TABLE_GROUP, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Same two-pass scheme with no support check; new tables go through beforeBuildDefinition
     * first, and a failed table keeps the source's own statement text next to the error.
     */
    private List<ObjectDefine> compareTables(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        for (AbstractTable target : targetDb.acquireTableMapping().values()) {
            AbstractTable source = sourceDb.acquireTable(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            // The mapped table carries the target's concrete class, so compareTo yields the
            // changes needed to reach the source's shape.
            AbstractTable mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractTable source : sourceDb.acquireTableMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireTable(objectName) != null) {
                log.warn("Ignore the exists TABLE: {} in the target database.", objectName);
                continue;
            }
            try {
                // buildDefinition is called on whatever beforeBuildDefinition returns, so its
                // preparation always precedes rendering.
                objectDefines.addAll(((AbstractTable) this.beanMapper.map(source, targetDb.resolveTableClass()))
                        .beforeBuildDefinition().buildDefinition());
            } catch (UnsupportedGrammarException e) {
                // Temporarily switch the schema back to its origin to render the source's own grammar
                AbstractSchema schema = source.getSchema();
                // The schema's current name and type are saved so they can be put back once the
                // source grammar has been rendered.
                String schemaName = schema.getSchemaName();
                DbType dbType = schema.getDbType();
                // Origin values come from the table itself.
                schema.setSchemaName(source.getOriginSchemaName());
                schema.setDbType(source.getOriginDbType());
                // Both stay null if rendering fails, in which case the entry below carries no
                // source grammar.
                List<ObjectDefine> originObjectDefines = null;
                String originObjectGrammar = null;
                try {
                    originObjectDefines = source.buildDefinition();
                } catch (UnsupportedGrammarException ex) {
                    log.warn("Get origin object grammar failed, TABLE: {}.", objectName);
                }
                if (CollectionUtils.isNotEmpty(originObjectDefines)) {
                    // Several definitions are joined by newlines, so two definitions with grammars
                    // X and Y give the text X, a newline, then Y.
                    originObjectGrammar = originObjectDefines.stream().map(ObjectDefine::getObjectGrammar)
                            .collect(Collectors.joining("\n"));
                }
                // The schema object was changed in place, so the saved name and type are restored
                // before the entry is built and before the loop moves to the next source table.
                schema.setSchemaName(schemaName);
                schema.setDbType(dbType);
                // Unlike the other passes, this entry also carries the exception's code and the
                // rendered source grammar.
                objectDefines.add(new UnsupportedObjectDefine(e.getCode(), ObjectType.TABLE, objectName, e.getMessage(),
                        originObjectGrammar));
            }
        }
        return objectDefines;
    }

    /**
     * Views follow the two-pass scheme with no support check, like tables and table groups.
     */
    private List<ObjectDefine> compareViews(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        for (AbstractView target : targetDb.acquireViewMapping().values()) {
            AbstractView source = sourceDb.acquireView(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            // Views in both databases are compared after mapping the source view to the target's
            // class.
            AbstractView mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractView source : sourceDb.acquireViewMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireView(objectName) != null) {
                log.warn("Ignore the exists VIEW: {} in the target database.", objectName);
                continue;
            }
            try {
                // New views are mapped to the class targetDb resolves for views and rendered
                // directly, with no preparation step.
                objectDefines.addAll(((AbstractView) this.beanMapper.map(source, targetDb.resolveViewClass())).buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.VIEW, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Skipped unless both databases support sequences; otherwise the usual drop, compare and
     * create passes apply.
     */
    private List<ObjectDefine> compareSequences(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isSequenceSupported() || !targetDb.isSequenceSupported()) {
            log.warn("Skip to compare/convert sequences as SEQUENCE is unsupported");
            return objectDefines;
        }

        for (AbstractSequence target : targetDb.acquireSequenceMapping().values()) {
            AbstractSequence source = sourceDb.acquireSequence(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            AbstractSequence mapped = this.beanMapper.map(source, target.getClass());
            // compareTo on the mapped sequence yields the statements that bring the target
            // sequence in line with the source.
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractSequence source : sourceDb.acquireSequenceMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireSequence(objectName) != null) {
                log.warn("Ignore the exists SEQUENCE: {} in the target database.", objectName);
                continue;
            }
            try {
                // Missing sequences are created from the class targetDb resolves for sequences.
                objectDefines.addAll(((AbstractSequence) this.beanMapper.map(source, targetDb.resolveSequenceClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.SEQUENCE, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Skipped unless both databases support triggers; the passes then match triggers by object
     * name only.
     */
    private List<ObjectDefine> compareTriggers(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isTriggerSupported() || !targetDb.isTriggerSupported()) {
            log.warn("Skip to compare/convert triggers as TRIGGER is unsupported");
            return objectDefines;
        }
        for (AbstractTrigger target : targetDb.acquireTriggerMapping().values()) {
            AbstractTrigger source = sourceDb.acquireTrigger(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            AbstractTrigger mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractTrigger source : sourceDb.acquireTriggerMapping().values()) {
            String objectName = source.getObjectName();
            // A trigger already in the target was compared in the first loop and is only logged
            // here.
            if (targetDb.acquireTrigger(objectName) != null) {
                log.warn("Ignore the exists TRIGGER: {} in the target database.", objectName);
                continue;
            }
            try {
                objectDefines.addAll(((AbstractTrigger) this.beanMapper.map(source, targetDb.resolveTriggerClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TRIGGER, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Skipped unless both databases support functions; matching is by object name.
     */
    private List<ObjectDefine> compareFunctions(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isFunctionSupported() || !targetDb.isFunctionSupported()) {
            log.warn("Skip to compare/convert functions as FUNCTION is unsupported");
            return objectDefines;
        }

        for (AbstractFunction target : targetDb.acquireFunctionMapping().values()) {
            AbstractFunction source = sourceDb.acquireFunction(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            // The mapped function takes the target's concrete class before comparison.
            AbstractFunction mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractFunction source : sourceDb.acquireFunctionMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireFunction(objectName) != null) {
                log.warn("Ignore the exists FUNCTION: {} in the target database.", objectName);
                continue;
            }
            try {
                objectDefines.addAll(((AbstractFunction) this.beanMapper.map(source, targetDb.resolveFunctionClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.FUNCTION, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Skipped unless both databases support procedures; matching is by object name.
     */
    private List<ObjectDefine> compareProcedures(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isProcedureSupported() || !targetDb.isProcedureSupported()) {
            log.warn("Skip to compare/convert procedures as PROCEDURE is unsupported");
            return objectDefines;
        }

        for (AbstractProcedure target : targetDb.acquireProcedureMapping().values()) {
            AbstractProcedure source = sourceDb.acquireProcedure(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            // Procedures present on both sides yield only what compareTo reports.
            AbstractProcedure mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractProcedure source : sourceDb.acquireProcedureMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireProcedure(objectName) != null) {
                log.warn("Ignore the exists PROCEDURE: {} in the target database.", objectName);
                continue;
            }
            try {
                objectDefines.addAll(((AbstractProcedure) this.beanMapper.map(source, targetDb.resolveProcedureClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.PROCEDURE, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Skipped unless both databases support package bodies; results are appended after packages in
     * compare.
     */
    private List<ObjectDefine> comparePackageBodies(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isPackageBodySupported() || !targetDb.isPackageBodySupported()) {
            log.warn("Skip to compare/convert package bodies as PACKAGE BODY is unsupported");
            return objectDefines;
        }

        for (AbstractPackageBody target : targetDb.acquirePackageBodyMapping().values()) {
            // Despite its name, this holds the source database's package body with the target's
            // object name, or null if there is none.
            AbstractPackageBody sourceProc = sourceDb.acquirePackageBody(target.getObjectName());
            if (sourceProc == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            AbstractPackageBody mapped = this.beanMapper.map(sourceProc, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractPackageBody source : sourceDb.acquirePackageBodyMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquirePackageBody(objectName) != null) {
                log.warn("Ignore the PACKAGE BODY: {} in the target database.", objectName);
                continue;
            }
            try {
                objectDefines.addAll(((AbstractPackageBody) this.beanMapper.map(source, targetDb.resolvePackageBodyClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.PACKAGE_BODY, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Skipped unless both databases support packages; matching is by object name.
     */
    private List<ObjectDefine> comparePackages(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isPackageSupported() || !targetDb.isPackageSupported()) {
            log.warn("Skip to compare/convert packages as PACKAGE is unsupported");
            return objectDefines;
        }

        for (AbstractPackage target : targetDb.acquirePackageMapping().values()) {
            AbstractPackage source = sourceDb.acquirePackage(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            AbstractPackage mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractPackage source : sourceDb.acquirePackageMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquirePackage(objectName) != null) {
                log.warn("Ignore the exists PACKAGE: {} in the target database.", objectName);
                continue;
            }
            try {
                // New packages are mapped to the class targetDb resolves for packages before
                // rendering.
                objectDefines.addAll(((AbstractPackage) this.beanMapper.map(source, targetDb.resolvePackageClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.PACKAGE, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Skipped unless both databases support types; matching is by object name.
     */
    private List<ObjectDefine> compareTypes(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isTypeSupported() || !targetDb.isTypeSupported()) {
            log.warn("Skip to compare/convert types as TYPE is unsupported");
            return objectDefines;
        }

        for (AbstractType target : targetDb.acquireTypeMapping().values()) {
            AbstractType source = sourceDb.acquireType(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            AbstractType mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractType source : sourceDb.acquireTypeMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireType(objectName) != null) {
                log.warn("Ignore the exists TYPE: {} in the target database.", objectName);
                continue;
            }
            try {
                objectDefines.addAll(((AbstractType) this.beanMapper.map(source, targetDb.resolveTypeClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TYPE, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Skipped unless both databases support type bodies; results are appended right after types in
     * compare.
     */
    private List<ObjectDefine> compareTypeBodies(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isTypeBodySupported() || !targetDb.isTypeBodySupported()) {
            log.warn("Skip to compare/convert type bodies as TYPE BODY is unsupported");
            return objectDefines;
        }

        for (AbstractTypeBody target : targetDb.acquireTypeBodyMapping().values()) {
            AbstractTypeBody source = sourceDb.acquireTypeBody(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            AbstractTypeBody mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractTypeBody source : sourceDb.acquireTypeBodyMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireTypeBody(objectName) != null) {
                log.warn("Ignore the exists TYPE BODY: {} in the target database.", objectName);
                continue;
            }
            try {
                // New type bodies are mapped to the class targetDb resolves for type bodies.
                objectDefines.addAll(((AbstractTypeBody) this.beanMapper.map(source, targetDb.resolveTypeBodyClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TYPE_BODY, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Skipped unless both databases support database links; matching is by object name.
     */
    private List<ObjectDefine> compareDbLinks(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isDbLinkSupported() || !targetDb.isDbLinkSupported()) {
            log.warn("Skip to compare/convert dblinks as DBLINK is unsupported");
            return objectDefines;
        }

        for (AbstractDatabaseLink target : targetDb.acquireDbLinkMapping().values()) {
            AbstractDatabaseLink source = sourceDb.acquireDbLink(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            // Links on both sides are compared after mapping the source link to the target's
            // class.
            AbstractDatabaseLink mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractDatabaseLink source : sourceDb.acquireDbLinkMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireDbLink(objectName) != null) {
                log.warn("Ignore the exists DBLINK: {} in the target database.", objectName);
                continue;
            }
            try {
                objectDefines.addAll(((AbstractDatabaseLink) this.beanMapper.map(source, targetDb.resolveDbLinkClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.DBLINK, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Aliases use the AbstractSynonym model but their own mapping, lookup and resolved class, and
     * are reported as ObjectType.ALIAS, so they are matched only against other aliases.
     */
    private List<ObjectDefine> compareAliases(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isAliasSupported() || !targetDb.isAliasSupported()) {
            log.warn("Skip to compare/convert aliases as ALIAS is unsupported");
            return objectDefines;
        }

        for (AbstractSynonym target : targetDb.acquireAliasMapping().values()) {
            AbstractSynonym source = sourceDb.acquireAlias(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            AbstractSynonym mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractSynonym source : sourceDb.acquireAliasMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireAlias(objectName) != null) {
                log.warn("Ignore the exists ALIAS: {} in the target database.", objectName);
                continue;
            }
            try {
                // Created aliases are mapped to the class targetDb resolves for aliases, which is
                // cast to AbstractSynonym.
                objectDefines.addAll(((AbstractSynonym) this.beanMapper.map(source, targetDb.resolveAliasClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.ALIAS, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    /**
     * Synonyms use their own mapping and lookups, separate from aliases, and are skipped unless
     * both databases support them.
     */
    private List<ObjectDefine> compareSynonyms(AbstractDatabase sourceDb, AbstractDatabase targetDb) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!sourceDb.isSynonymSupported() || !targetDb.isSynonymSupported()) {
            log.warn("Skip to compare/convert synonyms as SYNONYM is unsupported");
            return objectDefines;
        }

        for (AbstractSynonym target : targetDb.acquireSynonymMapping().values()) {
            AbstractSynonym source = sourceDb.acquireSynonym(target.getObjectName());
            if (source == null) {
                objectDefines.add(target.buildDropDefinition());
                continue;
            }

            AbstractSynonym mapped = this.beanMapper.map(source, target.getClass());
            CollectionUtils.addAllIgnoreNull(objectDefines, mapped.compareTo(target));
        }

        for (AbstractSynonym source : sourceDb.acquireSynonymMapping().values()) {
            String objectName = source.getObjectName();
            if (targetDb.acquireSynonym(objectName) != null) {
                log.warn("Ignore the exists SYNONYM: {} in the target database.", objectName);
                continue;
            }
            try {
                // New synonyms are mapped to the class targetDb resolves for synonyms before their
                // definitions are built.
                objectDefines.addAll(((AbstractSynonym) this.beanMapper.map(source, targetDb.resolveSynonymClass()))
                        .buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.SYNONYM, objectName, e.getMessage()));
            }
        }
        return objectDefines;
    }

    public AbstractDatabase getSourceDb() {
        return sourceDb;
    }

    /**
     * Replaces the source used by later compare calls; srcDbType and beanMapper keep the values
     * built from the database given at construction.
     */
    public void setSourceDb(AbstractDatabase sourceDb) {
        this.sourceDb = sourceDb;
    }

    public AbstractDatabase getTargetDb() {
        return targetDb;
    }

    /**
     * Replaces the target used by later compare calls without rebuilding the mapper or refreshing
     * dstDbType.
     */
    public void setTargetDb(AbstractDatabase targetDb) {
        this.targetDb = targetDb;
    }

    public DbType getSrcDbType() {
        return srcDbType;
    }

    /**
     * Changes only the stored value; the mapper built in the constructor keeps the converters for
     * the original type pair.
     */
    public void setSrcDbType(DbType srcDbType) {
        this.srcDbType = srcDbType;
    }

    public DbType getDstDbType() {
        return dstDbType;
    }

    /**
     * Changes only the stored value, as with setSrcDbType.
     */
    public void setDstDbType(DbType dstDbType) {
        this.dstDbType = dstDbType;
    }

    /**
     * Every pass calls map on this field, so a null here makes the next compare throw
     * NullPointerException once a pass reaches a mapping step.
     */
    public void setBeanMapper(OrikaBeanMapper beanMapper) {
        this.beanMapper = beanMapper;
    }
}
