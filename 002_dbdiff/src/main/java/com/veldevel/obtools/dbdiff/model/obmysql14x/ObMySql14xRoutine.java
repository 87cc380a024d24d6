/*
 * Routine type for this database; it adds nothing to the inherited MySQL routine.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlRoutine;

public class ObMySql14xRoutine extends AbstractMySqlRoutine {
}
