/*
 * Contract for a table option that renders its grammar for a database type given as a string.
 */
package com.veldevel.obtools.dbdiff.model;

public interface AbstractTableOption {

    String getOptionGrammar(String dbType);

}
