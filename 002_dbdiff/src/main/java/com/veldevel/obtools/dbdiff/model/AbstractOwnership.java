package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;

import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Abstract Ownership <br> 表示某个对象的所有者对象，一般为Schema，也可以被Ownership继承
 *
 */
public abstract class AbstractOwnership {
	public static final String EMPTY_STRING = "";
	public static final String BLANK_STRING = " ";
	public static final String BACK_QUOTE_ESCAPE = "`";
	public static final String DOUBLE_QUOTE_ESCAPE = "\"";
	public static final String SINGLE_QUOTE = "'";

	/**
	 * All name, dialect and global lookups go through this schema. It must be non-null, or those
	 * getters throw NullPointerException.
	 */
	private final AbstractSchema schema;
	private String objectName;

	public AbstractOwnership(AbstractSchema schema) {
		this.schema = schema;
	}

	/**
	 * global setting
	 */
	public Global getGlobal() {
		return this.schema.getGlobal();
	}

	/**
	 * @return dbType
	 */
	public DbType getDbType() {
		return this.schema.getDbType();
	}

	/**
	 * @return catalog name
	 */
	public String getCatalogName() {
		return this.schema.getCatalogName();
	}

	/**
	 * object ownership schema name
	 */
	public String getSchemaName() {
		return this.schema.getSchemaName();
	}

	/**
	 * 涉及定义语句的schemaName
	 */
	public String getDefinitionSchemaName() {
		return this.schema.getDefinitionSchemaName();
	}

	/**
	 * original dbType
	 */
	public DbType getOriginDbType() {
		return this.schema.getOriginDbType();
	}

	/**
	 * original schema name
	 */
	public String getOriginSchemaName() {
		return this.schema.getOriginSchemaName();
	}

	/**
	 * schemaName.ownership full name
	 */
	public String getSchemaObjectName() {
		// Gives "schema"."name" when schemas are enabled, and only the quoted name otherwise. Both
		// parts go through wrapAndEscape.
		StringBuilder sb = new StringBuilder();
		if (this.getGlobal().withSchema()) {
			sb.append(this.wrapAndEscape(this.getSchemaName())).append(".");
		}
		return sb.append(this.wrapAndEscape(this.getObjectName())).toString();
	}

	/**
	 * OriginSchemaName.Ownership Name
	 */
	public String getOriginSchemaObjectName() {
		StringBuilder sb = new StringBuilder();
		if (this.getGlobal().withSchema()) {
			sb.append(this.wrapAndEscape(this.getOriginSchemaName())).append(".");
		}
		return sb.append(this.wrapAndEscape(this.getObjectName())).toString();
	}

	/**
	 * schemaName.objectName without quoting
	 */
	public String getSimpleObjectName() {
		// Unquoted, unescaped form, used as the object's name in definition results.
		StringBuilder sb = new StringBuilder(64);
		if (this.getGlobal().withSchema()) {
			sb.append(this.getSchemaName()).append(".");
		}
		return sb.append(this.getObjectName()).toString();
	}

	/**
	 * OriginSimpleObjectName
	 */
	public String getOriginSimpleObjectName(){
		StringBuilder sb = new StringBuilder(64);
		if (this.getGlobal().withSchema()) {
			sb.append(this.getOriginSchemaName()).append(".");
		}
		return sb.append(this.getObjectName()).toString();
	}


	/**
	 * 涉及定义语句的ownershipName
	 */
	public String getDefinitionSchemaObjectName(){
		return this.getSchemaObjectName();
	}

	/**
	 * a safe manner determines whether a variable needs to be wrapped in an
	 * escape character.
	 *
	 * @param name variable name
	 * @return wrapped
	 */
	public String wrap(String name) {
		if (name == null) {
			throw new IllegalArgumentException("The name is null");
		}
		// Quotes only when quoting is enabled and the name is not already enclosed in the quote
		// character. A name like "T" with its quotes is returned unchanged rather than quoted
		// twice.
		if (this.getGlobal().withQuota() && !Pattern.matches(this.getRegPattern(), name)) {
			return this.getQuotaCharacter() + name + this.getQuotaCharacter();
		}
		return name;
	}

	/**
	 * 不带引号 时，指定名称大小写
	 *
	 * @param name     被wrap 的名字
	 * @param caseName 大小写名称: schemaCase、tableCase、columnCase
	 * @return wrapped name
	 */
	public String wrapAndCase(String name, String caseName) {
		// The case rule is applied before quoting, so the quoted name keeps the adjusted case.
		name = this.wrap(this.caseName(name, caseName));
		return name;
	}

	/**
	 * An unrecognised caseName leaves the name unchanged. A null name throws.
	 */
	public String caseName(String name, String caseName) {
		if (name == null) {
			throw new IllegalArgumentException("The name is null");
		}
		if ("schemaCase".equals(caseName)) {
			name = this.getGlobal().getSchemaCase().apply(name);
		}
		if ("tableCase".equals(caseName)) {
			name = this.getGlobal().getTableCase().apply(name);
		}
		if ("columnCase".equals(caseName)) {
			name = this.getGlobal().getColumnCase().apply(name);
		}
		return name;
	}

	/**
	 * a safe manner identifying and escaping escape characters in strings.
	 *
	 * @param name variable name
	 * @return wrapped
	 */
	public String wrapAndEscape(String name) {
		if (name == null) {
			throw new IllegalArgumentException("The name is null");
		}
		// Trims the name, then doubles any embedded quote character and always wraps it. With
		// quoting on, a"b becomes "a""b". Unlike wrap, an already quoted name is quoted again.
		name = name.trim();
		if (this.getGlobal().withQuota()) {
			name = name.replace(this.getQuotaCharacter(), this.getQuotaCharacter() + this.getQuotaCharacter());
			return this.getQuotaCharacter() + name + this.getQuotaCharacter();
		}
		return name;
	}

	/**
	 * 中转
	 * <p>
	 * 根据目标数据库记录原始元数据
	 *
	 * @param targetOwnership 目标的所有权对象
	 */
	public void reverseMetadata(AbstractOwnership targetOwnership) {
		// Nothing changes when the target or either schema is null.
		if (targetOwnership == null) {
			return;
		}
		AbstractSchema sourceSchema = this.getSchema();
		if (sourceSchema == null) {
			return;
		}
		AbstractSchema targetSchema = targetOwnership.getSchema();
		if (targetSchema == null) {
			return;
		}
		// The order matters. The source's database type must be copied into the target's origin
		// before the source type is overwritten with the target's.
		targetSchema.setOriginDbType(sourceSchema.getDbType());
		sourceSchema.setDbType(targetSchema.getDbType());
		sourceSchema.setSchemaName(targetSchema.getSchemaName());
	}

	/**
	 * replace the name following the first token matched by the predicate
	 * with the schema-qualified object name
	 *
	 * @param ch        sql text
	 * @param predicate matches the token preceding the name
	 * @return rewritten sql
	 */
	@Deprecated
	public String rewritePlSql(CharSequence ch, Predicate<String> predicate) {
		// Finds the first token the predicate accepts and replaces the token after it with this
		// object's schema-qualified name. If no such token exists, the sql is returned unchanged.
		// The result is trimmed.
		String name = null;

		String sql = String.valueOf(ch);

		StringTokenizer st = new StringTokenizer(sql);

		int index = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			index = sql.indexOf(token, index) + token.length();
			if (predicate.test(token) && st.hasMoreTokens()) {
				name = st.nextToken();
				index = sql.indexOf(name, index);
				break;
			}
		}

		st = null;

		if (name == null) {
			return sql;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(sql.substring(0, index));
		sb.append(this.getSchemaObjectName());
		sb.append(sql.substring(index + name.length()));
		return sb.toString().trim();
	}

	/**
	 * get quote character
	 */
	public String getQuotaCharacter() {
		// wrap, wrapAndEscape and getRegPattern all build on this character.
		return "\"";
	}

	/**
	 * enclose with brackets
	 */
	public StringBuilder enclose(Object part) {
		// enclose("a, b ") gives " (a, b)". The leading space is always added and the content is
		// trimmed.
		return new StringBuilder(" ")
				.append("(")
				.append(String.valueOf(part).trim())
				.append(")");
	}

	/**
	 * look up the key in the map, empty string when absent
	 */
	public String safetyMapping(final Map<String, String> map, final String key) {
		// A null map, a null key and a missing key all yield "".
		if (map != null && key != null) {
			String val = map.get(key);
			return val == null ? "" : val;
		}
		return "";
	}

	/**
	 * get regex Pattern
	 */
	public String getRegPattern() {
		String escapeStr = this.getQuotaCharacter();
		StringBuilder sb = new StringBuilder("^");
		sb.append(escapeStr)
				.append("[\\w+\\W+]+")
				.append(escapeStr);
		return sb.append("$").toString();
	}

	@Override
	public int hashCode() {
		// Equality and hashing use the owning schema and the object name.
		return Objects.hash(this.schema, this.objectName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AbstractOwnership)) {
			return false;
		}
		AbstractOwnership other = (AbstractOwnership) obj;
		return Objects.equals(this.schema, other.schema) && Objects.equals(this.objectName, other.objectName);
	}

	/**
	 * schema Getter
	 */
	public AbstractSchema getSchema() {
		return this.schema;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectName() {
		return this.objectName;
	}
}
