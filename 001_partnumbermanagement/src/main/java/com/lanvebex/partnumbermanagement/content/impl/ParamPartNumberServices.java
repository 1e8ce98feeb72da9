/*
 * Turns an administrator's JSON formula page into a marked expression and applies it to parts. The
 * constructor reads the page once and appends each ordered segment to partNumberExpression between
 * markers: @@T@@ text, @@F@@ free, @@C@@ counter, @@A@@ attribute select. Along the way it records
 * attribute selects and defaults. getNewPartNumber fills in attribute values. When a Counter
 * segment exists, getCounterUpdatedPartNumbers replaces the counter marker in each suggested
 * number with a value from a generator chosen by the part's counter-unicity attributes.
 */
package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public final class ParamPartNumberServices extends PartNumberServicesAdapter {
	private static final String PAGE_PART_NUMBER_PARAMETERIZATION  = "ENOXENGParameterizationPartNumber";

	private static final String USER_DEFINED_TYPE  = "Type" ;
	private static final String USER_DEFINED_TYPE_COUNTER  = "Counter" ;
	private static final String USER_DEFINED_TYPE_ATTRIBUTE  = "Attribute" ;
	
	private static final String USER_DEFINED_ORDER  = "Order" ;
	private static final String ATTRIBUTE_NAME  = "AttributeName";
	private static final String ADMIN_DEFINED_EXPRESSION_LIST  = "ExpressionList";
	
	private static final String USER_DEFINED_TYPE_FREE  = "Free" ;
	private static final String USER_DEFINED_VALUE  = "Value" ;
	private static final String USER_DEFINED_TYPE_STRING  = "String" ;
	
	/**
	 * Attribute selects in segment order, such as attribute[Color]; also returned as the object
	 * selects.
	 */
	private StringList objectAttributeSelect = new StringList();
	/**
	 * Maps each select to its configured attribute name, for attributes marked CounterUnicity;
	 * these choose the counter generator.
	 */
	private Map<String,String> uniqueCounterObjectAttributeSelect= new HashMap<>();
	
	/**
	 * Default Value of each attribute segment, keyed by select, used when the object's value is
	 * empty.
	 */
	private Map<String,String> defaultAttrValue= new HashMap<>();
	private String partNumberExpression = "";
	
	/**
	 * Stays -1 unless a Counter segment sets it; zero or less sends counter handling to the parent
	 * class.
	 */
	private int iCounterSize=-1;
	private String counterUserDefinedInitialValue="";
	
	private JsonObject jsonAdminDefinedAttrValueCounters=null;
	
	public ParamPartNumberServices(Context context) throws MatrixException {
		super(context);

		this.setPartNumberFormula(context);
	}

	@Override
	public final boolean hasFormulaDefined(Context context) throws MatrixException {
		// False when the page is empty or has no recognized segment in orders 0 to 15.
		return PartNumberUtil.isNotNullAndNotEmpty(partNumberExpression);
	}
	
	@Override
	protected final String getNewPartNumber(Context context, BusinessObjectWithSelect object) throws MatrixException {
		// Each select is replaced by the object's value, else its default, else empty text, and
		// the markers are kept: @@T@@AB@@T@@@@A@@attribute[Color]@@A@@ with Color Red gives
		// @@T@@AB@@T@@@@A@@Red@@A@@.
		String partNumber = partNumberExpression;
		
		for(String attributeName : this.objectAttributeSelect) {
			String attributeValue = object.getSelectData(attributeName);
			if(PartNumberUtil.isNullOrEmpty(attributeValue)) {
				attributeValue = this.defaultAttrValue.get(attributeName);
			}
			if(PartNumberUtil.isNullOrEmpty(attributeValue)) {
				attributeValue = "";
			}
			
			partNumber = partNumber.replace(attributeName,attributeValue);
		}
		
		return partNumber;
	}
	
    private void setPartNumberFormula(Context context) throws MatrixException {
    	// An empty page yields an empty JSON object, leaving the expression empty.
    	JsonObject adminDefinedExpr = getExistingAdminDefinedExpr(context);
    	
    	
    	// User defined expression - JSON object
        if(adminDefinedExpr.containsKey(ADMIN_DEFINED_EXPRESSION_LIST)) {
        	
        	// Keyed by Order; a repeated order keeps the last array entry.
        	Map<Integer, JsonObject> mapOrderUserDefinedExpressions = this.getOrderUserDefinedExpressions(adminDefinedExpr.getJsonArray(ADMIN_DEFINED_EXPRESSION_LIST));
    		
    		// Only orders 0 to 15 are read, in ascending order, so array order does not matter and
    		// other orders are dropped.
    		for(int order=0; order <16; order++) {
    			JsonObject userDefiniedExpression = mapOrderUserDefinedExpressions.get(order);
    			if(userDefiniedExpression != null) {
    				String userDefinedType = PartNumberUtil.getJsonStringValueForKey(userDefiniedExpression, USER_DEFINED_TYPE);
    				String bUserDefinedUnicity =  PartNumberUtil.getJsonStringValueForKey(userDefiniedExpression, "CounterUnicity");
    				
                    // Type names compare case-insensitively; an unknown type adds nothing.
                    if(USER_DEFINED_TYPE_STRING.equalsIgnoreCase(userDefinedType)){
                    	String userDefinedValue =  PartNumberUtil.getJsonStringValueForKey(userDefiniedExpression, USER_DEFINED_VALUE);
                    	this.partNumberExpression +=  "@@T@@" + userDefinedValue + "@@T@@";
                    }else if(USER_DEFINED_TYPE_FREE.equalsIgnoreCase(userDefinedType)) {
                    	this.partNumberExpression +=  "@@F@@" + "FREE" + "@@F@@";
                    }else if(USER_DEFINED_TYPE_COUNTER.equalsIgnoreCase(userDefinedType)) {
                    	this.partNumberExpression +=  "@@C@@" + "<counter>" + "@@C@@";
                    	// getString throws when CounterSize or Value is missing or not a string,
                    	// and parseInt throws when the size is not an integer; with several
                    	// Counter segments the last one sets size and initial value.
                    	this.iCounterSize  =  Integer.parseInt(userDefiniedExpression.getString("CounterSize"));
                    	this.counterUserDefinedInitialValue   =  userDefiniedExpression.getString(USER_DEFINED_VALUE);
                		if(userDefiniedExpression.containsKey("CounterStartingValues")) {
                			this.jsonAdminDefinedAttrValueCounters =  PartNumberUtil.readJsonObjectFromString(userDefiniedExpression.getString("CounterStartingValues"));
                		}
                    }else if(USER_DEFINED_TYPE_ATTRIBUTE.equalsIgnoreCase(userDefinedType)) {
                    	String attributeRealName = PartNumberUtil.getAttributeActualName(context, PartNumberUtil.getJsonStringValueForKey(userDefiniedExpression, ATTRIBUTE_NAME));
                    	String attrSelect = this.getAttributeSelect(attributeRealName);
                    	
                    	this.partNumberExpression +=  "@@A@@" + attrSelect + "@@A@@";
                    	this.objectAttributeSelect.add(attrSelect);
                    	this.defaultAttrValue.put(attrSelect, PartNumberUtil.getJsonStringValueForKey(userDefiniedExpression, USER_DEFINED_VALUE));
                    	
                    	// CounterUnicity True, in any case, maps this select to the configured
                    	// rather than the resolved attribute name.
                    	if("True".equalsIgnoreCase(bUserDefinedUnicity)) {
                    		this.uniqueCounterObjectAttributeSelect.put(attrSelect, PartNumberUtil.getJsonStringValueForKey(userDefiniedExpression, ATTRIBUTE_NAME));
                    	}
                    }
    			}
    		}
        }
    }
    
    @Override
    public JsonObject getExistingAdminDefinedExpr(Context context) throws MatrixException {
    	JsonObject adminDefinedExprJsonObj;
        String adminDefinedExpr = MqlUtil.mqlCommand(context, "list page $1 select $2 dump", true, new String[] { PAGE_PART_NUMBER_PARAMETERIZATION, "content" });
        if(PartNumberUtil.isNotNullAndNotEmpty(adminDefinedExpr)) {
        	adminDefinedExprJsonObj = PartNumberUtil.readJsonObjectFromString(adminDefinedExpr);        	
        }else {
        	// An empty page counts as an empty definition, not an error; content that is present
        	// must parse as a JSON object.
        	adminDefinedExprJsonObj = Json.createObjectBuilder().build();
        }
        return adminDefinedExprJsonObj;
    }
    
    
    private Map<Integer, JsonObject> getOrderUserDefinedExpressions(JsonArray listExpressions){
    	Map<Integer, JsonObject> mapOrderUserDefinedExpressions = new LinkedHashMap<>();
    	
    	for(int iUserDefinedCompteur =0; iUserDefinedCompteur<listExpressions.size() ; iUserDefinedCompteur++) {
    		JsonObject userDefiniedExpression =  listExpressions.getJsonObject(iUserDefinedCompteur);
    		// An Order that Integer.parseInt cannot read throws NumberFormatException and aborts
    		// construction.
    		mapOrderUserDefinedExpressions.put(Integer.parseInt(PartNumberUtil.getJsonStringValueForKey(userDefiniedExpression, USER_DEFINED_ORDER)), userDefiniedExpression);
    	}
    	
    	return mapOrderUserDefinedExpressions;
    }
    
    private String getAttributeSelect(String attributeRealName) {
    	return "attribute[" + attributeRealName + "]";
    }
    
    
    
	@Override
	protected final StringList getObjectSelects(Context context) {
		// Returns the live list that getNewPartNumber iterates, not a copy.
		return this.objectAttributeSelect;
	}
	
	

	/**
	 * For counter support
	 */
	@Override
	protected final synchronized Map<String, String> getCounterUpdatedPartNumbers(Context context, JsonObject suggestedPartNumber, Map<String, BusinessObjectWithSelect> mapBusSelectByPartId) throws MatrixException {
		if(this.iCounterSize <= 0) {
			return super.getCounterUpdatedPartNumbers(context, suggestedPartNumber, mapBusSelectByPartId);
		}else {
			// Compute the result map
					
			Map<String, String> partNumbersToSet = new HashMap<>();
			
			//Start an elevated context to create counter objects.
			ContextUtil.pushContext(context, null, null, null);
	
			// The finally pairs the push above with popContext, so the elevated context ends even
			// if counter generation throws.
			try {
				Map<String, LinkedList<String>> partNumberCounterGenerators = new HashMap<>();

				// One master service carries the starting values into the generator lookup and the
				// counter generation below.
				PartNumberMasterService PNMgtserv = new PartNumberMasterService(context, "type_VPMReference", "type_VPMReference");
				this.setAdminDefinedAttrValueCounters(PNMgtserv);
				SmartPartNumberCounterDefintionServices smartPartNumberCounterServices = new SmartPartNumberCounterDefintionServices(context, PNMgtserv);
				// Extract the generator to be used by part
				for(BusinessObjectWithSelect bus : mapBusSelectByPartId.values()) {
					String userMappedPN = getUserMappedSuggestedPartNumber(context,bus);	
					// A user-mapped number wins and takes no counter; other parts are grouped by
					// generator id in encounter order.
					if(PartNumberUtil.isNotNullAndNotEmpty(userMappedPN)){
						partNumbersToSet.put(bus.getSelectData("physicalid"), userMappedPN);
					}else {
						// No part number given: group the part by counter generator
						String generatorId = this.getPartNumberCounterGenerator(context, bus, smartPartNumberCounterServices);
						List<String> ids = partNumberCounterGenerators.computeIfAbsent(generatorId,k -> new LinkedList<> ());
						ids.add(bus.getSelectData("physicalid"));
					}
				}
				PartNumberCounterGenerator partNumberCounterGenerator = new PartNumberCounterGenerator(context, PNMgtserv);
				// Counter values come back keyed by part id, given iCounterSize and the configured
				// initial value.
				Map<String,String> counterResults = partNumberCounterGenerator.generateCounters(context, partNumberCounterGenerators, this.iCounterSize, this.counterUserDefinedInitialValue);
	
				Set<String> idsToFindExpr = suggestedPartNumber.keySet();
				
				// Results come from the keys of suggestedPartNumber, skipping parts that already
				// took a user-mapped number.
				for (String partID : idsToFindExpr) {
					if(! partNumbersToSet.containsKey(partID)) {
						String fullExpr = suggestedPartNumber.getString(partID);
						String counterValue = counterResults.get(partID);
						// The suggested value must be a JSON string; e.g.
						// @@T@@AB@@T@@@@C@@<counter>@@C@@ with counter V becomes @@T@@AB@@T@@V.
						// replace throws NullPointerException if no counter exists for the id.
						fullExpr = fullExpr.replace("@@C@@"+"<counter>"+"@@C@@", counterValue);
						partNumbersToSet.put(partID, fullExpr);
					}
				}			
					
	        } finally {
	        	ContextUtil.popContext(context);
	        }
			
			
			return partNumbersToSet;
			
		}
	}
	
	/**
	 * Maps configured name to value for each unicity attribute, using the default when the part's
	 * value is empty and omitting values that are still empty. Example: Color empty with default
	 * Blue gives {Color: Blue} and a smart generator name; if all are empty the shared
	 * type_VPMReference generator is used.
	 */
	private String getPartNumberCounterGenerator(Context context, BusinessObjectWithSelect busSelect, SmartPartNumberCounterDefintionServices smartPartNumberCounterServices) throws MatrixException {
		Map<String, String> counterUniqueAttributesValue = new HashMap<>(this.uniqueCounterObjectAttributeSelect.size());
		
		for(String counterUniqueAttrSelect : this.uniqueCounterObjectAttributeSelect.keySet()) {
			String attributeValue = busSelect.getSelectData(counterUniqueAttrSelect);
			if(PartNumberUtil.isNullOrEmpty(attributeValue)) {
				attributeValue = this.defaultAttrValue.get(counterUniqueAttrSelect);
			}
			if(PartNumberUtil.isNotNullAndNotEmpty(attributeValue)) {
				counterUniqueAttributesValue.put(this.uniqueCounterObjectAttributeSelect.get(counterUniqueAttrSelect),attributeValue);
			}
		}
		
		return counterUniqueAttributesValue.isEmpty() ? "type_VPMReference":smartPartNumberCounterServices.getSmartPNCounterGeneratorName(context, counterUniqueAttributesValue);
	}
	
	private void setAdminDefinedAttrValueCounters(PartNumberMasterService PNMgtserv) {
		
		// Applies only with exactly one unicity attribute and a CounterStartingValues object keyed
		// by its configured name; the whole object then goes to the master service.
		if(this.uniqueCounterObjectAttributeSelect.size() == 1 && this.jsonAdminDefinedAttrValueCounters != null) {
			String selectAttributeName = this.uniqueCounterObjectAttributeSelect.values().toArray(new String[0])[0];
			
			if(this.jsonAdminDefinedAttrValueCounters.containsKey(selectAttributeName)) {
				PNMgtserv.setAdminDefinedAttrValueStartCounterValue(this.jsonAdminDefinedAttrValueCounters);
			}
		}
	}
	
	@Override
	protected final StringList getSetPartNumberObjectSelect(Context context) {
		// Selects of the unicity attributes, read by getPartNumberCounterGenerator; their order
		// follows HashMap iteration.
		return new StringList(this.uniqueCounterObjectAttributeSelect.keySet().toArray(new String[0]));
	}
	
	@Override
	protected final String getItemNumberGeneratorType() {
		return "ParameterizationFormulaService";
	}
	
	@Override
	protected final String getFormulaDefined(Context context) {
		// Returns the expression with its markers in place, e.g. @@T@@AB@@T@@@@C@@<counter>@@C@@.
		return this.partNumberExpression;
	}
}
