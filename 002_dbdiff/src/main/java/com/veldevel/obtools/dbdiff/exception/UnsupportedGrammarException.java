/*
 * Reports a grammar that cannot be converted for an object, turning the message into an SQL
 * comment line and carrying a conversion code.
 */
package com.veldevel.obtools.dbdiff.exception;

import com.veldevel.obtools.dbdiff.constants.Code;
import com.veldevel.obtools.dbdiff.constants.ConvertCode;

import java.text.MessageFormat;

/**
 * Grammars that cannot be converted for a specific object type are not supported
 *
 */
public class UnsupportedGrammarException extends AbstractException {

    private static final long serialVersionUID = 1640232474156846139L;

    /**
     * With message "cannot convert" and object T1, this yields "-- [WARNING] cannot convert.
     * Object: T1", with a newline before and after it.
     */
    private static final String PATTERN = "\n-- [WARNING] {0}. Object: {1}\n";

    private Code code;

    public UnsupportedGrammarException(String objectName, String message) {
        // When no code is given, ConvertCode.UNKNOWN is used, so getCode has a value from either
        // constructor.
        this(ConvertCode.UNKNOWN, objectName, message);
    }

    public UnsupportedGrammarException(Code code, String objectName, String message) {
        super(MessageFormat.format(PATTERN, message, objectName));
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
