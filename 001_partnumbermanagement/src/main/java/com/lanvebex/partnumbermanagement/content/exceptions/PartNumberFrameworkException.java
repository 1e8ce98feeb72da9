/*
 * Final MatrixException subtype carrying only a message; the part number services declare it on
 * authorization checks.
 */
package com.lanvebex.partnumbermanagement.content.exceptions;

import matrix.util.MatrixException;

public final class PartNumberFrameworkException extends MatrixException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
    public PartNumberFrameworkException(String sMessage) {
    	super(sMessage);
    }
}
