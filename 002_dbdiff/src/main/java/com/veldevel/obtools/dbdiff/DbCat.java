/*
 * Entry points that turn connection configurations into lists of ObjectDefine results. dump builds
 * one database and returns its definitions. compare and convert build a source and a destination
 * database with one DefaultDatabaseBuilderImpl and pass both to a DatabaseComparatorImpl. The
 * deprecated run, callback and async variants all end in run(srcCfg, dstCfg), which does the same
 * work as compare. No state is kept between calls, and every call creates its own builder.
 */
package com.veldevel.obtools.dbdiff;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.builder.DatabaseBuilder;
import com.veldevel.obtools.dbdiff.builder.DefaultDatabaseBuilderImpl;
import com.veldevel.obtools.dbdiff.comparator.DatabaseComparator;
import com.veldevel.obtools.dbdiff.comparator.DatabaseComparatorImpl;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class DbCat {

    /**
     * An UnsupportedGrammarException from build or from buildDefinition does not escape this
     * method, but any other exception reaches the caller.
     */
    public List<ObjectDefine> dump(Configure configure) {
        List<ObjectDefine> objectDefineList;
        try {
            objectDefineList = new DefaultDatabaseBuilderImpl().build(configure).buildDefinition();
        } catch (UnsupportedGrammarException e) {
            // The fallback list holds exactly one entry: an UnsupportedObjectDefine of type
            // DATABASE carrying the configured schema name and the exception message.
            objectDefineList = Lists.newArrayList(new ObjectDefine[]{new UnsupportedObjectDefine(ObjectType.DATABASE,
                    configure.getSchemaName(), e.getMessage())});
        }
        return objectDefineList;
    }

    @Deprecated
    public List<ObjectDefine> run(Configure srcCfg, Configure dstCfg) {
        DatabaseBuilder builder = new DefaultDatabaseBuilderImpl();
        // Java evaluates constructor arguments left to right, so the source is built before the
        // destination, and a failure in either build stops before any comparison starts.
        DatabaseComparator comparator = new DatabaseComparatorImpl(builder.build(srcCfg), builder.build(dstCfg));
        return comparator.compare();
    }

    public List<ObjectDefine> convert(Configure srcCfg, Configure dstCfg) {
        DatabaseBuilder builder = new DefaultDatabaseBuilderImpl();
        DatabaseComparator comparator = new DatabaseComparatorImpl(builder.build(srcCfg), builder.build(dstCfg));
        return comparator.convert();
    }

    public List<ObjectDefine> compare(Configure srcCfg, Configure dstCfg) {
        DatabaseBuilder builder = new DefaultDatabaseBuilderImpl();
        DatabaseComparator comparator = new DatabaseComparatorImpl(builder.build(srcCfg), builder.build(dstCfg));
        return comparator.compare();
    }

    @Deprecated
    public void run(Configure srcCfg, Configure dstCfg, Callback callback) {
        // Checked up front so that a null callback fails before any database is built.
        if (callback == null) {
            throw new IllegalArgumentException("Callback is null");
        }
        callback.invoke(this.run(srcCfg, dstCfg));
    }

    @Deprecated
    public CompletableFuture<Collection<ObjectDefine>> runAsync(final Configure srcCfg, final Configure dstCfg) {
        // supplyAsync without an executor runs the work on the common ForkJoinPool, and exceptions
        // from run surface through the returned future.
        return CompletableFuture.supplyAsync(new Supplier<Collection<ObjectDefine>>() {
            @Override
            public Collection<ObjectDefine> get() {
                return DbCat.this.run(srcCfg, dstCfg);
            }
        });
    }

    @Deprecated
    public interface Callback {
        public void invoke(Collection<ObjectDefine> objectDefineList);
    }
}
