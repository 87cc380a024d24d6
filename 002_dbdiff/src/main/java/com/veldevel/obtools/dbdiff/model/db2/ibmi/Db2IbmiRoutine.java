/*
 * Binds the shared DB2 routine model to the IBM i package.
 */
package com.veldevel.obtools.dbdiff.model.db2.ibmi;

import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Routine;

public class Db2IbmiRoutine extends AbstractDb2Routine {
}
