/*
 * Base for the conversion strategies. It holds the partition columns shared by subclasses and
 * builds a backquoted, comma-joined column list and parenthesised forms of expressions.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.polarx.strategy;

import java.util.List;
import java.util.stream.Collectors;

public abstract class PartitionConvertStrategy {

    protected List<String> partitionColumns;

    public PartitionConvertStrategy(List<String> partitionColumns) {
        this.partitionColumns = partitionColumns;
    }

    abstract public String getConvertPartExpress();

    abstract public String getConvertPartMethod();

    /**
     * The least and greatest value a LIST expression can give, or null where they have no bound.
     */
    public int[] getListValueRange() {
        return null;
    }

    public String encloseConvertPartExpress() {
        return enclose(getConvertPartExpress());
    }

    public String enclosePartExpress() {
        return enclose(getPartExpress());
    }

    /**
     * Columns a and b give `a`,`b`, and an empty list gives an empty string.
     */
    public String getPartExpress() {
        return partitionColumns.stream().map(e -> "`" + e + "`")
                .collect(Collectors.joining(","));
    }

    /**
     * The expression is trimmed before wrapping, so " x " becomes "(x)". A null expression throws
     * NullPointerException.
     */
    public String enclose(String express) {
        return "(" + express.trim() + ")";
    }

}
