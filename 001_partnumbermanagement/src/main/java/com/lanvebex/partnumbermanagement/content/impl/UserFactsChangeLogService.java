/*
 * Records one update event for each business object in a response list, inside a "MODIFY" user
 * fact, but only when the list is non-empty and work under change is selected in the context.
 */
package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;

import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

final class UserFactsChangeLogService {

	final static String LWC_USERFACT_MODIFY = "MODIFY";
	final static String LWC_EVENT_UPDATE = "Update";

	final void updateUserFacts(Context ctx, List<BusinessObjectWithSelect> responseList) throws MatrixException {

		if(responseList.size() > 0 && PartNumberUtil.isWorkUnderChangeSelected(ctx)) {
			LWCServices.beginUserfact(ctx, LWC_USERFACT_MODIFY,"");
			try {
				LWCServices.logEvents(ctx, getLWCEventList(ctx, responseList));	    		
			} finally {
				// This runs in finally so that the user fact opened above is closed even if
				// logging throws.
				LWCServices.endUserfact(ctx);	    		
			}
		}
	}

	private List<LWCEvent> getLWCEventList (Context ctx, List<BusinessObjectWithSelect> responseList) throws MatrixException {

		List<LWCEvent> listOfLWCEvents = new ArrayList<LWCEvent>(responseList.size());

		for(BusinessObjectWithSelect bos : responseList) {
			// Each event is built from the object's physicalid, logicalid, majorid and type
			// selects, and the list is presized to the response count.
			listOfLWCEvents.add(new LWCEvent(bos.getSelectData("physicalid"), bos.getSelectData("logicalid"),  bos.getSelectData("majorid"), bos.getSelectData("type"), false, LWC_EVENT_UPDATE, ""));	    		
		}

		return listOfLWCEvents;
	}
}
