/*
 * Enumerates the statistic kinds that the proxy counts or times. The comments group them into
 * request types, connection retries, scheduled tasks, partition-location lookups, congestion, IDC
 * and region routing, the lifecycle of connections, datasources and cluster resources, and error
 * logs. Each constant pairs a lowercase string label with a TimeUnit, which callers read through
 * getName and getUnit. Every listed constant uses the one-argument constructor, so every unit is
 * the microsecond default.
 */
package com.alipay.oceanbase.obproxy.stat;

import java.util.concurrent.TimeUnit;

public enum PerfStateName {

  // statement state type
  PARSED_REQUEST("parsed_request"),
  SELECT_REQUESTS("select_requests"),
  INSERT_REQUESTS("insert_requests"),
  UPDATE_REQUESTS("update_requests"),
  DELETE_REQUESTS("delete_requests"),
  REPLACE_REQUESTS("replace_requests"),
  SET_REQUESTS("set_requests"),
  USE_DB_REQUESTS("use_db_requests"),
  EXPLAIN_REQUESTS("explain_requests"),
  SHOW_REQUESTS("show_requests"),
  HELP_REQUESTS("help_requests"),
  START_TRANS_REQUESTS("start_trans_requests"),
  OTHER_REQUESTS("other_requests"),
  UNPARSED_REQUEST("unparsed_request"),
  API_REQUEST("api_request"),
  NO_TABLE_CALCULATED_REQUEST("no_table_calculated_request"),
  FAILED_REQUESTS("failed_requests"),
  REMOTE_EXECUTE_REQUESTS("remote_execute_requests"),
  DELETE_TABLE_ENTRY_BY_SCHEMA_CHANGED("delete_table_entry_by_schema_changed"),

  // server connect retry times
  SERVER_CONNECT_RETRIES("server_connect_retries"),

  // tenant total transaction count
  TOTAL_TRANSACTION_COUNTS("total_transaction_count"),
  
  // generate mysql connection from mock ping count
  GENERATE_CONN_BY_MOCK_PING_COUNTS("generate_conn_by_mock_ping_counts"),

  // scheduled tasks
  DUMP_DS_STATUS_TASK("dump_ds_status_task"),
  DUMP_STATE_TASK("dump_state_task"),
  FETCH_RSLIST_TASK("fetch_rslist_task"),
  REFRESH_SERVER_STATE_TASK("refresh_server_state_task"),
  CHECK_CONFIG_TASK("check_config_task"),
  CLEAN_CLUSTER_RESOURCE_TASK("clean_cluster_resource_task"),
  CLEAN_LOG_FILE_TASK("clean_log_file_task"),
  REFRESH_IDC_REGION_MAPPING_TASK("refresh_idc_region_mapping_task"),
  DUMP_JVM_INFO_TASK("dump_jvm_info_task"),

  // performance monitor for get ob partition location info
  GET_PL_TOTAL("get_pl_total"),
  GET_PL_FROM_CACHE_HIT("get_pl_from_cache_hit"),
  GET_PL_FROM_CACHE_DIRTY_FOR_UPDATE("get_pl_from_cache_dirty_for_update"),
  GET_PL_FROM_REMOTE("get_pl_from_remote"),
  GET_PL_FROM_REMOTE_SUCC("get_pl_from_remote_succ"),
  GET_PL_BY_ALL_DUMMY("get_pl_by_all_dummy"),
  GET_PL_BY_RS_LIST("get_pl_by_rs_list"),
  TABLE_ENTRY_UPDATED_NEED_PUNISH("table_entry_updated_need_punish"),
  PARTITION_ENTRY_UPDATED_NEED_PUNISH("partition_entry_updated_need_punish"),

  // ob congestion stat: congestion, congestion failed
  GET_CONGESTION_TOTAL("get_congestion_total"),
  GET_CONGESTION_FAILED_TOTAL("get_congestion_failed_total"),

  // tenant location expired count
  TENANT_LOCATION_EXPIRED_COUNT("tenant_locaion_expired_count"),

  // ldc location refresh count
  LDC_LOCATION_REFESH_COUNT("ldc_location_refresh_coutn"),

  USE_SAME_IDC_COUNT("use_same_idc_count"),
  USE_SAME_REGION_COUNT("use_same_region_count"),
  USE_OTHER_REGION_COUNT("use_other_region_count"),

  GET_BOUNDED_CONNECTION("get_bounded_connection"),
  GET_BOUNDED_SERVER("get_bounded_server"),
  GET_NEW_DRUID_CONNECTION("get_new_druid_connection"),
  GET_OLD_DRUID_CONNECTION("get_old_druid_connection"),
  GET_DRUID_CONNECTION_FAILED("get_druid_connection_failed"),

  // construct or destory cluster resource
  CREATE_CLUSTER_RESOURCE("create_cluster_resource"),
  CREATE_CLUSTER_RESOURCE_FAILED("create_cluster_resource_failed"),
  DESTORY_CLUSTER_RESOURCE("destory_cluster_resource"),

  // create/destroy datasource
  CREATE_DATASOURCE("create_datasource"),
  DESTORY_DATASOURCE("destory_datasource"),
  GET_DATASOURCE("get_datasource"),

  // create/destroy proxyro datasource
  CREATE_PROXYRO_DATASOURCE("create_proxyro_datasource"),
  DESTROY_PROXYRO_DATASOURCE("destroy_proxyro_datasource"),

  // create/destroy druid holder
  CREATE_DRUID_HOLDER("create_druid_holder"),
  DESTORY_DRUID_HOLDER("destory_druid_holder"),

  // get one connection from datasource
  GET_GROUP_CONNECTION("get_group_connection"),
  GET_PROXYRO_GROUP_CONNECTION("get_proxyro_group_connection"),

  // close one connection by datasource
  CLOSE_GROUP_CONNECTION("close_group_connection"),
  CLOSE_PROXYRO_GROUP_CONNECTION("close_proxyro_group_connection"),

  // error log count
  ERROR_LOG_COUNT("error_log_count");
  
  /**
   * Label given to the constructor and returned by getName. It is stored exactly as written, so it
   * need not be the constant's name lowercased character for character.
   */
  private String    name;
  /**
   * Defaults to microseconds. Only the two-argument constructor replaces it, and no listed
   * constant calls that constructor.
   */
  private TimeUnit  unit = TimeUnit.MICROSECONDS;

  /**
   * Used by every listed constant, so the unit keeps its microsecond default.
   */
  PerfStateName(final String name) {
    this.name = name;
  }

  /**
   * Lets a constant state a unit other than microseconds, for example a statistic measured in
   * milliseconds.
   */
  PerfStateName(final String name, final TimeUnit unit) {
    this.name = name;
    this.unit = unit;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Replaces the label at run time. Each enum constant is a single instance per JVM, so the new
   * label is seen by every caller of getName on that constant.
   */
  public void setName(final String name) {
    this.name = name;
  }

  /**
   * Returns the unit the statistic's values are expressed in, which is microseconds for every
   * listed constant.
   */
  public TimeUnit getUnit() {
    return this.unit;
  }

}
