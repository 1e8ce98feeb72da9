/*
 * Part-number service for the case where no formula is set up: it reports that no formula exists,
 * throws on formula checks, and names its generator type "UserInput".
 */
package com.lanvebex.partnumbermanagement.content.impl;

import matrix.db.Context;
import matrix.util.MatrixException;

public class UserInputPartNumberServices extends PartNumberServicesAdapter {
	
	public UserInputPartNumberServices(Context ctx) throws MatrixException {
		super(ctx);
	}

	@Override
	protected final void checkFormulaDefined(Context ctx) throws MatrixException {
		// This throws for every context, so any operation that requires a formula fails.
		throw new MatrixException("BL/Parameterization not defined to process this operation !!");
	}
	
	@Override
	public final boolean isFormulaDefined(Context ctx) throws MatrixException {
		return false;
	}

	@Override
	protected final String getItemNumberGeneratorType() {
		return "UserInput";
	}
}
