package com.veldevel.obtools.dbdiff.model;

/**
 * Abstract Routine
 *
 */
public abstract class AbstractRoutine {

    /**
     * default constructor
     */
    public AbstractRoutine() {
    }
}
