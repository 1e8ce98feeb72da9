/*
 * Part number service for numbers supplied by a client: it reports no formula, reports UserInput
 * as generator type, skips the authorization check and sends no event.
 */
package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.partnumbermanagement.content.exceptions.PartNumberFrameworkException;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ClientRestPartNumberServices extends PartNumberServicesAdapter {

    public ClientRestPartNumberServices(Context context) throws MatrixException {
        super(context);
    }
    
	@Override
	protected PartNumberParameterizationPreferences getParameterizationPreferences(Context context) throws MatrixException {
		// Default parameters handed over with page ENOXENGPartNumberMgtAdminConfigurations;
		// BlockSetPartNumberForUsers and AllowManualInput both start false.
		Map<String,Object> defaultPreferencesParameters = new HashMap<>();
		defaultPreferencesParameters.put("BlockSetPartNumberForUsers", false);
		defaultPreferencesParameters.put("AllowManualInput", false);
		return new PartNumberParameterizationPreferences(context, "ENOXENGPartNumberMgtAdminConfigurations", defaultPreferencesParameters);
	}
	
    @Override
    public final boolean isFormulaDefined(Context context) throws MatrixException {
        // Always false, independent of any configuration.
        return false;
    }

	@Override
	protected final String getItemNumberGeneratorType() {
		return "UserInput";
	}
    
	@Override
	protected void validateSetPartNumberAuthorized(Context context) throws PartNumberFrameworkException {
		// No authorization check
	}
    
    @Override
    protected void sendEnterpriseItemNumberEventMessage(Context context, String id, String computedContext) {
        // No event message is sent
    }
}
