/*
 * Contract for enums that expose one fixed integer code through getCode.
 */
package com.veldevel.obtools.dbdiff.constants;

public interface Code {
    int getCode();
}
