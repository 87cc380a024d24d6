/*
 * Wraps an Orika MapperFacade that copies objects between model classes, set up through the nested
 * Builder. The builder collects converters, added directly or found by scanning for Conversion
 * annotations that match a source and target database type. On build it registers them in a fresh
 * factory, scans the base package for MapField mappings and registers one class map per
 * source-destination pair. Converters must be registered before build, because a built mapper
 * never sees later registrations.
 */
package com.veldevel.obtools.dbdiff.mapper;

import com.veldevel.obtools.common.utils.ClassUtils;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import ma.glasnost.orika.Converter;
import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.impl.DefaultMapperFactory;
import ma.glasnost.orika.metadata.ClassMapBuilder;
import ma.glasnost.orika.metadata.Type;

/**
 * 模型映射转换器，基于 orika。
 */
@Slf4j
public class OrikaBeanMapper {

    // 映射转换器
    private final MapperFacade mapperFacade;

    private OrikaBeanMapper(MapperFacade mapperFacade) {
        this.mapperFacade = mapperFacade;
    }

    /**
     * Returns a new instance of dst filled from src; the Iterable overload maps each element of
     * source in turn.
     */
    public <S, D> D map(S src, Class<D> dst) {
        return this.getMapperFacade().map(src, dst);
    }

    public <S, D> List<D> map(Iterable<S> source, Class<D> destinationClass) {
        return this.getMapperFacade().mapAsList(source, destinationClass);
    }

    public <SK, SV, DK, DV> Map<DK, DV> mapAsMap(Map<SK, SV> source,
            Type<? extends Map<SK, SV>> sourceType,
            Type<? extends Map<DK, DV>> destinationType) {
        return this.getMapperFacade().mapAsMap(source, sourceType, destinationType);
    }

    public MapperFacade getMapperFacade() {
        return mapperFacade;
    }

    public static class Builder {

        public static final String DEFAULT_PACKAGE = MapperAnnotationScanner.DEFAULT_PACKAGE;

        private String basePackage;

        private final List<Converter<Object, Object>> globalConverters = new ArrayList<>();

        public Builder() {
            this.basePackage = DEFAULT_PACKAGE;
        }

        @SuppressWarnings("unchecked")
        public <S, D> Builder registerConverter(Converter<S, D> converter) {
            // The unchecked cast changes only the static type, letting converters of any types
            // share one list.
            this.globalConverters.add((Converter<Object, Object>) converter);
            if (log.isInfoEnabled()) {
                log.info("Register {} ", ClassUtils.getAbbreviatedName(converter.getClass()));
            }
            return this;
        }

        /**
         * 注册与给定源、目标数据库类型匹配的内建转换器
         *
         * @param srcDbType 源数据库类型
         * @param dstDbType 目标数据库类型
         * @param ruleContext 传给转换器构造函数的规则上下文
         */
        @SuppressWarnings("unchecked")
        public void registerBuiltinConverter(DbType srcDbType, DbType dstDbType, RuleContext ruleContext) {
            try {
                // The converter scan always uses the default mapper package, whatever basePackage
                // this builder holds.
                final ConversionAnnotationScanner scanner = new ConversionAnnotationScanner();
                Collection<ConversionDeclared> declareds = scanner.scanForAnnotation();
                if (CollectionUtils.isEmpty(declareds)) {
                    log.error("@Conversion annotations are not declared on any converters");
                    return;
                }

                for (ConversionDeclared declared : declareds) {
                    final DbType sourceDbType = declared.getSourceDbType();
                    final DbType targetDbType = declared.getTargetDbType();
                    if (sourceDbType == null || targetDbType == null) {
                        log.error("Null field was found: {}", declared);
                        continue;
                    }

                    // A declaration matches when DbType.isRegardAsSameType accepts both the source
                    // and the target types; every match is registered, so one call can add several
                    // converters.
                    if (srcDbType.isRegardAsSameType(sourceDbType) && dstDbType.isRegardAsSameType(targetDbType)) {
                        final Class<?> clazz = declared.getClazz();
                        // Each matching class needs a public constructor taking one RuleContext; a
                        // missing constructor or a class that is not a Converter ends the call
                        // with the RuntimeException below.
                        final Object object = clazz.getConstructor(RuleContext.class).newInstance(ruleContext);
                        this.registerConverter((Converter<Object, Object>) object);
                    }
                }
            } catch (Throwable e) {
                // Converters matched before the failure stay in globalConverters.
                throw new RuntimeException("Register builtin converter failed", e);
            }
        }

        public Builder setBasePackage(String basePackage) {
            // Null or blank names are rejected, so the model scan in build always has a package.
            if (StringUtils.isBlank(basePackage)) {
                throw new IllegalArgumentException(
                        "The parameter of " + "basePackage" + " cannot be null");
            }

            this.basePackage = basePackage;
            return this;
        }

        public OrikaBeanMapper build() {
            try {
                final DefaultMapperFactory factory = new DefaultMapperFactory.Builder().build();

                // 注册全局转换器
                for (Converter<Object, Object> converter : this.globalConverters) {
                    factory.getConverterFactory().registerConverter(converter);
                }

                // 扫描模型字段上的 {@link MapField} 注解获取类映射
                final MapperAnnotationScanner scanner = new MapperAnnotationScanner(this.getBasePackage());
                Collection<CustomClassMap> customClassMaps = scanner.scanForAnnotation();
                // An empty scan only logs an error; the loop then registers nothing, and build
                // still returns a mapper that relies on Orika's default mappings.
                if (CollectionUtils.isEmpty(customClassMaps)) {
                    log.error("@Mapper annotations are not declared on any models");
                }

                // 构建类映射
                for (CustomClassMap map : customClassMaps) {
                    // Turning off mapNulls and mapNullsInReverse keeps a null source property from
                    // overwriting a destination value in both directions of this class map.
                    final ClassMapBuilder<?, ?> builder = factory
                            .classMap(map.getSrcClass(), map.getDstClass())
                            .mapNulls(false)
                            .mapNullsInReverse(false);

                    // 定制类字段映射
                    for (Map.Entry<String, String> entry : map.getFieldMap().entrySet()) {
                        // Each custom pair links a source field name to a destination field name;
                        // byDefault then adds the same-named properties not already mapped.
                        builder.field(entry.getKey(), entry.getValue());
                    }

                    // 对于其他相同字段名称，则默认映射
                    builder.byDefault().register();
                }

                return new OrikaBeanMapper(factory.getMapperFacade());
            } catch (Exception e) {
                throw new RuntimeException("Build OrikaBeanMapper failed", e);
            }
        }

        public String getBasePackage() {
            return basePackage;
        }
    }
}
