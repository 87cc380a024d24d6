/*
 * Finds converter implementations by loading every class under a base package (by default this
 * mapper package) and keeping those that carry a Conversion annotation. Each match becomes a
 * ConversionDeclared pairing the class with the annotation's source and target database types,
 * which OrikaBeanMapper.Builder then filters.
 */
package com.veldevel.obtools.dbdiff.mapper;

import com.veldevel.obtools.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import lombok.NonNull;

/**
 * 转换器注解扫描器：扫描 {@link Conversion} 注解
 */
public class ConversionAnnotationScanner extends AbstractAnnotationScanner<Collection<ConversionDeclared>> {

    public static final String DEFAULT_PACKAGE = "com.veldevel.obtools.dbdiff.mapper";

    public ConversionAnnotationScanner() {
        this(DEFAULT_PACKAGE);
    }

    public ConversionAnnotationScanner(@NonNull String basePackage) {
        super(basePackage);
    }

    /**
     * 扫描带有 {@link Conversion} 注解的转换器类
     */
    @Override
    public Collection<ConversionDeclared> scanForAnnotation() throws Exception {
        Collection<ConversionDeclared> converters = new ArrayList<>();
        final Set<Class<?>> classes = super.loadClasses();
        if (CollectionUtils.isEmpty(classes)) {
            return converters;
        }

        for (Class<?> clazz : classes) {
            // 如果不存在对应的注解则忽略
            Conversion anno = clazz.getDeclaredAnnotation(Conversion.class);
            // getDeclaredAnnotation sees only annotations written on the class itself, so a
            // subclass of an annotated converter is skipped despite the Inherited marker.
            if (anno == null) {
                continue;
            }

            // 记录转换器声明
            converters.add(new ConversionDeclared(clazz, anno.sourceDbType(), anno.targetDbType()));
        }

        return converters;
    }
}
