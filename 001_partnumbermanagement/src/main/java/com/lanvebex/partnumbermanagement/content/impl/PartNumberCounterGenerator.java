package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/*
 * Counter generator objects producing the counter values of the part numbers
 */
final class PartNumberCounterGenerator {

    /**
     * Stays -1 until generateCounters sets it; run before that, the size adjustment strips every
     * leading zero, because -1 makes every value count as too long.
     */
    private int iCounterSize = -1;

    private boolean executedFromODT = false;
    private String counterUserDefinedInitialValue = "";

    PartNumberMasterService itemNumberMasterService = null;

    PartNumberCounterGenerator(Context context,
	    PartNumberMasterService _itemNumberMasterService) throws MatrixException {
	itemNumberMasterService = _itemNumberMasterService;
	// ODT mode is read once here, so later changes to that custom data do not affect this
	// instance.
	executedFromODT = isExecutedFromODT(context);
    }

    /*
     * Will generate and reserve the Part Numbers, one counter value per part
     * number, grouped by counter key.
     */
    final Map<String, String> generateCounters(Context context,
	    Map<String, LinkedList<String>> mapCounterKeyToListOfPNWaitingForNumber,
	    int counterSize,String counterInitValue)throws MatrixException {

	// Kept in fields because getPNValue and the size helpers read them instead of taking
	// parameters; each call overwrites the previous call's values.
	iCounterSize = counterSize;
	counterUserDefinedInitialValue=counterInitValue;

	Map<String, String> mapPNAndCounterValue = new HashMap<>();
	CounterHolder holder = null;

	// get the counter key to find the generator
	Set<String> setKeys = mapCounterKeyToListOfPNWaitingForNumber.keySet();
	Iterator<String> itrSetKeys = setKeys.iterator();
	while (itrSetKeys.hasNext()) {
	    // retrieve the generator
	    String strCurrentCounterKey = itrSetKeys.next();

	    LinkedList<String> listCurrentPNs = mapCounterKeyToListOfPNWaitingForNumber
		    .get(strCurrentCounterKey);
	    // The generator object is named by the counter key and uses the literal
	    // "type_VPMReference" as its revision.
	    BusinessObject boGenRef = new BusinessObject(
		    PartNumberUtil.getSchemaProperty(context, "type_PartNumberGenerator"),
		    strCurrentCounterKey, "type_VPMReference",
		    "eService Administration");

	    // One reservation per counter key covers the whole list, so the stored counter is written
	    // once per key, not once per part number.
	    if (executedFromODT) {
		holder = generatePNCounterValues_OnlyODT(context,
			strCurrentCounterKey, boGenRef, listCurrentPNs.size());
	    }
	    else {
		holder = generatePNCounterValues(context,
			strCurrentCounterKey, boGenRef, listCurrentPNs.size());
	    }

	    // generate the PNs from the counter
	    Iterator<String> itrCurrentPNs = listCurrentPNs.iterator();
	    // Part numbers get consecutive values from the reserved start, e.g. start "0041" with
	    // three part numbers gives 0041, 0042, 0043. A part number listed twice consumes two
	    // values and keeps the later one.
	    while (itrCurrentPNs.hasNext()) {
		// get the part number
		String strReferencePN = itrCurrentPNs.next();

		// store the current generated value
		mapPNAndCounterValue.put(strReferencePN,
			holder.getCounterValueAndGenerateNxtNumber());
	    }

	}

	// Keyed by part number; an empty input map gives an empty result.
	return mapPNAndCounterValue;
    }

    /*
     * Variant used for ODT execution: works on the given context without a
     * frame context, to avoid frame context issues inside ODTs
     */
    private CounterHolder generatePNCounterValues_OnlyODT(Context context,
	    String strCurrentCounterKey, BusinessObject boGenRef,
	    int howManyPNs) throws MatrixException {
	System.out
		.println("Should execute only for ODT's, to avoid framecontext issue inside ODTS !!!");

	createPartNumberCounterGeneratorObj(context, strCurrentCounterKey, boGenRef);

	CounterHolder holder = null;

	// get the new counter generator next number
	do {
	    // In ODT mode getPNValue skips the stamp check and never returns null, so this loop runs
	    // once.
	    holder = getPNValue(context, boGenRef, howManyPNs);
	}
	while (holder == null);

	return holder;
    }

    private CounterHolder generatePNCounterValues(Context inCtx,
	    String strCurrentCounterKey, BusinessObject boGenRef,
	    int howManyPNs) throws MatrixException {

	CounterHolder holder = null;

	// create a framecontext
	Context context = inCtx.getFrameContext("generatePNCounterValues");
	// Creation and reservation run in their own transaction on the frame context: committed on
	// success, aborted and rethrown on MatrixException, and the frame context is closed in every
	// case.
	context.start(true);

	try {
	    createPartNumberCounterGeneratorObj(context, strCurrentCounterKey, boGenRef);

	    // get the new counter generator next number
	    do {
		// Retries with a fresh read until the stamp check succeeds; there is no retry limit.
		holder = getPNValue(context, boGenRef, howManyPNs);
	    }
	    while (holder == null);

	    context.commit();
	}
	catch(MatrixException mEx) {
	    context.abort();
	    throw mEx;
	}
	finally {
	    context.close();
	}

	return holder;
    }

    /*
     * Checks if the command is executed from ODT or not and return true if
     * executed from ODT
     */
    private boolean isExecutedFromODT(Context context) {
	// Any case of "true" counts; a missing value means not ODT.
	return ("True".equalsIgnoreCase(context
		.getCustomData("XEN_ODTExecution_Mode")));
    }

    /*
     * Reads the counter generator and reserves the given number of counter
     * values when the CE stamp check succeeds (or when executed from ODT);
     * returns null otherwise so that the caller retries. The counter starts at
     * least from the user-defined initial value, adjusted to the counter size.
     */
    private CounterHolder getPNValue(Context context, BusinessObject boGenRef,
	    int iNumberOfPNs) throws MatrixException {

	CounterHolder holder = null;

	String strAttr_NextCounter = PartNumberUtil.getSchemaProperty(context,
		"attribute_PartNumberGenerator.NextCounter");
	String strAttr = "attribute[" + strAttr_NextCounter + "]";
	StringList slGenData = new StringList("cestamp");
	slGenData.add(strAttr);
	slGenData.add("physicalid");
	slGenData.add("name");

	BusinessObjectWithSelect boSelWithCEStamp = boGenRef
		.select(context, slGenData);

	String strCEStamp = boSelWithCEStamp
		.getSelectData("cestamp");
	String strCounterValue = boSelWithCEStamp.getSelectData(strAttr);
	// The stored value is brought to the counter size before being compared with the start values.
	strCounterValue = getCurrentCounterValueMatchingtoCounterSize(strCounterValue);

	String strNameOfCounter = boSelWithCEStamp
		.getSelectData("name");
	// The default counter key is floored only by the user initial value; any other counter is
	// floored by the start value the master service gives for that counter name.
	String strReferenceCounterValue = "";

	// check the reference and compare with the previous counter
        if ("type_VPMReference"
		.equals(strNameOfCounter)) {
	    String strInitialValueReference = counterUserDefinedInitialValue;
	    strReferenceCounterValue = PartNumberUtil.getGreaterValue(
		    strCounterValue, strInitialValueReference);
	}
	else {// check the reference from the parameter master object
	    String strInitialValueReference = itemNumberMasterService
		    .getNewCounterStartValue(strNameOfCounter,
			    counterUserDefinedInitialValue);
	    strReferenceCounterValue = PartNumberUtil.getGreaterValue(
		    strCounterValue, strInitialValueReference);
	}

	// The stored counter moves past the whole reserved block, e.g. reference "0041" with three
	// part numbers stores "0044", while the holder starts at "0041".
	String strNextCounterValue = getNextNumber(strReferenceCounterValue,
		iNumberOfPNs);

	boolean bLockObtained;

	// For JUnit concurrency tests, force a CE stamp mismatch
	if ("True".equals(context
		.getCustomData("JunitODTConcurrentUserTest"))) {
	    // Test hook that overwrites characters 1 to 4 of the stamp to force one mismatch; removing
	    // the custom data makes the retry succeed. Needs a stamp of at least five characters.
	    strCEStamp = strCEStamp.replace(strCEStamp.substring(1, 5),
		    "AAAA");
	    context.removeFromCustomData("JunitODTConcurrentUserTest");
	}

	// If the stamp no longer matches the one selected above, nothing is written and null makes the
	// caller read again.
	bLockObtained = BusinessObject.checkCEStamp(context,
		boSelWithCEStamp.getSelectData("physicalid"),
		strCEStamp);

	// When executed from ODT, the CE stamp check is not required
	if (bLockObtained || executedFromODT) {
	    boGenRef.setAttributeValue(context, strAttr_NextCounter,
		    strNextCounterValue);
	    holder = new CounterHolder(strReferenceCounterValue);
	}

	return holder;
    }

    private class CounterHolder {
	private String counterValue;

	CounterHolder(String _counterValue) {
	    counterValue = _counterValue;
	}

	/**
	 * Returns the current value, then advances by one while keeping its zero-padded width.
	 */
	String getCounterValueAndGenerateNxtNumber() {
	    String strRetValue = counterValue;
	    counterValue = getNextNumber(counterValue, 1);
	    return strRetValue;
	}
    }

    /*
     * Function that will provide the next counter value
     *
     * @param sCurrentCounterValue
     *
     * @param HowManyToGenerate
     *
     * @return String new generated counterValue
     */
    private String getNextNumber(String sCurrentCounterValue,
	    int HowManyToGenerate) {
	// Convert the String to long
	long lCounterValue = Long.parseLong(sCurrentCounterValue);
	// parseLong throws NumberFormatException on an empty or non-numeric value. The input width is
	// kept and grows only on carry: "0099" plus 1 gives "0100", "99" plus 1 gives "100".
	lCounterValue += HowManyToGenerate;

	// apply the zero prefix for maitaining the same format as initial input
	return (getZeroPrefixedValue(Long.toString(lCounterValue),
		sCurrentCounterValue));
    }

    /*
     * Creates the part number generator business object that will generate the
     * counter number based on user defined value */
    private void createPartNumberCounterGeneratorObj(Context context,
	    String strCurrentCounterKey, BusinessObject boGenRef)
		    throws MatrixException {

	// An existing generator is left unchanged, so initial values apply only when it is created.
	if (boGenRef.exists(context)) {
	    return;
	}

	String strInitCounterValue = "";

	// The default counter takes its start from older counter sources; other keys use the
	// configured start value.
	if ("type_VPMReference"
		.equals(strCurrentCounterKey)) {
	    strInitCounterValue = autoMigrateExprToObjectGenerator(context);
	}
	else {
	    strInitCounterValue = getInitialCounterValue(strCurrentCounterKey);
	}

	AttributeList alCurrentGenAttr = new AttributeList(1);

	// Attribute of the Part Number Generator
	String strAttrNextCounter = PartNumberUtil.getSchemaProperty(context,
		"attribute_PartNumberGenerator.NextCounter");
	Attribute attrNextCounter = new Attribute(
		new AttributeType(strAttrNextCounter), strInitCounterValue);
	alCurrentGenAttr.add(attrNextCounter);

	// The master object is created if missing before the new generator is connected to it.
	boGenRef.create(context, PartNumberUtil.getSchemaProperty(context, "policy_PartNumberGenerator"),
		null, alCurrentGenAttr);

	// masterService, create the object and connect the created geenrator
	itemNumberMasterService.createMasterObject(context);
	itemNumberMasterService.connectItemNumberGenerator(context, boGenRef);
    }

    /*
     * Adds leading zeros to, or removes leading zeros from, the current counter
     * value to match the counter size
     *
     * @param strCurrentCounterValue
     *
     * @return String
     */
    private String getCurrentCounterValueMatchingtoCounterSize(
	    String strCurrentCounterValue) {

	String strRetValue = strCurrentCounterValue;
	boolean bToSuppress = false;

	// a value longer than the counter size gets its leading zeros removed
	int iCurrentSize = strRetValue.length();
	// Examples with size 4: "7" becomes "0007", "000123" becomes "0123".
	int iDiff = iCounterSize - iCurrentSize;

	if (iDiff < 0) {
	    iDiff = iCurrentSize - iCounterSize;
	    bToSuppress = true;
	}

	for (int iIndex = 0; iIndex < iDiff; iIndex++) {
	    if (bToSuppress) {
		// Only leading zeros are removed, so "12345" stays five digits with size 4.
		if (strRetValue.startsWith("0"))
		    strRetValue = strRetValue.substring(1);
	    }
	    else {
		strRetValue = "0" + strRetValue;
	    }
	}

	return strRetValue;
    }

    /*
     * The new counter need not start with 1 always; it can start with the
     * defined start value also
     * */
    private String getInitialCounterValue(String strCurrentCounterKey) {

	String strNewCounterStartValue = itemNumberMasterService
		.getNewCounterStartValue(strCurrentCounterKey,
			counterUserDefinedInitialValue);

	// use user defined start value if specified
	if (PartNumberUtil.isNotNullAndNotEmpty(strNewCounterStartValue)) {
	    return strNewCounterStartValue;
	}

	/*
	 * Otherwise start from the user defined initial value, with zero
	 * replaced by one
	 */
	long lCounterStartValue = Long.parseLong(counterUserDefinedInitialValue);
	// Zero is raised to one with its width kept, e.g. "000" becomes "001"; an empty initial value
	// makes parseLong throw.
	lCounterStartValue = (lCounterStartValue == 0) ? 1
		: lCounterStartValue;
	strNewCounterStartValue = Long.toString(lCounterStartValue);

	return getZeroPrefixedValue(strNewCounterStartValue,
		counterUserDefinedInitialValue);
    }

    /*
     * Adds leading zeroes in front of the current value until it has the
     * length of the user defined value
     */
    private String getZeroPrefixedValue(String strCurrentCounterValue,
	    String strUserDefined) {
	String strRetValue = strCurrentCounterValue;

	int iCurrentSize = strCurrentCounterValue.length();
	int iUserDefinedSize = strUserDefined.length();

	// user is having a size greater than current value
	int iDiff = iUserDefinedSize - iCurrentSize;

	// Pads only and never truncates: "5" against "000" gives "005".
	if (iDiff > 0) {
	    for (int iIndex = 0; iIndex < iDiff; iIndex++) {
		strRetValue = "0" + strRetValue;
	    }
	}

	return strRetValue;
    }

    /*
     * Gets the initial counter value: the next number of the generator
     * "ENOEnterprisePartNumberCounterGenerator" if it exists, else the value of
     * the expression ENOXENGPartNumberCounter incremented by one, else 1; the
     * result is adjusted to the counter size
     */
    private String autoMigrateExprToObjectGenerator(Context context)
	    throws MatrixException {
	String nextCounterExtension = "ENOXENGPartNumberCounter";
	// Used when no older source supplies a value.
	String nextCounter = "1";

	BusinessObject genObj = new BusinessObject(PartNumberUtil.getSchemaProperty(context, "type_eServiceNumberGenerator"),
		"ENOEnterprisePartNumberCounterGenerator", "",
		"eService Administration");

	if (genObj.exists(context)) {
	    String strNxtNumber = PartNumberUtil.getSchemaProperty(context, "attribute_eServiceNextNumber");
	    nextCounter = genObj.getAttributeValues(context, strNxtNumber)
		    .getValue();

	}
	else {
	    String nextCounterValue = MqlUtil.mqlCommand(context, "list expression $1 select $2 dump", true,
		    nextCounterExtension, "value");

	    // No expression value means counting starts at "1".
	    if (PartNumberUtil.isNullOrEmpty(nextCounterValue)) {
		nextCounter = "1";
	    }
	    else {
		// Increment the value of compatibility counter by 1 and
		// maintaing the back compatiblity with size !!!
		long lCounterValue = Long.parseLong(nextCounterValue);
		// The expression holds the last value used, so one is added with its width kept: "0041"
		// gives "0042".
		lCounterValue += 1;
		nextCounter = Long.toString(lCounterValue);
		nextCounter = getZeroPrefixedValue(nextCounter,
			nextCounterValue);
	    }

	}
	// maintain the counter size
	nextCounter = getCurrentCounterValueMatchingtoCounterSize(nextCounter);

	return nextCounter;
    }
}
