/*
 * Enumerates table kinds, each with a numeric id and a description, and maps an id back to its
 * constant. MAX_TABLE_TYPE is the catch-all for ids that match nothing. toString prints the id,
 * the constant name and the description.
 */
package com.alipay.oceanbase.obproxy.data;

/**
 * 表类型 enum
 *
 */
public enum ObTableTypeEnum {
  SYSTEM_TABLE(0, "system table, for example : __all_server"),
  SYSTEM_VIEW(1, "system view, for example: v@sql_audit"),
  VIRTUAL_TABLE(2, "virtual table, for example : __all_virtual_proxy_schema"),
  USER_TABLE(3, "user defined table by ddl"),
  USER_VIEW(4, "user defined view by ddl"),
  USER_INDEX(5, "user index table"),
  TMP_TABLE(6, "system temp table"),
  MATERIALIZED_VIEW(7, "materialized view"),
  /**
   * Has its own id 8 and is also returned by getEnumNameByIndex for any unmatched id.
   */
  MAX_TABLE_TYPE(8, "max table type, just for defence");

  private int id;
  private String desc;

  ObTableTypeEnum(int id, String desc) {
    this.id = id;
    this.desc = desc;
  }

  /**
   * Scans values() in order and compares current ids: 3 gives USER_TABLE, 8 matches MAX_TABLE_TYPE
   * directly, and 9 or -1 fall back to it.
   */
  public static ObTableTypeEnum getEnumNameByIndex(int index) {
    for (ObTableTypeEnum obTableTypeEnum : ObTableTypeEnum.values()) {
      if (obTableTypeEnum.id == index) {
        return obTableTypeEnum;
      }
    }
    return MAX_TABLE_TYPE;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The output starts with a space, e.g. " id = 3, name = USER_TABLE, desc = user defined table
    // by ddl".
    return sb.append(" id = ").append(id)
        .append(", name = ").append(this.name())
        .append(", desc = ").append(desc).toString();
  }

  public int getId() {
    return id;
  }

  /**
   * Changes the shared constant's id, which alters what getEnumNameByIndex matches across the JVM.
   */
  public void setId(int id) {
    this.id = id;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }
}
