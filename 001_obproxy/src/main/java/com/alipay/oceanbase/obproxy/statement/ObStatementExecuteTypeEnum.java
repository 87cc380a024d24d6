/*
 * Lists the kinds of statement execution. It separates JDBC-style API calls, such as commit,
 * rollback, autocommit and read-only handling, from normal SQL and from the version and time-zone
 * queries. Each constant carries a name string and a readable description, and the two are exposed
 * only through toString.
 */
package com.alipay.oceanbase.obproxy.statement;

public enum ObStatementExecuteTypeEnum {

  // get connection meta data
  GET_DB_META_DATA_EXECUTE_TYPE("GET_DB_META_DATA_EXECUTE_TYPE", "get database meta data by call api"),
  // set catalog
  SET_CATALOG_EXECUTE_TYPE("SET_CATALOG_EXECUTE_TYPE", "set database by call api"),
  // is read only
  IS_READ_ONLY_EXECUTE_TYPE("IS_READ_ONLY_EXECUTE_TYPE", "judge if the connection is read only by call api"),
  // get autocommit
  GET_AUTO_COMMIT_EXECUTE_TYPE("GET_AUTO_COMMIT_EXECUTE_TYPE", "get the autocommit value by call api"),
  // get warning
  GET_WARNINGS_EXECUTE_TYPE("GET_WARNING_EXECUTE_TYPE", "get warnings by call api"),
  // set read only
  SET_READONLY_EXECUTE_TYPE("SET_READONLY_EXECUTE_TYPE", "set readonly by call api"),
  // set autocommit
  SET_AUTO_COMMIT_EXECUTE_TYPE("SET_AUTO_COMMIT_EXECUTE_TYPE", "set autocommit value by call api"),
  // commit
  COMMIT_EXECUTE_TYPE("COMMIT_EXECUTE_TYPE", "commit by call api"),
  // rollback
  ROLLBACK_EXECUTE_TYPE("ROLLBACK_EXECUTE_TYPE", "rollback by call api"),
  // clear warning
  CLEAR_WARNINGS_EXECUTE_TYPE("CLEAR_WARNINGS_EXECUTE_TYPE", "clear warnings by call api"),


  // normal sql
  NORMAL_EXECUTE_TYPE("NORMAL_EXECUTE_TYPE", "normal sql execute type"),


  // get version
  GET_OB_SERVER_VERSION("GET_OB_SERVER_VERSION", "get version of observer"),

  // get timezone
  GET_SESSION_TIMEZONE("GET_SESSION_TIMEZONE", "get session time zone");

  /**
   * Both strings are stored as passed. The name string need not match the constant's own name():
   * GET_WARNINGS_EXECUTE_TYPE, for instance, carries GET_WARNING_EXECUTE_TYPE, so code needing the
   * constant should use name().
   */
  private String name = "";
  private String desc = "";

  ObStatementExecuteTypeEnum(String name, String desc) {
    this.name = name;
    this.desc = desc;
  }

  /**
   * Produces, for example, "ObStatementExecuteTypeEnum, name=COMMIT_EXECUTE_TYPE, desc=commit by
   * call api".
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("ObStatementExecuteTypeEnum, name=").append(name);
    sb.append(", desc=").append(desc);

    return sb.toString();
  }
}
