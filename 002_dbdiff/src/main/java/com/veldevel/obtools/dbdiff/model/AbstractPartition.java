/*
 * Shared lookup tables for partition models. partTypeMapping normalises catalog partition-type
 * codes to canonical keywords. The two template maps then give String.format patterns for
 * partition and subpartition clauses. Each instance owns its own maps, and the getters return them
 * live, without copying.
 */
package com.veldevel.obtools.dbdiff.model;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPartition extends AbstractOwnership {
	/**
	 * Short codes and underscore spellings collapse to base keywords, for example "H" to "HASH"
	 * and "LIST_COLUMNS" to "LIST". The spaced forms, such as "LIST COLUMNS", keep their full
	 * text.
	 */
	private final Map<String, String> partTypeMapping = new HashMap<String, String>() {
		private static final long serialVersionUID = -871146055784012468L;

		{
			put("KEY", "KEY");
			put("LINEAR KEY", "LINEAR KEY");
			put("LINEAR HASH", "LINEAR HASH");
			put("LIST COLUMNS", "LIST COLUMNS");
			put("RANGE COLUMNS", "RANGE COLUMNS");
			put("H", "HASH");
			put("R", "RANGE");
			put("HASH", "HASH");
			put("LIST", "LIST");
			put("RANGE", "RANGE");
			put("SYSTEM", "SYSTEM");
			put("REFERENCE", "REFERENCE");

			put("LIST_COLU", "LIST");
			put("RANGE_COL", "RANGE");
			put("LIST_COLUMNS", "LIST");
			put("RANGE_COLUMNS", "RANGE");
		}
	};

	/**
	 * The first %s is the partition name and the second is its bound values. For example, "RANGE"
	 * with "p1" and "100" gives PARTITION p1 VALUES LESS THAN (100). A type with no key here, such
	 * as "LINEAR HASH", gives null from get, so callers must handle that case.
	 */
	private final Map<String, String> tablePartTemplateMapping = new HashMap<String, String>() {
		private static final long serialVersionUID = 1908446648229270921L;

		{
			put("HASH", "PARTITION %s");
			put("SYSTEM", "PARTITION %s");
			put("REFERENCE", "PARTITION %s");
			put("LIST", "PARTITION %s VALUES (%s)");
			put("RANGE", "PARTITION %s VALUES LESS THAN (%s)");
			put("KEY", "PARTITION %s");
			put("LIST COLUMNS", "PARTITION %s VALUES IN (%s)");
			put("RANGE COLUMNS", "PARTITION %s VALUES LESS THAN (%s)");
			put("LIST_COLU", "PARTITION %s VALUES (%s)");
			put("RANGE_COL", "PARTITION %s VALUES LESS THAN (%s)");
			put("RANGE_COLUMNS", "PARTITION %s VALUES LESS THAN (%s)");
		}
	};
	/**
	 * Same layout as the partition templates but with the SUBPARTITION keyword. Hash- and
	 * key-style entries take only a name. For "LIST_COLU", this map yields VALUES IN, while the
	 * table map yields VALUES.
	 */
	private final Map<String, String> tableSubPartTemplateMapping = new HashMap<String, String>() {
		private static final long serialVersionUID = -1440745701003387351L;

		{
			put("KEY", "SUBPARTITION %s");
			put("HASH", "SUBPARTITION %s");
			put("LINEAR KEY", "SUBPARTITION %s");
			put("LINEAR HASH", "SUBPARTITION %s");

			put("HASH", "SUBPARTITION %s");
			put("LIST", "SUBPARTITION %s VALUES (%s)");
			put("RANGE", "SUBPARTITION %s VALUES LESS THAN (%s)");
			put("LIST_COLU", "SUBPARTITION %s VALUES IN (%s)");
			put("LIST COLUMNS", "SUBPARTITION %s VALUES IN (%s)");
			put("RANGE_COL", "SUBPARTITION %s VALUES LESS THAN (%s)");
			put("RANGE COLUMNS", "SUBPARTITION %s VALUES LESS THAN (%s)");
			put("RANGE_COLUMNS", "SUBPARTITION %s VALUES LESS THAN (%s)");
		}
	};

	/**
	 * abstract partition constructor
	 *
	 * @param schema owning schema
	 */
	public AbstractPartition(AbstractSchema schema) {
		super(schema);
	}

	/**
	 * partition type Getter
	 */
	public Map<String, String> getPartTypeMapping() {
		return this.partTypeMapping;
	}

	/**
	 * table partition template Getter
	 */
	public Map<String, String> getTablePartTemplateMapping() {
		return this.tablePartTemplateMapping;
	}

	/**
	 * table subpartition template name Getter
	 */
	public Map<String, String> getTableSubPartTemplateMapping() {
		return this.tableSubPartTemplateMapping;
	}
}
