/*
 * Converts one DDL statement written for the source dialect into definitions for the target
 * dialect. convert finds the model class for the object type in empty source and target database
 * models and checks that the source class can parse DDL and the target class can build
 * definitions. It then creates the source object on a fresh schema, loads it from the SQL,
 * switches that schema to the target type, copies the object into the target class with the Orika
 * mapper and collects what the copy builds. The mapper is built once in the constructor from the
 * source and target types and a RuleContext over both models. Unsupported grammar becomes an
 * UnsupportedObjectDefine result, ANTLR grammar errors pass through unchanged, and every other
 * failure is wrapped in ConvertFailException.
 */
package com.veldevel.obtools.dbdiff.converter;

import com.veldevel.obtools.dbdiff.accessor.factory.MetadataAccessorFactory;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;
import com.veldevel.obtools.dbdiff.exception.ConvertFailException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.OrikaBeanMapper;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractOwnership;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;
import com.veldevel.obtools.dbdiff.resolver.DdlMetaResolveAble;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class AntlrDDLConverter implements DDLConverter {

    private final OrikaBeanMapper beanMapper;
    private final AbstractDatabase srcDatabase;
    private final AbstractDatabase dstDatabase;
    private final DbType srcDbType;
    private final DbType dstDbType;

    /**
     * The databases and types are assigned before buildBeanMapper runs, because it reads them
     * through getSrcDbType, getDstDbType and loadRuleContext; building the mapper earlier would
     * register converters against null values.
     */
    public AntlrDDLConverter(Configure source, Configure target) {
        this.srcDatabase = MetadataAccessorFactory.emptyDatabase(source);
        this.dstDatabase = MetadataAccessorFactory.emptyDatabase(target);
        this.srcDbType = source.getDbType();
        this.dstDbType = target.getDbType();
        this.beanMapper = buildBeanMapper();
    }

    @Override
    public List<ObjectDefine> convert(String sql, ObjectType objectType) throws ConvertFailException,
            AntlrGrammarException {
        List<ObjectDefine> defines = new ArrayList<>();
        // Declared outside the try so the UnsupportedGrammarException handler can read the parsed
        // object's name.
        Object sourceObject = null;
        try {
            Class<? extends IDefiner> sourceClazz = srcDatabase.resolveObjectClass(objectType);
            Class<? extends IDefiner> targetClazz = dstDatabase.resolveObjectClass(objectType);
            // Source and target are checked differently: the source must implement
            // DdlMetaResolveAble so it can parse, and the target must implement IDefiner so it can
            // build definitions.
            checkSupported(sourceClazz, true);
            checkSupported(targetClazz, false);
            // A new schema instance is made on each call, so the setDbType below changes only this
            // copy and never the schema held by srcDatabase.
            AbstractSchema schema = sourceSchema();
            sourceObject = reflectObjectInstance(sourceClazz, schema);
            ((DdlMetaResolveAble) sourceObject).loadMetaFromDDL(sql);
            // Set after parsing and before mapping, so parsing runs under the source type and
            // everything after it sees the target type on this schema.
            schema.setDbType(dstDbType);
            Object copiedObject = beanMapper.map(sourceObject, targetClazz);
            defines.addAll(((IDefiner) copiedObject).beforeBuildDefinition().buildDefinition());
        } catch (UnsupportedGrammarException ue) {
            defines.add(new UnsupportedObjectDefine(
                            ue.getCode(), objectType, ((AbstractOwnership) sourceObject).getObjectName(),
                            ue.getMessage(), sql));
        } catch (AntlrGrammarException ae) {
            // Rethrown unchanged so the generic handler below does not wrap it.
            throw ae;
        } catch (Exception e) {
            // Reflection, mapping and build failures all end up here, with the cause kept for the
            // caller.
            throw new ConvertFailException("Failed to convert sql because [" + e.getMessage() + "]", e);
        }
        return defines;
    }

    /**
     * Uses the runtime class of srcDatabase's schema; getConstructor finds only public
     * constructors, so that class must declare a public (Global, DbType, String) constructor.
     */
    private AbstractSchema sourceSchema()
            throws NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
        @SuppressWarnings("unchecked") Class<? extends AbstractSchema> schemaClazz =
                (Class<? extends AbstractSchema>) srcDatabase.getSchema().getClass();
        Constructor<? extends AbstractSchema> schemaClazzConstructor =
                schemaClazz.getConstructor(Global.class, DbType.class, String.class);
        return schemaClazzConstructor.newInstance(srcDatabase.getGlobal(), srcDbType, srcDatabase.getSchemaName());
    }

    /**
     * getConstructor matches parameter types exactly, so the object class needs a public
     * constructor taking precisely the schema's runtime class; a constructor declared with a
     * supertype is not found and results in IllegalArgumentException.
     */
    private Object reflectObjectInstance(Class<? extends IDefiner> objectClazz, AbstractSchema schema) {
        try {
            Constructor<? extends IDefiner> constructor = objectClazz.getConstructor(schema.getClass());
            IDefiner definer = constructor.newInstance(schema);
            return definer;
        } catch (NoSuchMethodException nsme) {
            throw new IllegalArgumentException(String.format(
                    "Can't generated instance for %s, class type must contain the constructor of the actual schema type",
                    objectClazz
            ));
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With isFrom false, a class that is not an IDefiner is rejected; with isFrom true, a class
     * that is not DdlMetaResolveAble is rejected. The assert runs only when assertions are
     * enabled.
     */
    private void checkSupported(Class<?> clazz, boolean isFrom) {
        if (!IDefiner.class.isAssignableFrom(clazz) && !isFrom) {
            throw new UnsupportedOperationException(
                    String.format("Class %s don't support build definitions", clazz));
        }
        assert AbstractOwnership.class.isAssignableFrom(clazz);
        if (!DdlMetaResolveAble.class.isAssignableFrom(clazz) && isFrom) {
            throw new UnsupportedOperationException(
                    String.format("Class %s don't support resolve meta data from DDL", clazz));
        }
    }

    /**
     * Registers the built-in converters for this source and target pair, so one mapper serves
     * every convert call on this instance.
     */
    private OrikaBeanMapper buildBeanMapper() {
        RuleContext ruleContext = loadRuleContext();
        OrikaBeanMapper.Builder builder = new OrikaBeanMapper.Builder();
        builder.registerBuiltinConverter(getSrcDbType(), getDstDbType(), ruleContext);
        return builder.build();
    }

    private RuleContext loadRuleContext() {
        return new RuleContext(srcDatabase, dstDatabase);
    }

    public DbType getSrcDbType() {
        return srcDbType;
    }

    public DbType getDstDbType() {
        return dstDbType;
    }

}
