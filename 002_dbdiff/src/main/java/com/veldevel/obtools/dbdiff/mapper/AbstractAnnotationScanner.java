package com.veldevel.obtools.dbdiff.mapper;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.ArrayUtils;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Base for scanners that find classes under basePackage. It collects class names from every
 * classpath root the default class loader reports for the package, whether a directory or a jar.
 */
@Slf4j
public abstract class AbstractAnnotationScanner<T> {

    /**
     * The name of the package to scan for annotations
     */
    private final String basePackage;

    /**
     * These markers are built with File.separator because they are matched against file system
     * paths, not URL or jar entry paths.
     */
    protected static final String CLASSES_DIR = File.separator + "classes" + File.separator;
    protected static final String TEST_CLASSES_DIR = File.separator + "test-classes" + File.separator;
    protected static final String CLASS_SUFFIX = ".class";
    protected static final String FILE_PROTOCOL = "file";
    public static final String FILE_URL_PREFIX = "file:";
    public static final String JAR_URL_SEPARATOR = "!/";

    public AbstractAnnotationScanner(String basePackage) {
        this.basePackage = basePackage;
    }

    public abstract T scanForAnnotation() throws Exception;

    /**
     * 加载基础包对应资源路径下的所有类，加载失败的类会被记录并跳过
     */
    protected Set<Class<?>> loadClasses() throws Exception {
        // 将点名的分割符号替换成斜杠
        final String packagePath = getBasePackage().replace(".", "/");
        log.debug("Search classes from the package \"{}\"", packagePath);

        ClassLoader defaultClassLoader = getDefaultClassLoader();
        // One package can live in several roots, such as classes, test-classes and jars. Names are
        // merged into a set, so a class found twice is loaded once.
        Enumeration<URL> urls = defaultClassLoader.getResources(packagePath);
        // 存储结果
        Set<String> classNames = new HashSet<>();

        // 遍历url定义的路径，可能是以file定义的，也可能是jar包
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if (url == null) {
                continue;
            }

            URLConnection conn = url.openConnection();
            // 如果是jar包
            if (conn instanceof JarURLConnection) {
                JarURLConnection jarCon = (JarURLConnection) conn;
                // 仅对 JNLP 连接启用缓存
                jarCon.setUseCaches(jarCon.getClass().getSimpleName().startsWith("JNLP"));
                JarFile jarFile = jarCon.getJarFile();
                try {
                    // 遍历文件条目，过滤出其中的类(.class)文件
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        // 忽略目录
                        if (entry.isDirectory()) {
                            continue;
                        }

                        String entryPath = entry.getName();
                        // 忽略非class文件
                        if (!entryPath.endsWith(CLASS_SUFFIX)) {
                            continue;
                        }
                        // 忽略基础包之外的条目
                        if (!packagePath.isEmpty() && !entryPath.startsWith(packagePath + "/")) {
                            continue;
                        }

                        // Jar entry names are already relative to the jar root, for example
                        // "com/a/B.class", which becomes "com.a.B".
                        List<String> clazzNames = getClassNames(entryPath);
                        log.debug("Entry Path: {}, Classes: [{}]", entryPath,
                                clazzNames.stream().collect(Collectors.joining("\n")));
                        classNames.addAll(clazzNames);
                    }
                } finally {
                    jarFile.close();
                }
            } else if (FILE_PROTOCOL.equals(url.getProtocol())) {
                // 如果是文件，在IDE中运行测试代码获得的就是普通文件
                List<String> clazzNames = getClassNames(new File(url.toURI()).getPath());
                classNames.addAll(clazzNames);
                log.debug("URL Path: {}, Classes: [{}]", url.getPath(),
                        clazzNames.stream().collect(Collectors.joining("\n")));
            }
        }

        // Loading runs in parallel and the result set has no order. A class that fails to load is
        // logged and dropped, so one bad class never aborts the scan.
        return classNames.parallelStream().map(e -> {
            try {
                final Class<?> clazz = defaultClassLoader.loadClass(e);
                return clazz;
            } catch (Throwable th) {
                log.error("Load class \"" + e + "\" failed. Error: " + th.getMessage());
                return null;
            }
        }).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    /**
     * Return the default ClassLoader to use: typically the thread context
     * ClassLoader, if available; the ClassLoader that loaded the
     * AbstractAnnotationScanner class will be used as fallback.
     * <p>
     * Call this method if you intend to use the thread context ClassLoader in a
     * scenario where you absolutely need a non-null ClassLoader reference: for
     * example, for class path resource loading (but not necessarily for
     * <code>Class.forName</code>, which accepts a <code>null</code> ClassLoader
     * reference as well).
     *
     * @return the default ClassLoader
     * @see Thread#getContextClassLoader()
     */
    public static ClassLoader getDefaultClassLoader() {
        ClassLoader cl = null;
        try {
            cl = Thread.currentThread().getContextClassLoader();
        } catch (Throwable e) {
            // Cannot access thread context ClassLoader - falling back to the
            // class loader of this class...
        }
        if (cl == null) {
            // No thread context class loader -> use class loader of this class.
            cl = AbstractAnnotationScanner.class.getClassLoader();
        }
        return cl;
    }

    /**
     * 递归获取所有class文件的名称
     *
     * @param path class文件路径或目录路径
     */
    protected List<String> getClassNames(@NonNull final String path) throws Exception {
        // 如果是class文件，直接转换成类名后返回
        if (path.endsWith(CLASS_SUFFIX)) {
            // A jar entry path such as "com/a/B$C.class" becomes "com.a.B$C", the binary name that
            // loadClass accepts.
            String filePath = path;
            int endIndex = filePath.length() - CLASS_SUFFIX.length();
            filePath = filePath.substring(0, endIndex).replace("/", ".");
            return Lists.newArrayList(filePath);
        }

        // 用来存储所有的类名称
        List<String> classNames = new ArrayList<>();
        // 如果是目录，获得所有的文件列表
        File[] files = new File(path).listFiles();

        // A path that lists no files yields an empty list.
        if (ArrayUtils.isEmpty(files)) {
            return classNames;
        }

        // 遍历
        for (File temp : files) {
            // 如果是目录，递归
            if (temp.isDirectory()) {
                classNames.addAll(getClassNames(temp.getPath()));
            } else {
                // 获得路径，如果是class文件，从基础包目录（或 classes、test-classes 目录之后）截取出类的全限定名
                String filePath = temp.getPath();
                // Other files, such as resources, are ignored.
                if (filePath.endsWith(CLASS_SUFFIX)) {
                    final int beginIndex;
                    final String packageDir = File.separator + getBasePackage().replace(".", File.separator)
                            + File.separator;
                    // The base package directory is matched first, for example
                    // ".../build/classes/java/main/com/a/B.class" gives "com.a.B". Otherwise test-classes
                    // is checked before classes so test classes get the same cut.
                    if (filePath.contains(packageDir)) {
                        beginIndex = filePath.indexOf(packageDir) + File.separator.length();
                    } else if (filePath.contains(TEST_CLASSES_DIR)) {
                        beginIndex = filePath.indexOf(TEST_CLASSES_DIR) + TEST_CLASSES_DIR.length();
                    } else {
                        beginIndex = filePath.indexOf(CLASSES_DIR) + CLASSES_DIR.length();
                    }
                    final int endIndex = filePath.lastIndexOf(CLASS_SUFFIX);
                    classNames.add(filePath.substring(beginIndex, endIndex).replace(File.separator, "."));
                }
            }
        }

        return classNames;
    }

    /**
     * Gets the name of the package to scan for annotations
     *
     * @return The name of the package to scan for classes with annotations
     */
    public String getBasePackage() {
        return basePackage;
    }
}
