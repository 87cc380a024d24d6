/*
 * Takes all its behavior from AbstractDb2Routine, adding no members.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Routine;

public class Db2LuwRoutine extends AbstractDb2Routine {
}
