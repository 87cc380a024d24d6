/*
 * Describes an extracted database as a set of per-kind object mappings and turns them into one
 * ordered list of definition statements. Dialect subclasses override the acquire...Mapping methods
 * to supply objects keyed by name, the resolve...Class methods to name their concrete model
 * classes, and the is...Supported flags. The name lookups such as acquireTable and acquireView
 * just read from those mappings. buildDefinition sets the dump flag on the schema and asks each
 * walked object for its own definitions, kind by kind. It records an UnsupportedObjectDefine for
 * any object whose grammar cannot be expressed, then hands the list to sortByDependencies, which
 * reorders it through an ObjectRelationGraph only when the global settings ask for dependencies.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.collect.Maps;
import com.veldevel.obtools.common.utils.ClassUtils;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;
import com.veldevel.obtools.dbdiff.model.relation.ObjectRelationGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述提取到的整个数据库（或集群）
 */
public abstract class AbstractDatabase extends AbstractOwnership implements IDefiner {

    /**
     * Used by the default mapping and dependency methods to note, at debug level, which subclass
     * left the method unimplemented.
     */
    private static final Logger log = LoggerFactory.getLogger(AbstractDatabase.class);

    /**
     * The schema is held by AbstractOwnership; buildDefinition later reaches it through
     * getSchema(), and sortByDependencies reads the global settings through the inherited
     * getGlobal().
     */
    public AbstractDatabase(AbstractSchema schema) {
        super(schema);
    }

    /**
     * Every capability flag defaults to true, and a dialect subclass returns false for object
     * kinds its database lacks. These flags do not gate buildDefinition, which walks whatever the
     * mappings return.
     */
    public boolean isTablespaceSupported() {
        return true;
    }

    public boolean isTableGroupSupported() {
        return true;
    }

    public boolean isSequenceSupported() {
        return true;
    }

    public boolean isAliasSupported() {
        return true;
    }

    public boolean isTriggerSupported() {
        return true;
    }

    public boolean isDbLinkSupported() {
        return true;
    }

    public boolean isSynonymSupported() {
        return true;
    }

    public boolean isFunctionSupported() {
        return true;
    }

    public boolean isProcedureSupported() {
        return true;
    }

    public boolean isTypeSupported() {
        return true;
    }

    public boolean isTypeBodySupported() {
        return true;
    }

    public boolean isPackageSupported() {
        return true;
    }

    public boolean isPackageBodySupported() {
        return true;
    }

    public boolean isMaterializedViewSupported() {
        return true;
    }

    /**
     * 获取指定类型对象的具体实现类型
     *
     * @param objectType 对象类型
     * @return 具体实现类型
     */
    public Class<? extends IDefiner> resolveObjectClass(ObjectType objectType) {
        // Only TABLE and VIEW are dispatched; any other kind throws UnmatchedObjectTypeException,
        // even when a matching method such as resolveSequenceClass is overridden. A TABLE request
        // still ends in UnsupportedOperationException unless the subclass overrides
        // resolveTableClass, and a null objectType fails in the enum switch with
        // NullPointerException.
        switch (objectType) {
            case TABLE:
                return resolveTableClass();
            case VIEW:
                return resolveViewClass();
            default:
                throw new UnmatchedObjectTypeException("Unsupported resolve object type: " + objectType);
        }
    }

    /**
     * Each resolve method throws UnsupportedOperationException until a subclass overrides it, so
     * callers get a class only for kinds the dialect has mapped to a concrete model.
     */
    public Class<? extends AbstractSchema> resolveSchemaClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractTablespace> resolveTablespaceClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractTableGroup> resolveTableGroupClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractTable> resolveTableClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractView> resolveViewClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractSequence> resolveSequenceClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractTrigger> resolveTriggerClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractFunction> resolveFunctionClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractProcedure> resolveProcedureClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * Aliases and synonyms share AbstractSynonym as their model base, so both resolve methods
     * return a subtype of it.
     */
    public Class<? extends AbstractSynonym> resolveAliasClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractSynonym> resolveSynonymClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractDatabaseLink> resolveDbLinkClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractMaterializedView> resolveMviewClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractType> resolveTypeClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractTypeBody> resolveTypeBodyClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractPackage> resolvePackageClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    public Class<? extends AbstractPackageBody> resolvePackageBodyClass() {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * Each lookup by name reads the matching mapping with an exact key and returns null when the
     * name is absent. That is the result for every name while the mapping is left at its empty
     * default. The mapping method is invoked again on every lookup.
     */
    public AbstractTablespace acquireTablespace(String tablespaceName) {
        return acquireTablespaceMapping().get(tablespaceName);
    }

    /**
     * Table groups can be looked up by name but are not among the kinds buildDefinition walks.
     */
    public AbstractTableGroup acquireTableGroup(String tableGroupName) {
        return acquireTableGroupMapping().get(tableGroupName);
    }

    public AbstractTable acquireTable(String tableName) {
        return acquireTableMapping().get(tableName);
    }

    public AbstractView acquireView(String viewName) {
        return acquireViewMapping().get(viewName);
    }

    public AbstractMaterializedView acquireMview(String mviewName) {
        return acquireMviewMapping().get(mviewName);
    }

    public AbstractSequence acquireSequence(String sequenceName) {
        return acquireSequenceMapping().get(sequenceName);
    }

    public AbstractTrigger acquireTrigger(String triggerName) {
        return acquireTriggerMapping().get(triggerName);
    }

    public AbstractFunction acquireFunction(String functionName) {
        return acquireFunctionMapping().get(functionName);
    }

    public AbstractProcedure acquireProcedure(String procedureName) {
        return acquireProcedureMapping().get(procedureName);
    }

    /**
     * Aliases are looked up in their own mapping, separate from synonyms, even though both yield
     * AbstractSynonym.
     */
    public AbstractSynonym acquireAlias(String aliasName) {
        return acquireAliasMapping().get(aliasName);
    }

    public AbstractSynonym acquireSynonym(String synonymName) {
        return acquireSynonymMapping().get(synonymName);
    }

    public AbstractDatabaseLink acquireDbLink(String dbLinkName) {
        return acquireDbLinkMapping().get(dbLinkName);
    }

    public AbstractType acquireType(String typeName) {
        return acquireTypeMapping().get(typeName);
    }

    public AbstractTypeBody acquireTypeBody(String typeBodyName) {
        return acquireTypeBodyMapping().get(typeBodyName);
    }

    public AbstractPackage acquirePackage(String packageName) {
        return acquirePackageMapping().get(packageName);
    }

    public AbstractPackageBody acquirePackageBody(String packageBodyName) {
        return acquirePackageBodyMapping().get(packageBodyName);
    }

    /**
     * 获取对象间的相互依赖关系
     * <p>
     * 如果不想考虑对象间依赖关系，该方法返回空即可
     */
    public List<? extends AbstractDependency> acquireDependencies() {
        // With this empty default, sortByDependencies returns its input unchanged, so definitions
        // keep the walk order of buildDefinition.
        log.debug("{} does't implement acquireDependencies()", ClassUtils.getAbbreviatedName(getClass()));
        return Lists.newArrayList();
    }

    public Map<String, ? extends AbstractTablespace> acquireTablespaceMapping() {
        // Default mappings log at debug level and return a fresh empty LinkedHashMap on every
        // call, so an unimplemented kind adds nothing to lookups or to buildDefinition.
        // buildDefinition emits objects of one kind in the iteration order of the returned map.
        // The linked map keeps insertion order, so an overriding subclass that wants a stable
        // output order should also return an ordered map.
        log.debug("{} does't implement acquireTablespaceMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractView> acquireViewMapping() {
        log.debug("{} does't implement acquireViewMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractTableGroup> acquireTableGroupMapping() {
        log.debug("{} does't implement acquireTableGroupMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractTable> acquireTableMapping() {
        log.debug("{} does't implement acquireTableMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    /**
     * Jobs, events and cursors are exposed only as mappings: this class has no name lookups for
     * them, and buildDefinition does not iterate them.
     */
    public Map<String, ? extends AbstractJob> acquireJobMapping() {
        log.debug("{} does't implement acquireJobMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractEvent> acquireEventMapping() {
        log.debug("{} does't implement acquireEventMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractCursor> acquireCursorMapping() {
        log.debug("{} does't implement acquireCursorMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractSynonym> acquireAliasMapping() {
        log.debug("{} does't implement acquireAliasMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractSynonym> acquireSynonymMapping() {
        log.debug("{} does't implement acquireSynonymMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractTrigger> acquireTriggerMapping() {
        log.debug("{} does't implement acquireTriggerMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractSequence> acquireSequenceMapping() {
        log.debug("{} does't implement acquireSequenceMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractFunction> acquireFunctionMapping() {
        log.debug("{} does't implement acquireFunctionMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractProcedure> acquireProcedureMapping() {
        log.debug("{} does't implement acquireProcedureMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractDatabaseLink> acquireDbLinkMapping() {
        log.debug("{} does't implement acquireDatabaseLinkMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractMaterializedView> acquireMviewMapping() {
        log.debug("{} does't implement acquireMaterializedViewMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractType> acquireTypeMapping() {
        log.debug("{} does't implement acquireTypeMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractTypeBody> acquireTypeBodyMapping() {
        log.debug("{} does't implement acquireTypeBodyMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractPackage> acquirePackageMapping() {
        log.debug("{} does't implement acquirePackageMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    public Map<String, ? extends AbstractPackageBody> acquirePackageBodyMapping() {
        log.debug("{} does't implement acquirePackageBodyMapping()", ClassUtils.getAbbreviatedName(getClass()));
        return Maps.newLinkedHashMap();
    }

    /**
     * 构建定义更新语句
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Set on the shared schema before any object builds, so the flag is in effect for every
        // nested buildDefinition call below; nothing here resets it afterwards.
        super.getSchema().setDumpOperation(true);
        // Collects definitions in the order of the loops below: tablespaces, tables, sequences,
        // views, materialized views, aliases, synonyms, types, type bodies, packages, package
        // bodies, triggers, procedures, functions, then database links. This is the final order
        // whenever dependency sorting leaves the list unchanged.
        List<ObjectDefine> objectDefines = new ArrayList<>();

        for (AbstractTablespace tablespace : acquireTablespaceMapping().values()) {
            try {
                // An object may return several definitions; they are appended together, so they
                // stay adjacent in the output.
                CollectionUtils.addAllIgnoreNull(objectDefines, tablespace.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                // Catching per object keeps one unsupported object from aborting the whole dump:
                // the placeholder stores the kind, the object name and the exception message where
                // that object's definitions would have been. Exceptions of any other type are not
                // caught and end the whole call.
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TABLESPACE, tablespace.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractTable table : acquireTableMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, table.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TABLE, table.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractSequence sequence : acquireSequenceMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, sequence.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.SEQUENCE, sequence.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractView view : acquireViewMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, view.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.VIEW, view.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractMaterializedView mview : acquireMviewMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, mview.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.MVIEW, mview.getObjectName(), e.getMessage()));
            }
        }

        // Aliases and synonyms are separate passes over separate mappings, tagged ALIAS and
        // SYNONYM respectively, although both use the AbstractSynonym model.
        for (AbstractSynonym alias : acquireAliasMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, alias.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.ALIAS, alias.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractSynonym synonym : acquireSynonymMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, synonym.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.SYNONYM, synonym.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractType type : acquireTypeMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, type.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TYPE, type.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractTypeBody typeBody : acquireTypeBodyMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, typeBody.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TYPE_BODY, typeBody.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractPackage pkg : acquirePackageMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, pkg.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.PACKAGE, pkg.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractPackageBody packageBody : acquirePackageBodyMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, packageBody.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.PACKAGE_BODY, packageBody.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractTrigger trigger : acquireTriggerMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, trigger.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TRIGGER, trigger.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractProcedure procedure : acquireProcedureMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, procedure.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.PROCEDURE, procedure.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractFunction function : acquireFunctionMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, function.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.FUNCTION, function.getObjectName(), e.getMessage()));
            }
        }

        for (AbstractDatabaseLink dblink : acquireDbLinkMapping().values()) {
            try {
                CollectionUtils.addAllIgnoreNull(objectDefines, dblink.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.DBLINK, dblink.getObjectName(), e.getMessage()));
            }
        }

        // Without dependency sorting, the caller gets this same list instance in the walk order
        // above.
        return sortByDependencies(objectDefines);
    }

    @Override
    public String getQuotaCharacter() {
        return "";
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        // No drop statement exists for the database as a whole, so callers receive null rather
        // than a DropObjectDefine.
        return null;
    }

    /**
     * Reorders only when the global compute-dependencies setting is on, at least one dependency
     * exists and there are definitions to sort. Each early exit returns the very list it was
     * given, not a copy.
     */
    public List<ObjectDefine> sortByDependencies(List<ObjectDefine> objectDefines) {
        // 未指定输出引用对象依赖关系的，直接返回原对象
        if (!getGlobal().isComputeDependencies()) {
            return objectDefines;
        }

        Collection<? extends AbstractDependency> deps = acquireDependencies();
        if (CollectionUtils.isEmpty(deps) || CollectionUtils.isEmpty(objectDefines)) {
            return objectDefines;
        }

        // The graph is sized from the dependency count and gets one edge per dependency, from the
        // dependent object's key to the referenced object's key. For example, view V1 reading
        // table T1 adds [VIEW]V1 -> [TABLE]T1.
        ObjectRelationGraph graph = new ObjectRelationGraph(deps.size());
        for (AbstractDependency dep : deps) {
            // The two keys are compared by their text because StringBuilder does not override
            // equals, so comparing the builders themselves would only test identity.
            StringBuilder predecessor = dep.buildPredecessor();
            StringBuilder successor = dep.buildSuccessor();

            // 排除一些自引用的对象
            if (predecessor.toString().equals(successor.toString())) {
                continue;
            }
            graph.add(dep.buildPredecessor(), dep.buildSuccessor());
        }

        return graph.groupByDepthFirst(objectDefines);
    }

}
