package com.lanvebex.partnumbermanagement.content.impl;

import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.EIN_ALL_REVISION_NOTSAME_CHECK_FALIED;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.EIN_DEFORMABLE_CHECK_FALIED;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.EIN_UNIQUENESS_CHECK_FALIED;

import com.lanvebex.partnumbermanagement.content.eventMessageimpl.EnterpriseItemNumberEventMessage;
import com.lanvebex.partnumbermanagement.content.exceptions.PartNumberFrameworkException;
import com.lanvebex.partnumbermanagement.content.kernel.KernelService;
import com.lanvebex.partnumbermanagement.content.util.PartNumberLicenseUtil;
import com.lanvebex.partnumbermanagement.content.util.PartNumberMessageUtil;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.lanvebex.partnumbermanagement.services.IPartNumberAdminPreferences;
import com.lanvebex.partnumbermanagement.services.IPartNumberServices;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Adapter for PartNumberServices, manages the part numbering logic for an business object.
 * It enables Part Number for business object as well as computes/ sets/ unsets/ copies Part Number on business object.
 *
 */
public abstract class PartNumberServicesAdapter implements IPartNumberServices
{
    private String strSecurityTokenRole = null;
    private String strSecurityTokenProject = null;
    private String strSecurityTokenOrganization = null;
    private boolean boolLongTransactionMode = false;
    private boolean boolExternalModeSet = false;
    /**
     * Types known to derive from the managed parent type. Filled in by validateUniquenessOfPN.
     */
    private StringList listCacheInputedTypes;
    private IPartNumberAdminPreferences parameterizationPreferences;
    /**
     * Set by each setPartNumbers(JsonObject) call; read through getUserMappedSuggestedPartNumber.
     */
    private JsonObject userMappedRevisionsPNValue = null;

    /**
     *
     * @param context Context
     * @throws MatrixException in case of error
     */
    protected PartNumberServicesAdapter(Context context)
        throws MatrixException
    {
        setSecurityToken(context);
        // Clears any skip-modify-trigger parameter left on the context, so writes made outside
        // setPartNumbers and copyPartNumbers still fire triggers.
        PartNumberUtil.removeSkipModifyTriggerParam(context);
        parameterizationPreferences = getParameterizationPreferences(context);        
        // getManagedParentType and getParameterizationPreferences are overridable and run from
        // this constructor, before a subclass's own fields are initialized. Overrides must not
        // rely on subclass instance fields. The type cache starts with the managed parent type so
        // that it never needs a derivation lookup.
        listCacheInputedTypes = new StringList(getManagedParentType(context));
    }

    /**
     * Indicates whether an adaptor has formula definition
     * @param context context
     * @return boolean
     * @throws MatrixException in case of error
     */
    public boolean hasFormulaDefined(Context context)
            throws MatrixException
    {
        return false;
    }
    
    /**
     * Define if Computation and Set Part Number is done in Long Transaction Mode or not.
     * Default value is False.
     *
     * @param longTransactionMode boolean
     */
    public final void setLongTransactionMode(boolean longTransactionMode)
    {
        boolLongTransactionMode = longTransactionMode;
    }

    /**
     * Define if Computation and Set Part Number is done in External Format or not.
     * Default value is False.
     *
     * @param externalMode boolean
     */
    public final void setExternalMode(boolean externalMode)
    {
        boolExternalModeSet = externalMode;
    }

    /**
     * Computes the item number (manufacturing item number specially applicable for manufacturing engineering item) for given engineering/
     * manufacturing items and return JsonObject.
     * In Long transaction Mode, this API will return computed item numbers in response without storing it
     * in object attribute. This API should be called before call of any change/revision operation and setPartNumbers() should be called after
     * successful completion of change / revision operation.
     * 2. In non Long Transaction Mode, this should be used standalone and generated item number should be stored in object attribute.
     *
     * @param context Context context
     * @param physicalIds array of String. Always should be non null.
     * @param optionalParams Hashtable. Optional parameters to configure computation and set.
     * e.g. For UserInput ItemNumberGenerator.
     * @return JsonObject Example of JSON object structure is
     * {@link #computePartNumbers}
     * @throws MatrixException in case of error
     */
    @Override
    public final JsonObject computePartNumbers(Context context, String[] physicalIds, Hashtable<String, Object> optionalParams)
        throws MatrixException
    {
        // validate License
        validateSetPartNumberAuthorized(context);

        String strEIN;
        // Only ids whose objects exist are queried. Order follows the input array.
        String[] strEngineeItemIds = getObjectExistIds(context, physicalIds);
        StringList listEngrItemSelects = getEngItemSelectables(context);
        // The interface selectable is needed by getExistingPartNumber to decide on the external
        // format request message.
        listEngrItemSelects.add(getPartNumberInterfaceSelectable(context));
        listEngrItemSelects.addAll(getSetPartNumberObjectSelect(context));

        // This should have the same order as in the physicalIds list.
        Map<String, BusinessObjectWithSelect> mapEngrItems = getBusinessObjectWithSelectDatMap(context, strEngineeItemIds, listEngrItemSelects);
        JsonArrayBuilder objJsonResultArray = Json.createArrayBuilder();
        // Keyed by type.name, which is the same for every revision of an object. Selecting two
        // revisions of one object therefore hits the check below. Only objects with modify access
        // are recorded.
        Map<String, String> mapEINs = new HashMap<>();

        boolean blockSetEIN = isBlockManualSetEIN(context);
        boolean manualInputSetEIN = isManualInputSetForEIN(context);
        String strItemNumberGenerator = setEINFormat(context);
        for (BusinessObjectWithSelect businessObjectWithSelect : mapEngrItems.values()) {
            JsonObjectBuilder resultObj = Json.createObjectBuilder();
            String strExistingEIN = getExistingPartNumber(context, businessObjectWithSelect);
            String strEngItemUnqID = businessObjectWithSelect.getSelectData("type") + "." + businessObjectWithSelect.getSelectData("name");

            // A deformed object only reports DeformableEIN when the deformable product has a
            // non-empty number.
            if ("True".equalsIgnoreCase(businessObjectWithSelect.getSelectData("paths[SemanticRelation]"))) {
                strEIN = PartNumberUtil.getDeformableProductEIN(context, businessObjectWithSelect.getSelectData("physicalid"));
                if (PartNumberUtil.isNotNullAndNotEmpty(strEIN)) {
                    resultObj.add("DeformableEIN", strEIN);
                }
            }
            resultObj.add("physicalid", businessObjectWithSelect.getSelectData("physicalid"));
            resultObj.add("partNumber", strExistingEIN);
            resultObj.add("revision", businessObjectWithSelect.getSelectData("revision"));
            resultObj.add("Deformed", businessObjectWithSelect.getSelectData("paths[SemanticRelation]"));

            // Throws on the first duplicate, so the whole call fails and no partial result is
            // returned.
            if (mapEINs.get(strEngItemUnqID) != null) {
                throw new PartNumberFrameworkException(PartNumberUtil.getNLSMessage(context, "PartNumberManagement.SetEINMultipleRevisionSelected.ErrorMessage", null));
            } else if (checkModifyAccess(context, businessObjectWithSelect)) {
                // getNewPartNumber must not return null. JsonObjectBuilder.add throws
                // NullPointerException on a null String value, and a null in mapEINs would also
                // hide a duplicate revision from the check above.
                strEIN = blockSetEIN ? "" : getNewPartNumber(context, businessObjectWithSelect);
                resultObj.add("computedPartNumber", strEIN);
                resultObj.add("status", "computed");

                // Numbers already carried by other revisions. The list is empty unless the
                // all-revisions check is required.
                StringList listSuggestedEIN = getSuggestedPartNumber(context, businessObjectWithSelect.getSelectData("physicalid"), businessObjectWithSelect.getSelectData("type"), businessObjectWithSelect.getSelectData("name"));
                if (listSuggestedEIN.size() > 0) {
                    // The object's own existing number is added so that it appears among the
                    // choices. For example, other revisions carrying "A1" and this object carrying
                    // "B2" give both values.
                    if (PartNumberUtil.isNotNullAndNotEmpty(strExistingEIN) && !listSuggestedEIN.contains(strExistingEIN)) {
                        listSuggestedEIN.add(strExistingEIN);
                    }
                    resultObj.add("AllRevisionsPartNumber", PartNumberUtil.getValuesinJsonArray(listSuggestedEIN));
                }
                mapEINs.put(strEngItemUnqID, strEIN);
            } else {
                resultObj.add("computedPartNumber", "");
                resultObj.add("status", "error");
            }
            objJsonResultArray.add(resultObj.build());
        }

        // Only long transaction mode reports ids whose objects do not exist; otherwise they are
        // left out of the result. For example, inputs [a, b, c] with existing [a, c] add an entry
        // for b.
        if (isLongTransactionMode()) {
            String[] missingEngineeItemIds = physicalIds;
            if (strEngineeItemIds.length != 0) {
                List<String> strSelectedEngineeItemIds = Arrays.asList(strEngineeItemIds);
                missingEngineeItemIds = Arrays.stream(physicalIds).filter(eng -> !strSelectedEngineeItemIds.contains(eng)).toArray(String[]::new);
            }
            for (String strEngineeItemId : missingEngineeItemIds) {
                JsonObjectBuilder errorObj = Json.createObjectBuilder();
                // entries for ids whose objects do not exist in the database
                errorObj.add("physicalid", strEngineeItemId);
                errorObj.add("computedPartNumber", "");
                errorObj.add("status", "computed");
                objJsonResultArray.add(errorObj.build());
            }
        }

        // Creation of array to be returned.
        JsonObjectBuilder jsonObjectResult = Json.createObjectBuilder();
        jsonObjectResult.add("references", objJsonResultArray.build());
        // Supplied by the subclass. It also drives the Automatic format mapping in setEINFormat.
        jsonObjectResult.add("ItemNumberGenerator", getItemNumberGeneratorType());
        jsonObjectResult.add("status", "success");

        jsonObjectResult.add("FormulaConfigured", getFormulaDefined(context));
        // These flags are sent as the strings "True"/"False", not as JSON booleans.
        jsonObjectResult.add("BlockManualSetEIN", blockSetEIN ? "True" : "False");
        jsonObjectResult.add("ConfiguredFormulaExpression", getExistingAdminDefinedExpr(context));
        jsonObjectResult.add("ManualORFreeInputForEIN", manualInputSetEIN ? "True" : "False");
        jsonObjectResult.add("SetEnterpriseItemNumberGenerator", strItemNumberGenerator);

        // Attribute mapping is only sent when the resolved generator is Formula.
        if ("Formula".equalsIgnoreCase(strItemNumberGenerator)) {
            jsonObjectResult.add("AttributesAndNLSMapping", KernelService.getPhysicalProductAttributes(context));
        }
        return jsonObjectResult.build();
    }

    /**
     * Returns the parent type whose derived types are managed for number generation.
     *
     * @return String the managed parent type.
     * Override this method to add new type for number generation
     */
    protected String getManagedParentType(Context context) {
        return "VPMReference";
    }

    /**
     * Set/ Commits the item number (manufacturing item number specially applicable for manufacturing engineering item)
     * for given engineering/ manufacturing items.
     * In Long Transaction Mode: this API only returns the item numbers in the response without setting the attribute.
     * In Non Long Transaction Mode: In this mode this API will also do the registration of the item Number
     * with the external systems and persist a Business Interface.
     *
     * @param context Context
     * @param partNumberJsonObject Map of Engineering Item id as key and Part Number as value that is to be set on responding business objects.
     * @param optionalParams Hashtable Optional parameters to configure validate and set operation.
     * @return JsonObject. Example of JSON object structure
     *
     * {@link #setPartNumbers}
     * @throws MatrixException in case of error
     */
    @Override
    public final JsonObject setPartNumbers(Context context, JsonObject partNumberJsonObject, Hashtable<String, Object> optionalParams)
        throws MatrixException
    {
        // validate License
        validateSetPartNumberAuthorized(context);

        // Must run before validateUpdateExistingPN and getCounterUpdatedPartNumbers, which both
        // read the stored map. Each call replaces the map held by this instance.
        setUserMappedAllRevSamePN(optionalParams);
        String strPNInterfaceSelectable = getPartNumberInterfaceSelectable(context);
        StringList strEngrItemSelect = PartNumberUtil.getEngrItemCommonSelectables();
        strEngrItemSelect.add(strPNInterfaceSelectable);
        strEngrItemSelect.addAll(getSetPartNumberObjectSelect(context));
        String[] strEngineeItemIds = PartNumberUtil.getKeys(partNumberJsonObject).toArray(new String [0]);
        String[] strExistingEngineeItemIds = getObjectExistIds(context, strEngineeItemIds);
        Map<String, BusinessObjectWithSelect> mapEngrItems = getBusinessObjectWithSelectDatMap(context, strExistingEngineeItemIds, strEngrItemSelect);
     
        // check that revisions of the selected references do not already carry different part numbers
        JsonArray objValidationUpdateError = validateUpdateExistingPN(context, mapEngrItems);
        if (objValidationUpdateError.size() > 0) {
            return getErrorStatusJsonObject(objValidationUpdateError);
        }
        
        /*
         * Get Part Number of selected references.
         * A user mapped part number takes precedence over the input value.
         */
        Map<String, String> mapComputedEIN = getCounterUpdatedPartNumbers(context, partNumberJsonObject, mapEngrItems);
        
        // Do part Number uniqueness, deformable and all revisions validation
        JsonArray objValidationError = validateItemNumbersToSet(context, mapEngrItems, mapComputedEIN);
        if (objValidationError.size() > 0) {
            return getErrorStatusJsonObject(objValidationError);
        }
        JsonArrayBuilder objJsonResultArray = Json.createArrayBuilder();
        List<BusinessObjectWithSelect> engrItemListForFactsChangeLog = new ArrayList<>();
        // The skip-modify-trigger parameter is set before any write and removed in finally, so it
        // is cleared whether the loop succeeds or throws.
        PartNumberUtil.setSkipModifyTriggerParam(context);
        try {
            BusinessInterface bizPartNumberInterface = new BusinessInterface(getPartNumberInterface(context), context.getVault());
            for (BusinessObjectWithSelect businessObjectWithSelect : mapEngrItems.values()) {
                // use eventName to indicate action
                String eventName = "ModifyEnterpriseItemNumber";
                String strObjectId = businessObjectWithSelect.getSelectData("physicalid");
                if (!mapComputedEIN.containsKey(strObjectId)) {
                    continue;
                }
                String strNewEIN = mapComputedEIN.get(strObjectId);
                BusinessObject busEngrItem = new BusinessObject(strObjectId);
                // In long transaction mode nothing is written and no interface, event or fact log
                // entry is produced. The numbers are only echoed back.
                if (!isLongTransactionMode()) {
                    if (!"True".equalsIgnoreCase(businessObjectWithSelect.getSelectData(strPNInterfaceSelectable))) {
                        busEngrItem.addBusinessInterface(context, bizPartNumberInterface);
                        eventName = "AddEnterpriseItemNumber";
                    }
                    try {
                        // an empty part number means a number is requested
                        if (PartNumberUtil.isNullOrEmpty(strNewEIN)) {
                            eventName = "RequestEnterpriseItemNumber";
                        }
                        // In the request case the attribute is written as an empty string.
                        // getExistingPartNumber later shows the request message for such objects
                        // when external mode is set.
                        busEngrItem.setAttributeValue(context, "EnterpriseExtension.V_PartNumber", strNewEIN);
                        engrItemListForFactsChangeLog.add(businessObjectWithSelect);
                        // Writes and events are done object by object. If a later object fails,
                        // earlier objects keep their new values and their events have already been
                        // sent.
                        sendEnterpriseItemNumberEventMessage(context, strObjectId, eventName);
                    } catch (MatrixException e) {
                        // Only the message is carried over into the new exception; the original
                        // exception is not attached.
                        throw new PartNumberFrameworkException(e.getMessage());
                    }
                }
                // Formatting of array to be returned.
                JsonObjectBuilder resultObj = Json.createObjectBuilder();
                resultObj.add("physicalid", strObjectId);
                resultObj.add("partNumber", strNewEIN);
                objJsonResultArray.add(resultObj.build());
            }
            if(isLongTransactionMode()){
                String[] missingObjects = strEngineeItemIds;
                if (strExistingEngineeItemIds.length != 0) {
                    List<String> engrItem = Arrays.asList(strExistingEngineeItemIds);
                    missingObjects =  Arrays.stream(strEngineeItemIds).filter(eng -> !engrItem.contains(eng)).toArray(String[]::new);
                }
                for(String obj: missingObjects){
                    JsonObjectBuilder errorObj = Json.createObjectBuilder();
                    // entries for ids whose objects do not exist in the database
                    errorObj.add("physicalid", obj);
                    errorObj.add("partNumber", mapComputedEIN.get(obj));
                    objJsonResultArray.add(errorObj.build());
                }
            }
            if(!isLongTransactionMode()){
                // Receives every input id, including those whose objects do not exist.
                executePostPartNumberingRule(context, strEngineeItemIds);
            }
        } finally {
            PartNumberUtil.removeSkipModifyTriggerParam(context);
        }
        if (!isLongTransactionMode()) {
            // Runs after the trigger parameter has been removed, and only for objects whose
            // attribute was written.
            updateUserFactsChangeLog(context, engrItemListForFactsChangeLog);
        }
        // Creation of array to be returned.
        JsonObjectBuilder jsonObjectResult = Json.createObjectBuilder();
        jsonObjectResult.add("references", objJsonResultArray.build());
        jsonObjectResult.add("status", "success");
        return jsonObjectResult.build();
    }
    
    /**
     * This method is responsible to update user fact change log.
     * @param context context
     * @param listOfEngrItem List of modified business objects
     * @throws MatrixException in case any error return exception
     */
    protected void updateUserFactsChangeLog(Context context,List<BusinessObjectWithSelect> listOfEngrItem) throws MatrixException {
        UserFactsChangeLogService objService = new UserFactsChangeLogService();
        objService.updateUserFacts(context, listOfEngrItem);
    }
    
    /**
     * This method used for notifying the Partner system after the Part Number has changes in the enovia server by sending an event notification.
     * @param context context
     * @param physicalID physical id of the modified object
     * @param eventName name of the event to send
     */
    protected void sendEnterpriseItemNumberEventMessage(Context context ,String physicalID, String eventName) {
        EnterpriseItemNumberEventMessage.sendEnterpriseItemNumberEventMessage(context,physicalID,eventName);
    }
    
    protected void executePostPartNumberingRule(Context context ,String[] engrItemIds) throws MatrixException {
        new PostPartNumberingServices(context,getManagedParentType(context)).executePostPartNumberingRule(context, engrItemIds);
    }

    /**
     * Computes and commmits the item number (manufacturing number specially applicable for manufacturing engineering item)
     * for given engineering/ manufacturing items and return JsonObject.
     * In Long transaction Mode, returns the computed item numbers without storing it
     * in object attribute. This API should be called before call of any change/ revision/ configuration operation.
     * 2. In non Long Transaction Mode, this should be used standalone and generated item number should be stored in object attribute,
     * this API will also do the registration of the item Number with the external systems and persist a Business Interface.
     *
     * @param context Context
     * @param listEngrItemIds array of String. Always should be non null.
     * @param optionalParams Hashtable. Optional parameters to configure validate and set operation.
     * @return JsonObject. Example of JSON object structure is
     * {@link #setPartNumbers}
     * @throws MatrixException in case of error
     */
    @Override
    public final JsonObject setPartNumbers(Context context, String[] listEngrItemIds, Hashtable<String, Object> optionalParams)
        throws MatrixException
    {
        validateSetPartNumberAuthorized(context);
        // Hook that a subclass can use to stop the call before any computation.
        checkFormulaDefined(context);
        // Computation runs in the same mode as the later set. In long transaction mode, ids of
        // missing objects come back with an empty number and are forwarded as keys. A duplicate
        // revision throws here, before anything is set.
        JsonObject objJsonObjectComputedEIN = computePartNumbers(context, listEngrItemIds, optionalParams);
        JsonArray listComputedEIN = objJsonObjectComputedEIN.getJsonArray("references");
        JsonObjectBuilder builderComputedEIN = Json.createObjectBuilder();
        for (int i = 0; i < listComputedEIN.size(); i++) {
            // Any occurrence of the two marker strings is removed before the value is used as the
            // number to set.
            String strComputedEIN = PartNumberUtil.getJsonStringValueForKey(listComputedEIN.getJsonObject(i),"computedPartNumber").replace("@@A@@","").replace("@@T@@","");
            builderComputedEIN.add(PartNumberUtil.getJsonStringValueForKey(listComputedEIN.getJsonObject(i),"physicalid"),strComputedEIN);
        }
        return setPartNumbers(context, builderComputedEIN.build(), optionalParams);
    }

    /**
     * Unset the item number (manufacturing number specially applicable for manufacturing engineering items) from given
     * engineering/ manufacturing items and return JsonObject.
     *
     * @param context Context
     * @param listEngrItemIds array of String representing engineering item ids whose item numbers to be unset.
     * @param optionalParams Hashtable Optional parameters to configure unset operation.
     * @return JsonObject Example of JSON object structure
     * {@link #unsetPartNumbers}
     * @throws MatrixException in case of error
     */
    @Override
    public final JsonObject unsetPartNumbers(Context context, String[] listEngrItemIds, Hashtable<String, Object> optionalParams)
        throws MatrixException
    {

        JsonArrayBuilder objJsonResultArray = Json.createArrayBuilder();
        // validate License
        validateSetPartNumberAuthorized(context);

        // Get Enterprise Part Number of selected references from configured PN Interface connected
        String strPNInterfaceSelectable = getPartNumberInterfaceSelectable(context);
        StringList strEngrItemSelect = PartNumberUtil.getEngrItemCommonSelectables();
        strEngrItemSelect.add(strPNInterfaceSelectable);

        Map<String, BusinessObjectWithSelect> mapEngrItems = getBusinessObjectWithSelectDatMap(context, listEngrItemIds, strEngrItemSelect);

        // For Disable part number interface for selected engineering item.
        List<BusinessObjectWithSelect> engrItemListForFactsChangeLog = new ArrayList<>();
        BusinessInterface busInterface = new BusinessInterface(PartNumberUtil.getSchemaProperty(context,
                "interface_EnterpriseExtension"), context.getVault());
        for (BusinessObjectWithSelect businessObjectWithSelect : mapEngrItems.values()) {
            String strObjectId = businessObjectWithSelect.getSelectData("physicalid");
            // Only objects carrying the interface lose it. Every queried object is still reported
            // with an empty number.
            if ("True".equalsIgnoreCase(businessObjectWithSelect.getSelectData(strPNInterfaceSelectable))) {
                // In long transaction mode nothing is removed, but the objects are still reported.
                if (!isLongTransactionMode()) {
                    BusinessObject busEngrItem = new BusinessObject(strObjectId);
                    busEngrItem.removeBusinessInterface(context, busInterface);
                    engrItemListForFactsChangeLog.add(businessObjectWithSelect);
                    EnterpriseItemNumberEventMessage.sendEnterpriseItemNumberEventMessage(context, strObjectId, "RemoveEnterpriseItemNumber");
                }
            }
            // Formatting of array to be returned.
            JsonObjectBuilder resultObj = Json.createObjectBuilder();
            resultObj.add("physicalid", strObjectId);
            resultObj.add("partNumber", "");
            objJsonResultArray.add(resultObj.build());
        }

        // Changes to get modification fact for emxUserFacts.
        UserFactsChangeLogService objService = new UserFactsChangeLogService();
        objService.updateUserFacts(context, engrItemListForFactsChangeLog);

        // Creation of array to be returned.
        JsonObjectBuilder jsonObjectResult = Json.createObjectBuilder();
        jsonObjectResult.add("status", "success");
        jsonObjectResult.add("references", objJsonResultArray.build());
        return jsonObjectResult.build();
    }

    /**
     * Copy the item number (manufacturing number specially applicable for manufacturing engineering items)
     * of given engineering items from source engineering item and set to the same attribute
     * of target engineering items for which enterprise extension interface if enabled.
     *
     * @param context Context
     * @param partNumberJsonObject Map of object target engineering item ids as key and source engineering item ids as value
     * whose part Number to be copied.
     * @param optionalParams Hashtable. Optional parameters to configure copy operation.
     * @return JsonObject. Example of JSON object structure
     *
     * {@link #copyPartNumbers}
     * @throws MatrixException in case of error
     */
    @Override
    public final JsonObject copyPartNumbers(Context context, JsonObject partNumberJsonObject, Hashtable<String, Object> optionalParams)
        throws MatrixException
    {
        // validate License
        validateSetPartNumberAuthorized(context);
        // Each entry pairs a copyfromphysicalid source with a copytophysicalid target. Both ids
        // are fetched in one query.
        JsonArray jsonArray = partNumberJsonObject.getJsonArray("references");

        StringList strEngIds = new StringList();
        for(int i = 0;i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.getJsonObject(i);
            strEngIds.add(PartNumberUtil.getJsonStringValueForKey(jsonObject,"copyfromphysicalid"));
            strEngIds.add(PartNumberUtil.getJsonStringValueForKey(jsonObject,"copytophysicalid"));
        }

        // Get Enterprise Part Number of all references from Part Number Interface connected
        String strPNInterfaceSelectable = getPartNumberInterfaceSelectable(context);
        StringList strEngrItemSelects = PartNumberUtil.getEngrItemCommonSelectables();
        strEngrItemSelects.add(strPNInterfaceSelectable);
        String[] listEngrItemIds = strEngIds.toArray(new String[0]);
        Map<String, BusinessObjectWithSelect> mapEngrItems = getBusinessObjectWithSelectDatMap(context, listEngrItemIds, strEngrItemSelects);
        // Object has array of copied item number for copied target engineering items and returns accordingly.
        JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
        BusinessInterface busInterface;
        List<BusinessObjectWithSelect> engrItemListForFactsChangeLog = new ArrayList<>();

        PartNumberUtil.setSkipModifyTriggerParam(context);
        try {
            busInterface = new BusinessInterface(getPartNumberInterface(context), context.getVault());
            for(int i = 0;i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.getJsonObject(i);

                String strSourceObjectId = PartNumberUtil.getJsonStringValueForKey(jsonObject,"copyfromphysicalid");
                String strTargetObjectId = PartNumberUtil.getJsonStringValueForKey(jsonObject,"copytophysicalid");

                BusinessObjectWithSelect busSource = mapEngrItems.get(strSourceObjectId);
                BusinessObjectWithSelect busTarget = mapEngrItems.get(strTargetObjectId);
                String strEIN = getExistingPartNumber(context, busSource);

                // A source without a number leaves its target unchanged and out of the result.
                if (PartNumberUtil.isNotNullAndNotEmpty(strEIN)) {
                    BusinessObject busTargetBusObject = new BusinessObject(strTargetObjectId);
                    //Enabling business interface if it is not already enabled.
                    if (!"True".equalsIgnoreCase(busTarget.getSelectData(strPNInterfaceSelectable))) {
                        busTargetBusObject.addBusinessInterface(context, busInterface);
                    }
                    // The write happens regardless of long transaction mode.
                    busTargetBusObject.setAttributeValue(context, "EnterpriseExtension.V_PartNumber", strEIN);
                    // If the same target appears twice, the builder keeps the later value.
                    jsonBuilder.add(strTargetObjectId, strEIN);
                    engrItemListForFactsChangeLog.add(busTarget);
                }
            }

            UserFactsChangeLogService objService = new UserFactsChangeLogService();
            objService.updateUserFacts(context, engrItemListForFactsChangeLog);
        } finally {
            PartNumberUtil.removeSkipModifyTriggerParam(context);
        }

        // Creation of JSON array to be returned.
        JsonObjectBuilder jsonObjectResult = Json.createObjectBuilder();
        jsonObjectResult.add("partNumber", jsonBuilder.build());
        jsonObjectResult.add("status", "success");
        return jsonObjectResult.build();
    }

    @Override
    public boolean isFormulaDefined(Context context) throws MatrixException
    {
        // The default is true, so validateUpdateExistingPN depends only on the preference unless a
        // subclass overrides this. Unlike this method, hasFormulaDefined defaults to false.
        return true;
    }

    /**
     * This API is called to validate new Part Number to be set on business object.
     * @param context Context
     * @param physicalId String
     * @param objectType String
     * @param objectName String
     * @param partNumber String
     * @return 
     * 0 - indicates success of part number validation
     * 1 - indicates part Number uniqueness failure
     * 2 - indicates revisions part Number violation
     * 3 - indicates deformed part Number violation
     * @throws MatrixException in case of error
     */
    @Override
    public final short validateNewPartNumberToSet(Context context, String physicalId, String objectType, String objectName, String partNumber) throws MatrixException {
        
        // Checks run in a fixed order: deformable (3), uniqueness (1), then all revisions (2).
        // Only the first failure is returned. For example, a number failing both uniqueness and
        // the revisions check returns 1.
        if (validateDeformableOfPN(context, physicalId, partNumber) == EIN_DEFORMABLE_CHECK_FALIED)
            return EIN_DEFORMABLE_CHECK_FALIED;
        if (validateUniquenessOfPN(context, physicalId, objectType, objectName, partNumber) == EIN_UNIQUENESS_CHECK_FALIED)
            return EIN_UNIQUENESS_CHECK_FALIED;
        return validateAllRevisionPNSame(context, physicalId, objectType, objectName, partNumber);
    }

    private short validateDeformableOfPN(Context context, String physicalId, String partNumber) throws MatrixException {
        // A null or empty number always passes. A null deformable product number means there is no
        // constraint. The comparison is case-sensitive.
        if (PartNumberUtil.isNotNullAndNotEmpty(partNumber)) {
            String strDeformableProductEIN = PartNumberUtil.getDeformableProductEIN(context, physicalId);
            if (strDeformableProductEIN != null && !strDeformableProductEIN.equals(partNumber))
                return EIN_DEFORMABLE_CHECK_FALIED;
        }
        return 0;
    }
    
    private short validateUniquenessOfPN(Context context, String physicalId, String objectType, String objectName, String partNumber) throws MatrixException {
        // Types not derived from the managed parent type skip the uniqueness check. Only positive
        // derivation results are cached, so non-derived types are looked up again on every call.
        if (!listCacheInputedTypes.contains(objectType)) {
            if (!KernelService.isDerivedFromParentType(context, getManagedParentType(context), objectType)) {
                return 0;
            }
            listCacheInputedTypes.add(objectType);
        }
        if (parameterizationPreferences.isUniquenessCheckRequired(context) && 
                !PartNumberUtil.validatePNUniqueness(context, physicalId, objectType, objectName, partNumber))
            return EIN_UNIQUENESS_CHECK_FALIED;
        return 0;
    }

    private short validateAllRevisionPNSame(Context context, String physicalId, String objectType, String objectName, String partNumber) throws MatrixException {
        // An empty number passes, and so does any number when no other revision carries one. For
        // example, other revisions carrying "A1" make "A2" return 2 and "A1" return 0. The
        // comparison is case-sensitive.
        if (PartNumberUtil.isNotNullAndNotEmpty(partNumber)) {
            
            StringList listSuggestedEIN = getSuggestedPartNumber(context, physicalId, objectType, objectName);
            if (listSuggestedEIN.size() > 0 && !listSuggestedEIN.contains(partNumber))
                return EIN_ALL_REVISION_NOTSAME_CHECK_FALIED;
        }
        return 0;
    }

    /**
     * This API is called to validate new Part Number to be set on business object.
     * @param context Context
     * @param physicalIds JsonObject of physical id as key and Part Number as value.
     * @return JsonObject
     *
     * Example of JSON object structure
     * 1. On Success of validation returns: {"status":"success"}
         2. On failure of validation returns:
         {"status":"error","references":[{"physicalid":"ID1","ErrorMessage":"ErrorMessage1"},{"physicalid":"ID2","ErrorMessage":"ErrorMessage2"}]}
     * {@link #validateNewPartNumberToSet}
     * @throws MatrixException in case of error
     */
    @Override
    public final JsonObject validateNewPartNumberToSet(Context context, JsonObject physicalIds, Hashtable<String, Object> optionalParams)
        throws MatrixException{
        // Calls the license utility directly, so an override of validateSetPartNumberAuthorized
        // does not apply here.
        PartNumberLicenseUtil.validateEnterprisePartNumberAuthorized(context, PartNumberLicenseUtil.getPartNumberLicenseOptions(isLongTransactionMode()));
        JsonObjectBuilder objJsonResultObject = Json.createObjectBuilder();
        // Ids whose objects are not found are neither validated nor reported.
        String[] strEngrItemIds = PartNumberUtil.getKeys(physicalIds).toArray(new String [0]);
        Map<String, BusinessObjectWithSelect> mapEngrItems = 
                getBusinessObjectWithSelectDatMap(context, strEngrItemIds, new StringList(new String[]{"type", "name", "revision", "physicalid"}));
        short valResult;
        JsonArrayBuilder objJsonResultArray = Json.createArrayBuilder();
        for (BusinessObjectWithSelect businessObjectWithSelect : mapEngrItems.values()) {
            String strEngrItemId = businessObjectWithSelect.getSelectData("physicalid");
            String strEIN = PartNumberUtil.getJsonStringValueForKey(physicalIds,strEngrItemId);
            valResult = validateNewPartNumberToSet(context, strEngrItemId, businessObjectWithSelect.getSelectData("type"), businessObjectWithSelect.getSelectData("name"), strEIN);
            if (0 != valResult) {
                objJsonResultArray.add(getEINValidationErrorMessage(context, businessObjectWithSelect, valResult, strEIN));
            }
        }
        JsonArray objValidationError = objJsonResultArray.build();
        if (objValidationError.size() > 0) {
            objJsonResultObject.add("status", "error");
            objJsonResultObject.add("references", objValidationError);
        } else {
            objJsonResultObject.add("status", "success");
        }
        return objJsonResultObject.build();
    }

    /**
     * Returns IPartNumberAdminPreferences, which provides admin properties for part number
     * @param context Context
     * @return IPartNumberAdminPreferences
     */
    @Override
    public final IPartNumberAdminPreferences getAdminPreferences(Context context) {
        return parameterizationPreferences;
    }

    protected Map<String, String> getCounterUpdatedPartNumbers(Context context, JsonObject partNumberJsonObject,
            Map<String, BusinessObjectWithSelect> physicalIdsMap) throws MatrixException {

        Map<String, String> objReturnMap = new HashMap<>();
        // Iterates over every input key, including ids of objects that do not exist. A non-empty
        // user mapped number wins. For example, input {"id1":"X"} with user map {"id1":"Y"} gives
        // "Y", and an empty mapped value falls back to "X".
        for (String physicalId : partNumberJsonObject.keySet()) {
            String PN = getUserMappedSuggestedPartNumber(context, physicalId);
            PN = PartNumberUtil.isNotNullAndNotEmpty(PN) ? PN : PartNumberUtil.getJsonStringValueForKey(partNumberJsonObject,physicalId);
            objReturnMap.put(physicalId, PN);
        }
        return objReturnMap;
    }

    protected String getNewPartNumber(Context context, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException {
       return "";
    }

    private StringList getEngItemSelectables(Context context) {
        StringList listEngrItemSelectables = PartNumberUtil.getEngrItemCommonSelectables();
        listEngrItemSelectables.addAll(getObjectSelects(context));
        return listEngrItemSelectables;
    }

    protected StringList getObjectSelects(Context context) {
        return new StringList();
    }

    protected StringList getSetPartNumberObjectSelect(Context context) {
        return new StringList();
    }

    /**
     * Keyed by physical id in the order the query returns objects. Repeated ids collapse into a
     * single entry.
     */
    private Map<String, BusinessObjectWithSelect> getBusinessObjectWithSelectDatMap(Context context, String[] listPhysicalId, StringList listSelect) throws MatrixException {
        Map<String, BusinessObjectWithSelect> mapBusinessObject = new LinkedHashMap<>();
        for (Iterator<BusinessObjectWithSelect> iterator = BusinessObject.getSelectBusinessObjectData(context,
                new StringList(listPhysicalId), listSelect, false).iterator(); iterator.hasNext();) {
            BusinessObjectWithSelect businessObjectWithSelect = iterator.next();
            mapBusinessObject.put(businessObjectWithSelect.getSelectData("physicalid"), businessObjectWithSelect);
        }
        return mapBusinessObject;
    }

    private boolean checkModifyAccess(Context context, BusinessObjectWithSelect businessObjectWithSelect) throws PartNumberFrameworkException, MatrixException {
        // Any value other than "true" in any case, including null, counts as no modify access.
        return "true".equalsIgnoreCase(businessObjectWithSelect.getSelectData("current.access[modify]"));
    }

    private String getExistingPartNumber(Context context,
            BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException {
        String objEINValue = businessObjectWithSelect.getSelectData("attribute[EnterpriseExtension.V_PartNumber]");
        // In external mode, an object that carries the interface but has an empty number is shown
        // with the request message instead of an empty value.
        if (isExternalFormatSet() && "True".equalsIgnoreCase(businessObjectWithSelect.getSelectData(getPartNumberInterfaceSelectable(context)))) {
            objEINValue = PartNumberUtil.isNullOrEmpty(objEINValue) ? PartNumberUtil.getNLSMessage(context, "PartNumberManagement.SetEINExternalSystem.RequestedEINMessage", null) : objEINValue;
        }
        return objEINValue;
    }

    protected abstract String getItemNumberGeneratorType();
    protected void checkFormulaDefined(Context context) throws MatrixException{}
    protected JsonObject getExistingAdminDefinedExpr(Context context) throws MatrixException {
        return Json.createObjectBuilder().build();
    }
    protected String getFormulaDefined(Context context) {
        return "";
    }

    /**
     * These values are captured in the constructor; the context argument is not read.
     */
    protected final String getSecurityTokenRole(Context context) {
        return strSecurityTokenRole;
    }
    
    protected final String getSecurityTokenProject(Context context) {
        return strSecurityTokenProject;
    }
    
    protected final String getSecurityTokenOrganization(Context context) {
        return strSecurityTokenOrganization;
    }

    private boolean isLongTransactionMode()
    {
        return boolLongTransactionMode;
    }

    private boolean isExternalFormatSet()
    {
        return boolExternalModeSet;
    }

    private void setSecurityToken(Context context)
        throws MatrixException
    {
        // The security info array is read as role, organization, project, which is not the order
        // the fields are declared in. It must hold at least three entries.
        String securityTokens[] = PartNumberUtil.getSecurityInfo(context, "com.lanvebex.vplmsecurity.PLMSecurityToken");
        strSecurityTokenRole = securityTokens[0];
        strSecurityTokenOrganization = securityTokens[1];
        strSecurityTokenProject = securityTokens[2];
    }
    
    /**
     * This method checks availability of licenses.
     * @param context Context
     * @throws PartNumberFrameworkException if not authorized
     */
    protected void validateSetPartNumberAuthorized(Context context) throws PartNumberFrameworkException{
        // License options depend on the long transaction mode, so setLongTransactionMode must be
        // called before the API calls it should affect.
        PartNumberLicenseUtil.validateEnterprisePartNumberAuthorized(context, PartNumberLicenseUtil.getPartNumberLicenseOptions(isLongTransactionMode()));
    }

    protected final String getUserMappedSuggestedPartNumber(Context context,BusinessObjectWithSelect busObject) throws MatrixException {
        return getUserMappedSuggestedPartNumber(context, busObject.getSelectData("physicalid"));
    }

    protected final String getUserMappedSuggestedPartNumber(Context context, String strPhysicalId) throws MatrixException {
        return PartNumberUtil.getJsonStringValueForKey(userMappedRevisionsPNValue,strPhysicalId);
    }

    protected final StringList getSuggestedPartNumber(Context context, String physicalId,String objectType, String objectName) throws MatrixException {
        
        if (parameterizationPreferences.isAllRevisionsPartNumberSameCheckRequired(context)) {
            Map<String, String> allRevisions = KernelService.getEINFromAllRevisions(context, physicalId);
            // The object's own number is removed so that only other revisions count. Duplicate
            // values collapse into one entry.
            allRevisions.remove(physicalId);
            return PartNumberUtil.getUniqueValuesFromStringMap(allRevisions);
        }
        return new StringList();
    }

    /**
     * Part numbers are compared case-insensitively within one batch through the lower-cased key.
     * For example, "ab-1" on one object and "AB-1" on another gives the second object error code 1
     * without any database lookup. Entries are only recorded when the uniqueness check is
     * required, so with that preference off, duplicates within the batch pass here.
     */
    private JsonArray validateItemNumbersToSet(Context context,Map<String, BusinessObjectWithSelect> engrItemsMap,Map<String, String> engineerItemIdsToSet) throws PartNumberFrameworkException, MatrixException{
        HashMap<String,BusinessObjectWithSelect> mapInputed = new HashMap<>();
        JsonArrayBuilder errorBuilder = Json.createArrayBuilder();
        for (BusinessObjectWithSelect businessObjectWithSelect : engrItemsMap.values()) {
            String strPhysicalId = businessObjectWithSelect.getSelectData("physicalid");
            if (!engineerItemIdsToSet.containsKey(strPhysicalId)) {
                continue;
            }
            String strEIN = engineerItemIdsToSet.get(strPhysicalId);
            if (PartNumberUtil.isNullOrEmpty(strEIN)) {
                continue;
            }
            BusinessObjectWithSelect inputedBusObj = mapInputed.get(strEIN.toLowerCase());
            if (inputedBusObj != null) {
                // Two revisions of the same type and name may share a number, so the later one is
                // skipped and gets no validation at all.
                if (businessObjectWithSelect.getSelectData("type").equals(inputedBusObj.getSelectData("type"))
                        && businessObjectWithSelect.getSelectData("name").equals(inputedBusObj.getSelectData("name"))) {
                    continue;
                }
                errorBuilder.add(getEINValidationErrorMessage(context, businessObjectWithSelect, EIN_UNIQUENESS_CHECK_FALIED, strEIN));
                continue;
            }
            short valResult = validateNewPartNumberToSet(context, strPhysicalId, businessObjectWithSelect.getSelectData("type"), businessObjectWithSelect.getSelectData("name"), strEIN);
            if (valResult != 0) {
                errorBuilder.add(getEINValidationErrorMessage(context, businessObjectWithSelect, valResult, strEIN));
            }
            if (parameterizationPreferences.isUniquenessCheckRequired(context)) {
                // The number is recorded even when its own validation failed, so later objects in
                // the batch are still checked against it.
                mapInputed.put(strEIN.toLowerCase(), businessObjectWithSelect);
            }
        }
        return errorBuilder.build();
    }

    /**
     * Builds the validation error entry for an object.
     * @param context Context
     * @param businessObjectWithSelect business object that failed validation
     * @param errorCode validation result code (1, 2 or 3)
     * @param EIN part number that failed validation
     * @return JsonObject with physicalid and ErrorMessage
     * @throws MatrixException in case of error
     */
    private JsonObject getEINValidationErrorMessage(Context context, BusinessObjectWithSelect businessObjectWithSelect, short errorCode, String EIN) throws MatrixException
    {
        JsonObjectBuilder error = Json.createObjectBuilder();
        error.add("physicalid", businessObjectWithSelect.getSelectData("physicalid"));
        // Codes other than 1, 2 and 3 produce an entry with only the physical id.
        if (errorCode == EIN_DEFORMABLE_CHECK_FALIED) {
            error.add("ErrorMessage", PartNumberMessageUtil.getDeformableFailMessage(context, businessObjectWithSelect.getSelectData("physicalid"), EIN));
        }
        else if (errorCode == EIN_UNIQUENESS_CHECK_FALIED) {
            error.add("ErrorMessage", PartNumberMessageUtil.getUniquenessFailMessage(context, businessObjectWithSelect.getSelectData("physicalid"), EIN));
        }
        else if (errorCode == EIN_ALL_REVISION_NOTSAME_CHECK_FALIED) {
            error.add("ErrorMessage", PartNumberMessageUtil.getAllRevisionCheckFailMessage(context, businessObjectWithSelect.getSelectData("physicalid"), EIN));
        }
        return error.build();
    }

    /**
     * Stores the user mapped part numbers given in the optional parameters.
     * @param optionalParams optional parameters, may be null
     */
    private void setUserMappedAllRevSamePN(Hashtable<String, Object> optionalParams)
    {
        // Null parameters or a missing key give an empty object. A value of any type other than
        // JsonObject fails with ClassCastException.
        userMappedRevisionsPNValue = (optionalParams == null || !optionalParams.containsKey("UserMappedAllRevSamePN"))
                ? Json.createObjectBuilder().build()
                : (JsonObject) optionalParams.get("UserMappedAllRevSamePN");
    }

    /**
     * Reports objects whose revisions already carry more than one part number and have no user mapped part number.
     * @param context Context
     * @param engrItemsMap objects to check
     * @return JsonArray of validation errors
     * @throws MatrixException in case of error
     */
    private JsonArray validateUpdateExistingPN(Context context,Map<String, BusinessObjectWithSelect> engrItemsMap) throws MatrixException
    {
        JsonArrayBuilder errorBuilder = Json.createArrayBuilder();
        // Only runs when both the formula flag and the all-revisions preference hold. The error is
        // raised when the revision map has more than one entry and no user mapped number was
        // given.
        if (isFormulaDefined(context) && parameterizationPreferences.isAllRevisionsPartNumberSameCheckRequired(context)) {
            for (BusinessObjectWithSelect busObjectWithSelect : engrItemsMap.values()) {
                if (PartNumberUtil.isNullOrEmpty(getUserMappedSuggestedPartNumber(context, busObjectWithSelect)) &&
                        KernelService.getEINFromAllRevisions(context, busObjectWithSelect.getSelectData("physicalid")).size() > 1)
                    errorBuilder.add(getEINValidationErrorMessage(context, busObjectWithSelect, EIN_ALL_REVISION_NOTSAME_CHECK_FALIED, ""));
            }
        }
        return errorBuilder.build();
    }
    
    /**
     * Builds the error status response.
     * @param objValidationError validation errors
     * @return JsonObject with status and references
     */
    private JsonObject getErrorStatusJsonObject(JsonArray objValidationError)
    {
        JsonObjectBuilder statusError = Json.createObjectBuilder();
        statusError.add("status", "error");
        statusError.add("references", objValidationError);
        return statusError.build();
    }

    protected PartNumberParameterizationPreferences getParameterizationPreferences(Context context) throws MatrixException {
        return new PartNumberParameterizationPreferences(context, "ENOXENGPartNumberMgtAdminConfigurations");
    }

    /**
     * For an interface named X this gives "interface[X]".
     */
    private String getPartNumberInterfaceSelectable(Context context) throws MatrixException {
        return "interface[" + getPartNumberInterface(context) + "]";
    }

    private String getPartNumberInterface(Context context) throws MatrixException {
        return PartNumberUtil.getSchemaProperty(context, "interface_EnterpriseExtension");
    }

    private boolean isBlockManualSetEIN(Context context) throws MatrixException {
        return parameterizationPreferences.blockSetPartNumberForUsers(context);
    }

    private boolean isManualInputSetForEIN(Context context) throws MatrixException {
        return parameterizationPreferences.isManualInputSetForEIN(context);
    }
    
    private String setEINFormat(Context context) throws MatrixException {
        String PNFormat = parameterizationPreferences.itemNumberGeneratorFormat(context);
        // Only "Automatic" is resolved from the generator type; any other format is returned
        // unchanged. For example, "BusinessLogicService" maps to "BusinessLogicScript", and an
        // unknown type maps to "UserInput".
        if ("Automatic".equalsIgnoreCase(PNFormat)) {
            String algoUsedForEIN = getItemNumberGeneratorType();
            Map<String, String> mapAlgoFormat = new HashMap<>();
            mapAlgoFormat.put("ParameterizationFormulaService", "Formula");
            mapAlgoFormat.put("BusinessLogicService", "BusinessLogicScript");
            mapAlgoFormat.put("UserInput", "UserInput");
            PNFormat = (mapAlgoFormat.get(algoUsedForEIN) != null) ? mapAlgoFormat.get(algoUsedForEIN) : "UserInput";
        }
        return PNFormat;
    }

    /**
     * Checks each id one at a time, keeping input order. Ids whose objects do not exist are
     * dropped.
     */
    private String[] getObjectExistIds(Context context, String[] physicalIds) throws MatrixException {
        StringList listExistingObjectIds = new StringList(physicalIds.length);
        for (String objectId : physicalIds) {
            BusinessObject businessObject = KernelService.getBusinessObject(context, objectId);
            if (businessObject.exists(context))
                listExistingObjectIds.add(objectId);
        }
        return listExistingObjectIds.toArray(new String[0]);
    }
}
