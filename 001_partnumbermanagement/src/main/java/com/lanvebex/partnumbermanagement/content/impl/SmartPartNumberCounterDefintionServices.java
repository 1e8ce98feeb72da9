/*
 * Resolves a counter prefix for a set of attribute conditions by giving each (attribute, value)
 * pair a sequence code stored as a row of a flat table. getSmartPNCounterGeneratorName first
 * serves pairs from an in-memory cache, then queries the flat table for the rest. For any pair
 * still without a code, it reserves a block of codes on the master object through one of two
 * synchronized methods and adds one row per pair. It returns the number of codes found, followed
 * by the codes concatenated in the master's counter-unicity order. The cache and the master
 * service are per-instance state shared by all calls.
 */
package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.partnumbermanagement.content.exceptions.PartNumberFrameworkException;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.UUID;

final class SmartPartNumberCounterDefintionServices  {
	private static final String FLATTABLE_TYPE = "ENOPartNumberDefinition" ;
	private static final String COLUMN_ATTRIBUTE_NAME = "AttributeName" ;
	private static final String COLUMN_ATTRIBUTE_VALUE = "AttributeValue" ;
	private static final String COLUMN_ATTRIBUTE_SEQCODE = "CounterSequenceCode" ;
	private static final String SELECT_ATTRIBUTE_NAME = "column[AttributeName]" ;
	private static final String SELECT_ATTRIBUTE_VALUE = "column[AttributeValue]" ;
	private static final String SELECT_ATTRIBUTE_SEQCODE = "column[CounterSequenceCode]" ;
	private static final String COLUMN_ROWUUID = "rowuuid";
	
	/**
	 * The key is "symbolicName,value". Entries are added once a row is found or created and are
	 * never removed, so a pair resolved once on this instance is not queried again.
	 */
	private Map<String, String> mapSequenceCodeCache = new HashMap <>();
	
	private PartNumberMasterService partNumberMasterService = null;
	/**
	 * The context argument is not used; only the master service is kept.
	 */
	SmartPartNumberCounterDefintionServices(
			final Context ctx, 
			final PartNumberMasterService masterService) throws MatrixException {
		this.partNumberMasterService = masterService;
	}
	
	final String getSmartPNCounterGeneratorName(final Context ctx, Map<String, String> symbolicConditionsVsAttributeValuesMap) throws MatrixException {

		Map <String, String> attributeToLatestGeneratedSeqCodeMap = new HashMap  <> ();

		// Condition keys are replaced by symbolic attribute names, and each value is carried over
		// unchanged.
		Map<String, String> attributeSymbolicNamesVsValueMap = this.getSymbolicAttributeName(ctx, symbolicConditionsVsAttributeValuesMap);
		StringBuffer whereExp = new StringBuffer(50);

		String strFlatTableOutput = null;
		// The three selects return the name, value and sequence code of each row as JSON, which is
		// parsed below.
		final String mqlCommand = "query flattablerow $1 where $2 select $3 $4 $5 json";

		for (String strCurrentAtttributeSymbolicName : attributeSymbolicNamesVsValueMap.keySet()) {
			final String strCurrentAtttributeValue = attributeSymbolicNamesVsValueMap.get(strCurrentAtttributeSymbolicName) ;
			
			final String strCachedSeqCode = getCachedSeqCode(strCurrentAtttributeSymbolicName, strCurrentAtttributeValue);
			
			if (strCachedSeqCode == null) {
				
				// Clauses are joined without spaces, as "(a)OR(b)".
				if (whereExp.length() > 0) {
					whereExp.append("OR");
				}
				// The clause matches on attribute name only, so rows for other values of the same
				// attribute are returned too and are filtered by value below.
				whereExp.append("(")
				.append(SELECT_ATTRIBUTE_NAME)
				.append("==")
				.append("'")
				.append(strCurrentAtttributeSymbolicName)
				.append("'")
				.append(")");
			} else {
				attributeToLatestGeneratedSeqCodeMap.put(strCurrentAtttributeSymbolicName, strCachedSeqCode);
			}
		}
		// The query is skipped entirely when every pair was served from the cache.
		if (whereExp.length() > 0) {
			strFlatTableOutput = MqlUtil.mqlCommand(ctx,mqlCommand,
					new String[] {FLATTABLE_TYPE,
							whereExp.toString(),
							SELECT_ATTRIBUTE_NAME, 
							SELECT_ATTRIBUTE_VALUE,
							SELECT_ATTRIBUTE_SEQCODE});

			JsonArray jsonArrayOfMatchingFlatTables = getFlatTableInfoInJsonArray(strFlatTableOutput);
			for (int i = 0 ; i < jsonArrayOfMatchingFlatTables.size() ; i++) {
				JsonObject currentFlatTable = jsonArrayOfMatchingFlatTables.getJsonObject(i);
				JsonObject currentFlatTableSelectData = currentFlatTable.getJsonObject("selectdata");
				String strCurrentAttributeSymbolicName = PartNumberUtil.getJsonStringValueForKey(currentFlatTableSelectData, SELECT_ATTRIBUTE_NAME);
				String strCurrentAttributeRowValue = PartNumberUtil.getJsonStringValueForKey(currentFlatTableSelectData, SELECT_ATTRIBUTE_VALUE);
				String strRequestedAttributeValue = attributeSymbolicNamesVsValueMap.get(strCurrentAttributeSymbolicName);
				// A row is used only if its name was requested and its value equals the requested
				// value, with a missing row value treated as the empty string. If several rows
				// match one name, the last one read wins.
				if (strRequestedAttributeValue == null
						|| !strRequestedAttributeValue.equals(strCurrentAttributeRowValue == null ? "" : strCurrentAttributeRowValue)) {
					continue;
				}
				String strCurrentAttributeLatestSeqCode = PartNumberUtil.getJsonStringValueForKey(currentFlatTableSelectData, SELECT_ATTRIBUTE_SEQCODE);
				
				attributeToLatestGeneratedSeqCodeMap.put(strCurrentAttributeSymbolicName, strCurrentAttributeLatestSeqCode);
				
				cacheLocalSeqCode(strCurrentAttributeSymbolicName, attributeSymbolicNamesVsValueMap.get(strCurrentAttributeSymbolicName), strCurrentAttributeLatestSeqCode);
				
			}	
		}

		// The sizes differ only when some requested attribute got no code, because every key put
		// into the result map comes from the requested map.
		if(attributeToLatestGeneratedSeqCodeMap.size() != attributeSymbolicNamesVsValueMap.size()) {

			final String addMQLCommand = "add flattablerow $1 $2 $3 $4 $5 $6 $7 $8 $9";

			String attributeSeqCode;
			// Both paths read the stored next code on the master, advance it once per missing
			// attribute, store the advanced code and return the code from before the advance. The
			// ODT path uses the caller's context, and the other path uses a frame context.
			if(isExecutedFromODT(ctx)) {
				attributeSeqCode = getLatestSeqCode_OnlyODT(ctx, partNumberMasterService.getObjectId(), attributeSymbolicNamesVsValueMap, attributeToLatestGeneratedSeqCodeMap);
			} else {
				attributeSeqCode = getLatestSeqCode(ctx, partNumberMasterService.getObjectId(), attributeSymbolicNamesVsValueMap, attributeToLatestGeneratedSeqCodeMap);
			}
			
			if (attributeSeqCode == null) {
				throw new PartNumberFrameworkException("Error in Master Object of SMART counter");
			}

			// Example: the stored code is "AB" and two attributes are missing. The master now
			// holds "AD", the first new row gets "AB" and the second gets "AC", which matches the
			// reserved block.
			SequenceCodeGenerator sequenceCodeGenerator = new SequenceCodeGenerator(attributeSeqCode);
			for (String strCurrentAtttributeSymbolicName : attributeSymbolicNamesVsValueMap.keySet()) {

				if (!attributeToLatestGeneratedSeqCodeMap.containsKey(strCurrentAtttributeSymbolicName)) {
					// Each new row gets a fresh row UUID and the pair's current code, and is then
					// cached so that later calls on this instance skip the query.
					MqlUtil.mqlCommand(ctx, addMQLCommand,new String[] {FLATTABLE_TYPE, COLUMN_ROWUUID, UUID.getNewUUIDHEXString(),
							COLUMN_ATTRIBUTE_NAME, strCurrentAtttributeSymbolicName ,
							COLUMN_ATTRIBUTE_VALUE, attributeSymbolicNamesVsValueMap.get(strCurrentAtttributeSymbolicName),
							COLUMN_ATTRIBUTE_SEQCODE, attributeSeqCode});

					attributeToLatestGeneratedSeqCodeMap.put(strCurrentAtttributeSymbolicName, attributeSeqCode);
					cacheLocalSeqCode(strCurrentAtttributeSymbolicName, attributeSymbolicNamesVsValueMap.get(strCurrentAtttributeSymbolicName), attributeSeqCode);
					// The generator advances only after a row is written, so one code is used per
					// missing attribute, in key-set order.
					attributeSeqCode = sequenceCodeGenerator.getNextSequenceCode();
				}
			}
		}
		
		String attributeSeqCode = "";
		int counter = 0;
		
		// Only attributes in the unicity order contribute; a name in that order that has no code
		// here is skipped and not counted.
		String[] orderOfCounterUnicity = partNumberMasterService.getCounterUnicityOrder();
		for(String value : orderOfCounterUnicity) {
			String currentAttributeLatestSeqCode = attributeToLatestGeneratedSeqCodeMap.get(value);
			if(PartNumberUtil.isNotNullAndNotEmpty(currentAttributeLatestSeqCode)) {
				attributeSeqCode += currentAttributeLatestSeqCode ;
				counter ++;
			}
		}	
		
		// Example: order [X, Y] with codes "AB" and "0C" gives "2AB0C"; with only X resolved it
		// gives "1AB".
		String result = counter + attributeSeqCode;
		
		// Update the sequence code generated according to the counter unicity attributes as this is the base of generation
		if(attributeSymbolicNamesVsValueMap.size() == 1) {
			for(Map.Entry<String, String> entry : attributeSymbolicNamesVsValueMap.entrySet()) {
				partNumberMasterService.setCounterStartValue(result, entry.getKey(), entry.getValue());
			}
		}
		
		return result;
	}
	
	private JsonArray getFlatTableInfoInJsonArray(String strMQLOutput) {
		// The output is wrapped as the value of a key so that it can be read as one JSON object;
		// the value under that key is then read back as an array.
		StringBuilder jsonData = new StringBuilder("{\"kernelReturn\":").append(strMQLOutput).append("}");
		String strJsonContentTxt = jsonData.toString();
		Map<String, Object> readerFactoryProperties = new HashMap<>();
		// Johnzon's string-length limit is raised to the length of the whole text, so no single
		// string in it can exceed the limit.
		readerFactoryProperties.put("org.apache.johnzon.max-string-length",strJsonContentTxt.length());
		JsonReaderFactory readerFactory = Json.createReaderFactory(readerFactoryProperties);
		JsonReader jsonFileReader = readerFactory.createReader(new StringReader(strJsonContentTxt));
		JsonObject jsonObject = jsonFileReader.readObject();
		jsonFileReader.close();
		return jsonObject.getJsonArray("kernelReturn");
	}
	
	private Map <String, String> getSymbolicAttributeName(Context ctx, Map<String, String> conditionVsAttributeValuesMap) throws MatrixException {
		// If two condition keys map to the same symbolic name, only one value survives, chosen by
		// the input map's iteration order.
		Map <String, String> mapSymbolicNameVsValue = new HashMap<String, String>(conditionVsAttributeValuesMap.size());
		for(String key :conditionVsAttributeValuesMap.keySet()){
			String attributeSymbolicName = PartNumberUtil.getAttributeSymbolicName(ctx, key);
			mapSymbolicNameVsValue.put(attributeSymbolicName,conditionVsAttributeValuesMap.get(key));
		}
		return mapSymbolicNameVsValue;
	}
	
	private void cacheLocalSeqCode(String strAttributeSymbolicName, String strAttributeValue, String strLatestSequenceCode) {
		mapSequenceCodeCache.put((strAttributeSymbolicName + "," + strAttributeValue),strLatestSequenceCode);
	}

	private String getCachedSeqCode(String strAttributeSymbolicName, String strAttributeValue) {
		return mapSequenceCodeCache.get(strAttributeSymbolicName + "," + strAttributeValue);
	}
	
	/**
	 * Get the latest sequence code available in PartNumberMaster Object.
	 * So this should be the executed from an sycnhronized block to avoid concurrency issue; reads and writes the PartNumberMaster Object in the given context
	 * 
	 * @param ctx
	 * @param objectId
	 * @param attributeSymbolicNamesVsValueMap
	 * @param existanceattributeSeqCode
	 * @return
	 * @throws MatrixException
	 */
	private synchronized String getLatestSeqCode_OnlyODT(Context ctx, String objectId, Map<String, String> attributeSymbolicNamesVsValueMap, Map <String, String> existanceattributeSeqCode) throws MatrixException {
		// This method works in the caller's context and makes no commit of its own, so the master
		// update becomes part of the caller's work.
		String attributeSeqCode = PartNumberMasterService.getStoredNextSequenceCode(ctx, objectId);
		String lastAvailableSequenceCode = attributeSeqCode; 
		SequenceCodeGenerator sequenceCodeGenerator = new SequenceCodeGenerator(attributeSeqCode);
		
		for (String strCurrentAtttributeSymbolicName : attributeSymbolicNamesVsValueMap.keySet()) {

			if (!existanceattributeSeqCode.containsKey(strCurrentAtttributeSymbolicName)) {
				attributeSeqCode = sequenceCodeGenerator.getNextSequenceCode();
			}
		}
		PartNumberMasterService.updateNextSequenceCode(ctx, objectId, attributeSeqCode);
		// This returns the code as stored before the advance, which is the first code of the
		// reserved block.
		return lastAvailableSequenceCode;
	}
	
	private boolean isExecutedFromODT(Context ctx) {
		// Any custom-data value other than "True" (ignoring case), including an absent one,
		// selects the frame-context path.
		return "True".equalsIgnoreCase(ctx.getCustomData("XEN_ODTExecution_Mode"));
	}
	

	/**
	 * Get the latest sequence code available in PartNumberMaster Object.
	 * So this should be the executed from an sycnhronized block to avoid concurrency issue and create a child frame context to read and write for this PartNumberMaster Object
	 * 
	 * @param ctx
	 * @param objectId
	 * @param attributeSymbolicNamesVsValueMap
	 * @param existanceattributeSeqCode
	 * @return
	 * @throws MatrixException
	 */
	private synchronized String getLatestSeqCode(Context ctx, String objectId, Map<String, String> attributeSymbolicNamesVsValueMap, Map <String, String> existanceattributeSeqCode) throws MatrixException {
		String attributeSeqCode = null;
		Context frameContext = ctx.getFrameContext();
		// start(true) opens an update transaction on the frame context, and the reservation is
		// committed through that context within this method.
		frameContext.start(true);
		String lastAvailableSequenceCode = null;
		try {
			attributeSeqCode = PartNumberMasterService.getStoredNextSequenceCode(frameContext, objectId);
			lastAvailableSequenceCode = attributeSeqCode;
			SequenceCodeGenerator sequenceCodeGenerator = new SequenceCodeGenerator(attributeSeqCode);
			for (String strCurrentAtttributeSymbolicName : attributeSymbolicNamesVsValueMap.keySet()) {
				if (!existanceattributeSeqCode.containsKey(strCurrentAtttributeSymbolicName)) {
					attributeSeqCode = sequenceCodeGenerator.getNextSequenceCode();
				}
			}
			PartNumberMasterService.updateNextSequenceCode(frameContext, objectId, attributeSeqCode);
			frameContext.commit();
		} catch (MatrixException e) {
			// On failure the frame transaction is aborted and the exception rethrown; the finally
			// block closes the frame context on both paths.
			frameContext.abort();
			throw e;
		} finally {	
			frameContext.close();
		}
		return lastAvailableSequenceCode;
	}
}
