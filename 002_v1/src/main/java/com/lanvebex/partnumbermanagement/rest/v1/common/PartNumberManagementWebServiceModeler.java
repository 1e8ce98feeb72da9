/*
 * Registers PartNumberWebServices as the only resource class served under the
 * /resources/v1/partnumbermanagement application path, returning it from getServices.
 */
package com.lanvebex.partnumbermanagement.rest.v1.common;

import com.lanvebex.partnumbermanagement.rest.v1.services.PartNumberWebServices;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/partnumbermanagement")
public final class PartNumberManagementWebServiceModeler extends ModelerBase 
{
	public PartNumberManagementWebServiceModeler() 
	{
	}

	public Class<?>[] getServices() 
	{
		return new Class[] { PartNumberWebServices.class };
	}
}
