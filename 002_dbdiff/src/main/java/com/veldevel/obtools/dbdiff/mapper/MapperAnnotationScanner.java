/*
 * Builds custom field mappings from MapField annotations on model classes, by default those in the
 * model package. Every declared field of every loaded class is checked, and its annotations are
 * grouped by source-target class pair into one CustomClassMap each, so all fields of a class aimed
 * at the same target end up together.
 */
package com.veldevel.obtools.dbdiff.mapper;

import com.veldevel.obtools.common.utils.MapUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * 类映射注解扫描器：扫描 {@link MapField} 注解
 */
@Slf4j
public class MapperAnnotationScanner extends AbstractAnnotationScanner<Collection<CustomClassMap>> {

    public static final String DEFAULT_PACKAGE = "com.veldevel.obtools.dbdiff.model";

    public MapperAnnotationScanner() {
        this(DEFAULT_PACKAGE);
    }

    public MapperAnnotationScanner(@NonNull String basePackage) {
        super(basePackage);
    }

    @Override
    public Collection<CustomClassMap> scanForAnnotation() throws Exception {
        final Set<Class<?>> classes = super.loadClasses();
        // 源类字段映射定制器定义集合。<br>
        // Key：源类名称和目标类名称组合，以减号 "-" 在中间连接。<br>
        // Value：定制类字段映射，由 {@link CustomClassMap} 封装起来。<br>
        Map<String, CustomClassMap> duplicated = new HashMap<>(classes.size());

        for (Class<?> srcClass : classes) {
            // Only fields declared on each class are read, so a superclass field counts only when
            // the superclass itself is loaded and is then recorded as its own source class.
            for (Field field : srcClass.getDeclaredFields())
                for (MapField anno : field.getAnnotationsByType(MapField.class)) {
                    // 目标模型类
                    Class<?> dstClass = anno.targetClass();
                    String key = srcClass.getName() + "-" + dstClass.getName();
                    // 获取定制类字段映射，如果不存在则创建一个新的
                    CustomClassMap classMap = duplicated.getOrDefault(key, new CustomClassMap());

                    classMap.setSrcClass(srcClass);
                    classMap.setDstClass(dstClass);
                    classMap.putField(field.getName(), anno.targetField());
                    // On a key's first use getOrDefault hands back a fresh, unstored map and
                    // putIfAbsent stores it; later annotations with the same key mutate that
                    // stored instance in place.
                    duplicated.putIfAbsent(key, classMap);
                }
        }

        if (log.isDebugEnabled()) {
            this.printClassMapDescriptors(duplicated);
        }

        // This is the values view of the HashMap, so the order of the class maps is not fixed.
        return duplicated.values();
    }

    protected void printClassMapDescriptors(Map<String, CustomClassMap> duplicMap) {
        if (MapUtils.isEmpty(duplicMap)) {
            return;
        }

        // 输出可读的映射描述
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, CustomClassMap> en : duplicMap.entrySet()) {
            // Java class names contain no hyphen, so the split yields exactly the source name and
            // the destination name.
            final String[] key = en.getKey().split("-");

            sb.append("\n\nClass Map: ");
            sb.append(key[0]).append(" <-> ").append(key[1]);
            sb.append("\n\n\tField Map: ");

            for (Map.Entry<String, String> entry : en.getValue().getFieldMap().entrySet()) {
                sb.append("\n\t\t");
                sb.append(entry.getKey());
                sb.append(" <-> ");
                sb.append(entry.getValue());
            }
        }

        if (log.isDebugEnabled()) {
            log.info(sb.toString());
        }
    }
}
