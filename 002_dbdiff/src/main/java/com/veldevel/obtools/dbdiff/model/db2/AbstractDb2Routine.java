/*
 * Base type for DB2 routines; declares nothing beyond AbstractRoutine.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractRoutine;

public abstract class AbstractDb2Routine extends AbstractRoutine {
}
