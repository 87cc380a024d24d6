/*
 * MySQL 5.6 routine model that adds nothing to the shared MySQL routine base.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlRoutine;

/**
 * With no constructor declared, it gets Java's default no-argument constructor.
 */
public class MySql56Routine extends AbstractMySqlRoutine {
}
