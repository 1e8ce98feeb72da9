/*
 * Fills in part numbers by running the PLMComputePartNumber business rule on each part that has no
 * given number. The constructor prepares one rule context with a String output attribute,
 * PartNumber. getCounterUpdatedPartNumbers runs the rule per part against that shared context and
 * reads the attribute back.
 */
package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.i3dx.lwc.LWCKweKernelObjectWrapper;
import com.lanvebex.knowledge_itfs.IKweBRServices;
import com.lanvebex.knowledge_itfs.IKweDynamicAttributes;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessLogicPartNumberServices extends PartNumberServicesAdapter {
	private IKweInstance brCtx = null;
	private IKweBRServices brServ =null;

	public BusinessLogicPartNumberServices(Context context) throws MatrixException {
		super(context);
		brServ = KweInterfacesServices.getBRServicesWithCacheForCtx(context);
		brCtx = brServ.generateContext(context,
				"test",
				"PLMComputePartNumber",
				context.getUser(), 
	        	/* realrole */ getSecurityTokenRole(context),
	    		/* realproject */ getSecurityTokenProject(context),
	    		/* organization */ getSecurityTokenOrganization(context)
	    		);
		
		IKweDynamicAttributes dyn = (IKweDynamicAttributes) brCtx;
		// The rule writes its result into this attribute, which is read back after each execution.
		dyn.addAttribute("PartNumber", KweInterfacesServices.getKweDictionary().findType(context, "String"));
	}
	
	@Override
	public final boolean hasFormulaDefined(Context context) throws MatrixException {
		// True only when hasOpening returns 0 for the dictionary type of the managed parent type.
		return this.brServ.hasOpening(context, "PLMComputePartNumber", KweInterfacesServices.getKweDictionary().findType(context, this.getManagedParentType(context)), this.brCtx) == 0;
	}
	
	@Override
	protected final synchronized Map<String, String> getCounterUpdatedPartNumbers(Context context, JsonObject suggestedPartNumber, Map<String, BusinessObjectWithSelect> mapBusSelectByPartId) throws MatrixException {
		Map<String, String> partNumbersToSet = new HashMap<>(mapBusSelectByPartId.size());
		
		
		for(BusinessObjectWithSelect bus : mapBusSelectByPartId.values()) {
			String partID = bus.getSelectData("physicalid");
			String userMappedPN = getUserMappedSuggestedPartNumber(context,bus);
			// Precedence is the user-mapped value, then the suggested JSON value keyed by
			// physicalid, then the rule; e.g. suggested {"P1":"X-1"} gives X-1 for part P1.
			String partNumber = PartNumberUtil.isNullOrEmpty(userMappedPN) ? PartNumberUtil.getJsonStringValueForKey(suggestedPartNumber, partID) : userMappedPN;
			if(PartNumberUtil.isNullOrEmpty(partNumber)) {
				// No part number given: compute it with the business rule
				long retCode= this.brServ.executeRuleService(context, "PLMComputePartNumber", new LWCKweKernelObjectWrapper(context, bus), brCtx);
				// A non-zero return leaves the part out of the map, so it gets no number.
				if(retCode == 0) {
					// Success
					partNumbersToSet.put(partID, this.brCtx.getValue(context, "PartNumber").asString());
				}
				
			}else {
				partNumbersToSet.put(partID, partNumber);
			}
        }
		
		return partNumbersToSet;
	}
	
	@Override
	protected final String getItemNumberGeneratorType() {
		return "BusinessLogicService";
	}
	
	@Override
	protected final StringList getSetPartNumberObjectSelect(Context context) {
		return PartNumberUtil.getSetPartNumberObjectSelect(context);
	}
}
