/*
 * Turns a MySQL 5.6 table model into one CREATE TABLE IF NOT EXISTS definition, and fills that
 * model from DDL through a resolver. Columns, checks, unique keys, foreign keys and indexes sit in
 * insertion-ordered maps that callers fill through the getters. buildDefinition writes them in a
 * fixed order: columns, primary key, checks, unique keys, an inline key for the auto-increment
 * column, foreign keys, then table options and partitioning. Other indexes are not inlined; they
 * are returned as sub-definitions. Building has side effects: it records the auto-increment column
 * and blanks column collations and charsets that repeat the table's.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTable;
import com.veldevel.obtools.dbdiff.resolver.DdlMetaResolver;
import com.veldevel.obtools.dbdiff.resolver.mysql.MysqlTableMetaResolver;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Mysql表对象
 */
public class MySql56Table extends AbstractMySqlTable {

    /**
     * These five maps keep insertion order, so the generated DDL lists columns and constraints in
     * the order they were added.
     */
    private final Map<String, MySql56Column> columnMapping = new LinkedHashMap<>();

    private final Map<String, MySql56Index> indexMapping = new LinkedHashMap<>();

    private final Map<String, MySql80Check> checkMapping = new LinkedHashMap<>();

    private final Map<String, MySql56UniqueKey> uniqueMapping = new LinkedHashMap<>();

    private final Map<String, MySql56ForeignKey> foreignMapping = new LinkedHashMap<>();

    private MySql56PrimaryKey primaryKey;

    private MySql56TablePartition tablePartition;

    /**
     * Set while buildDefinition scans the columns, where the last auto_increment column wins;
     * nothing here clears it, so it persists across calls.
     */
    private MySql56Column autoIncrementColumn;

    public MySql56Table(MySql56Schema schema) {
        super(schema);
    }


    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {

        final StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(getDefinitionSchemaObjectName()).append(" (");
        final Collection<MySql56Column> columns = this.getColumnMapping().values();
        Iterator<MySql56Column> iter = columns.iterator();
        while (iter.hasNext()) {
            final MySql56Column column = iter.next();
            // Must run before the key and index checks below, which all compare against the
            // auto-increment column recorded here.
            fillAutoIncrement(column);

            // 校验COLLATE
            String tableCollation = getTableCollation();
            // The column object itself is modified, so the dropped collation stays dropped for
            // later builds and for any other reader of that column.
            if (tableCollation != null && tableCollation.equals(column.getCollationName())) {
                // 相同排序规则的不用定义，这样定义无法匹配多种数据库，如： ... COLLATE `utf8mb4_0900_ai_ci` COMMENT "", ...
                column.setCollationName(null);
            }

            // 校验字符集
            String tableCharacterSetName = getCharacterSetName();
            // Same treatment for the character set: with a utf8mb4 table, a utf8mb4 column has its
            // charset cleared before buildGrammar, while a latin1 column keeps its own.
            if (tableCharacterSetName != null && tableCharacterSetName.equals(column.getCharacterSetName())) {
                column.setCharacterSetName(null);
            }

            sb.append("\n\t").append(column.buildGrammar());
            // Commas go only between columns; every later clause brings its own leading comma.
            if (iter.hasNext()) {
                sb.append(",");
            }
        }

        // 主键索引
        boolean isInnerKeyExisted = false;
        MySql56PrimaryKey primaryKey = getPrimaryKey();
        if (primaryKey != null) {
            // A primary key made of just the auto-increment column already gives that column the
            // key MySQL requires, so no extra inline KEY is needed.
            if (checkInExistedConstraint(primaryKey)) {
                isInnerKeyExisted = true;
            }
            sb.append(",\n\t").append(primaryKey.buildGrammar());
        }

        // Check约束
        if (MapUtils.isNotEmpty(getCheckMapping())) {
            for (MySql80Check check : getCheckMapping().values()) {
                sb.append(",\n\t").append(check.buildGrammar());
            }
        }

        // 唯一索引
        if (MapUtils.isNotEmpty(getUniqueMapping())) {
            for (MySql56UniqueKey unique : getUniqueMapping().values()) {
                // A unique key on the auto-increment column alone counts the same way.
                if (checkInExistedConstraint(unique)) {
                    isInnerKeyExisted = true;
                }
                sb.append(",\n\t").append(unique.buildGrammar());
            }
        }

        // 普通索引
        String innerKeyName = null;
        LinkedList<ObjectDefine> subDefines = new LinkedList<>();
        if (MapUtils.isNotEmpty(getIndexMapping())) {
            // An index whose only column is the auto-increment column stays inside CREATE TABLE,
            // where that column needs a key; the last such index's name is remembered. Every other
            // index becomes a separate sub-definition built by the index itself.
            for (MySql56Index index : getIndexMapping().values()) {
                final List<KeyColumn> indexColumns = index.getIndexColumns();
                // 确认是否有自增列
                if (getAutoIncrementColumn() != null
                    && (indexColumns.size() == 1 && indexColumns.get(0).getColumnName()
                        .equals(getAutoIncrementColumn().getColumnName()))) {
                    innerKeyName = index.getIndexName();
                } else {
                    subDefines.addAll(index.buildDefinition());
                }
            }
        }

        // Example: id is auto_increment, index idx_id is on id only, and no primary or unique key
        // is on id alone, so a KEY clause named idx_id on id is appended. If the primary key is
        // (id), the flag is set and idx_id is emitted nowhere, neither inline nor as a
        // sub-definition.
        if (!isInnerKeyExisted
            && getAutoIncrementColumn() != null && StringUtils.isNotBlank(innerKeyName)) {
            sb.append(",\n\t").append("KEY ").append(wrap(innerKeyName)).append(" (")
                .append(wrap(getAutoIncrementColumn().getColumnName())).append(")");
        }

        if (MapUtils.isNotEmpty(getForeignMapping())) {
            for (MySql56ForeignKey foreign : getForeignMapping().values()) {
                sb.append(",\n\t").append(foreign.buildGrammar());
            }
        }


        // 后缀
        sb.append("\n").append(")");
        // The closing parenthesis comes first; table options and partitioning follow the column
        // list.
        sb.append(appendTableOptions());


        final MySql56TablePartition tablePartition = getTablePartition();
        if (tablePartition != null) {
            sb.append(tablePartition.buildGrammar());
        }

        // The returned list holds exactly one definition; non-inlined indexes travel as its
        // sub-definitions, and change infos found for this table name are attached.
        ObjectDefine objectDefine = new CreateObjectDefine(ObjectType.TABLE, getSimpleObjectName(),
            terminate(sb), subDefines);
        objectDefine.getChangeInfos().addAll(ChangeUtils.findByKey(ObjectType.TABLE, getSimpleObjectName()));
        return Lists.newArrayList(objectDefine);
    }

    /**
     * The column's extra attribute is matched case-insensitively, so AUTO_INCREMENT and
     * auto_increment both count; a null column is ignored.
     */
    private void fillAutoIncrement(MySql56Column column) {
        if (column != null &&
            "auto_increment".equalsIgnoreCase(column.getExtra())) {
            setAutoIncrementColumn(column);
        }
    }

    /**
     * 检查约束是否合适 ( 对于自增序列列的重复定义做一次“简化”，该列是否只声明了一次主键，只声明一次不是视为重复定义 )
     * @param constraint 约束对象
     * @return 是否存在重复定义
     */
    private boolean checkInExistedConstraint(AbstractMySqlConstraint constraint) {
        // Example: with auto-increment column id, constraint columns [id] give true, while [id,
        // tenant_id] or [tenant_id] give false. With no auto-increment column the result is always
        // false. Names are compared case-sensitively.
        final MySql56Column autoIncrColumn = getAutoIncrementColumn();
        final List<KeyColumn> columns = constraint.getConstraintColumns();
        return autoIncrColumn != null &&
            (columns.size() == 1 && columns.get(0).getColumnName().equals(autoIncrColumn.getColumnName()));
    }

    @Override
    protected StringBuilder appendTableOptions() throws UnsupportedGrammarException {
        // TODO 需要对不必要options做清洗
        return super.appendTableOptions();
    }


    @Override
    public List<ObjectDefine> compareTo(AbstractTable other) {
        if (!(other instanceof MySql56Table)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    @Override
    public void loadMetaFromDDL(String sql) throws AntlrGrammarException {
        // The resolver is built around this table and then given the DDL; the method returns
        // nothing, so parsed metadata reaches the model only through that resolver.
        final DdlMetaResolver resolver = new MysqlTableMetaResolver(this);
        resolver.resolveMetaData(sql);
    }

    // getter and setter

    public Map<String, MySql56Column> getColumnMapping() {
        // The live map is returned, so loaders add entries through it directly.
        return columnMapping;
    }

    public Map<String, MySql56Index> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, MySql80Check> getCheckMapping() {
        return checkMapping;
    }

    public Map<String, MySql56UniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }

    public Map<String, MySql56ForeignKey> getForeignMapping() {
        return foreignMapping;
    }

    public MySql56PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(MySql56PrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public MySql56TablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(MySql56TablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }

    public MySql56Column getAutoIncrementColumn() {
        return autoIncrementColumn;
    }

    public void setAutoIncrementColumn(MySql56Column autoIncrementColumn) {
        this.autoIncrementColumn = autoIncrementColumn;
    }

}
