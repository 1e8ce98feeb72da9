package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.partnumbermanagement.content.kernel.KernelService;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.db.Visuals;
import matrix.util.MatrixException;
import matrix.util.StringList;

/*
 * Wraps the part number master object: its configuration, the counter
 * unicity order, the admin defined counter start values and the connection
 * to the counter generators.
 */
final class PartNumberMasterService {

    private JsonObject configurations = null;
    /**
     * When the master does not exist at construction, configurations, masterObjectWithSelect and
     * counterUnicityOrder stay null.
     */
    private BusinessObject itemMasterBusObject = null;
    private BusinessObjectWithSelect masterObjectWithSelect = null;
    private boolean masterObjectExists = false;
    private String strMasterObjectId = null;

    private String[] counterUnicityOrder = null;
    private Map<String, String> mapCounterNameAndStartCounterValue = new HashMap<String, String>();
    private JsonObject StartCounterValue_ValueAndCounterMapping = null;

    PartNumberMasterService(Context context, String itemMasterName,
	    String itemMasterRevision) throws MatrixException {

	itemMasterBusObject = new BusinessObject(PartNumberUtil.getSchemaProperty(context, "type_PartNumberMaster"),
		itemMasterName, itemMasterRevision, "eService Administration");

	if (itemMasterBusObject.exists(context)) {
	    masterObjectExists = true;
	    strMasterObjectId = itemMasterBusObject.getObjectId(context);

	    String strAttr_NextSequenceCode = PartNumberUtil.getSchemaProperty(context,
		    "attribute_PartNumberMaster.NextSequenceCode");
	    String strAttr_Configuration = PartNumberUtil.getSchemaProperty(context,
		    "attribute_PartNumberMaster.Configuration");
	    String strAttrNextSequenceCode = "attribute[" + strAttr_NextSequenceCode + "]";
	    String strAttrConfiguration = "attribute[" + strAttr_Configuration + "]";

	    StringList objectSelects = new StringList(strAttrNextSequenceCode);
	    objectSelects.add(strAttrConfiguration);
	    objectSelects.add("physicalid");
	    objectSelects.add("cestamp");

	    masterObjectWithSelect = itemMasterBusObject.select(context,
		    objectSelects);

	    String strConfigurationJson = masterObjectWithSelect
		    .getSelectData(strAttrConfiguration);

	    configurations = PartNumberUtil.readJsonObjectFromString(strConfigurationJson);

	    // Split on commas without trimming, so "A, B" gives "A" and " B".
	    counterUnicityOrder = getStoredCounterUnicityOrder().split(",");
	}

    }

    /*
     * Stores the administrator defined start value of the given counter, if a
     * mapping exists for the counter key
     */
    final void setCounterStartValue(String counterName, String counterKey,
	    String counterValue) {

	// Without a mapping set through setAdminDefinedAttrValueStartCounterValue, or without this key
	// in it, nothing is stored and the configured default applies.
	if (StartCounterValue_ValueAndCounterMapping != null
		&& StartCounterValue_ValueAndCounterMapping
			.containsKey(counterKey)) {
	    JsonObject jsonObject = StartCounterValue_ValueAndCounterMapping
		    .getJsonObject(counterKey);

	    String strNewValue_AdminUserDefined = PartNumberUtil.getJsonStringValueForKey(jsonObject,
		    counterValue);
	    // Keyed by counter name; a later call for the same name overwrites the value.
	    mapCounterNameAndStartCounterValue.put(counterName,
		    strNewValue_AdminUserDefined);
	}
    }

    final void setAdminDefinedAttrValueStartCounterValue(
	    JsonObject adminDefinedAttrValueStartCounterValue) {
	StartCounterValue_ValueAndCounterMapping = adminDefinedAttrValueStartCounterValue;
    }

    final String getObjectId() {
	return this.strMasterObjectId;
    }

    /*
     * Reads the next sequence code stored on the master object; returns null
     * when no master object id is given
     */
    static final String getStoredNextSequenceCode(Context context,
	    String strMasterID) throws MatrixException {

	// A null or empty id returns null without reading anything.
	if (PartNumberUtil.isNotNullAndNotEmpty(strMasterID)) {
	    String strAttr = PartNumberUtil.getSchemaProperty(context, "attribute_PartNumberMaster.NextSequenceCode");
	    return (KernelService.getBusinessObjectInfo(context, strMasterID,
		    new String[] {"attribute[" + strAttr + "]"})).getSelectData(
			    "attribute[" + strAttr + "]");
	}

	return null;
    }

    private String getStoredCounterUnicityOrder() {
	return PartNumberUtil.getJsonStringValueForKey(configurations, "CounterUnicityOrder");
    }

    /*
     * Returns the admin defined start value of the counter if set, else the
     * greater of the given initial value and the configured new counter value
     * */
    final String getNewCounterStartValue(String strCurrentCounterKey,
	    String strInitialCounterValue) {
	String strNewValue = "";

	// Use the admin defined start value if set
	if (mapCounterNameAndStartCounterValue
		.containsKey(strCurrentCounterKey)) {
	    // The admin value is returned as is, without comparing it to the given initial value.
	    strNewValue = mapCounterNameAndStartCounterValue
		    .get(strCurrentCounterKey);
	    return strNewValue;
	}

	// Use global counter if exists
	String strGlobalConfiguredValue = PartNumberUtil.getJsonStringValueForKey(configurations, "NewCounterValue");
	strNewValue = PartNumberUtil.getGreaterValue(strInitialCounterValue,
		strGlobalConfiguredValue);

	return strNewValue;

    }

    /*
     * Sets the next sequence code stored on the master object to the given
     * value
     */
    static final void updateNextSequenceCode(Context context, String strMasterID,
	    String strNextSequence) throws MatrixException {

	BusinessObject masterObject = KernelService.getBusinessObject(context,
		strMasterID);
	// Overwrites the code without reading or checking its current value.
	masterObject.setAttributeValue(context, PartNumberUtil.getSchemaProperty(context, "attribute_PartNumberMaster.NextSequenceCode"), strNextSequence);
    }

    /*
     * Will return the ORDER of the Admin defined Counter sequence in which
     * unique names to be generated, as stored in the configuration of the
     * master object; null if the master object did not exist
     */
    final String[] getCounterUnicityOrder() {
	return counterUnicityOrder;
    }

    /*
     * Connects the given generator object to the item master object
     */
    final void connectItemNumberGenerator(Context context,
	    BusinessObject generatorObj) throws MatrixException {

	itemMasterBusObject.connect(context, new Visuals(), new RelationshipType(
		PartNumberUtil.getSchemaProperty(context, "relationship_PartNumberGenerator")), true,
		generatorObj, new BusinessInterfaceList(), new AttributeList(), "", "",
		"", "", null);
    }

    /* Creates the master object if it does not exist yet */
    final void createMasterObject(Context context) throws MatrixException {
	// Relies on the flag from construction or an earlier call, not on a new existence check;
	// configuration and unicity order stay null after creating here.
	if (!this.masterObjectExists) {
	    AttributeList alMasterAttr = new AttributeList(1);
	    // A new master starts its sequence code at "AA".
	    Attribute attr = new Attribute(new AttributeType(PartNumberUtil.getSchemaProperty(context, "attribute_PartNumberMaster.NextSequenceCode")),
		    "AA");
	    alMasterAttr.add(attr);

	    itemMasterBusObject.create(context, PartNumberUtil.getSchemaProperty(context, "policy_PartNumberGenerator"),
		    null, alMasterAttr);

	    strMasterObjectId = itemMasterBusObject.getObjectId(context);
	    this.masterObjectExists = true;
	}
    }
}
