/*
 * Lists the kinds of DDL change: create, drop, alter, manual or mixed.
 */
package com.veldevel.obtools.dbdiff.enums;

public enum DdlType {
  CREATE,
  DROP,
  ALTER,
  MANUAL,
  MIXED,
  ;
}
