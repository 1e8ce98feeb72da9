package com.lanvebex.partnumbermanagement.content.kernel;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestGraphVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Kernel services.
 */
public final class KernelService {

    /**
     * Get the Business object corresponding to objectId
     *
     * @param context the Matrix context.
     * @param objectId Object Id or Vault Object Name of the type.
     * @return the <b>BusinessObject</b> object.
     * @throws MatrixException if operation fails.
     */
    public static final BusinessObject getBusinessObject(Context context,  String objectId) throws MatrixException {
        return new BusinessObject(objectId);
    }

    /**
     * Get one business objects selectables
     *
     * @param context the Matrix context.
     * @param objId     String - Object Id or Vault Object Name of the type.
     * @param objSelect StringList - the object's selectables to be queried.
     * @return the <b>BusinessObjectWithSelect</b> object.
     * @throws MatrixException if operation fails.
     */
    public static final BusinessObjectWithSelect getBusinessObjectInfo(Context context, String objId, String[] objSelect) throws MatrixException {
        // Values are read back with the same selectable strings passed in objSelect.
        return getBusinessObject(context, objId).select(context, new StringList(objSelect));
    }

    /**
     * Get all objects part numbers for all revisions of the object
     *
     * @param context   the Matrix context.
     * @param objectId  String - Object Id or Vault Object Name of the type.
     * @return the EINs map.
     */
    public static final Map<String, String> getEINFromAllRevisions(Context context, String objectId) throws MatrixException {
        // Keys are revision physical ids and values are their part numbers.
        Map<String, String> equivalentEINs = new HashMap<>();
        // An exception from the versioning service or the bulk select reaches the caller, so a
        // failed lookup is never taken for revisions without part numbers.
        IVersioningServices iVersioningServices = VersioningFactory.getVersioningServices();

        ENOVersioningOptions iVersioningOptions = new ENOVersioningOptions();
        // the intent mask indicates that all evolutions of the object are queried.
        iVersioningOptions.setIntentMask(ENOVersioningSemanticRelationType.InitSemanticIntentMask(ENOVersioningSemanticRelationType.EVOLUTION));

        // gets all revisions of the object
        Map<String, IRequestGraphVersion> saMapRequest = new HashMap<>();
        // getGraphs fills the request objects held in the map, so the result is read back
        // below under the same objectId key.
        IRequestGraphVersion oGraph = iVersioningServices.newRequestGraphVersion(objectId);
        saMapRequest.put(objectId, oGraph);
        iVersioningServices.getGraphs(context, iVersioningOptions, saMapRequest);
        IRequestGraphVersion genGraphVersion = saMapRequest.get(objectId);
        List<ENOVersioningVersion> listVersions = genGraphVersion.getGraph();

        // Physical ids of all revisions are gathered first so that one bulk select serves
        // every revision instead of one query each.
        StringList listRevIds = new StringList();
        Iterator<ENOVersioningVersion> it = listVersions.iterator();
        while(it.hasNext()) {
            ENOVersioningVersion version = it.next();
            listRevIds.add(version.getPhysicalId());
        }

        // gets the part number and id attributes of the object
        var listObjects = BusinessObject.getSelectBusinessObjectData(context, listRevIds, new StringList(new String[] {"physicalid", "attribute[EnterpriseExtension.V_PartNumber]"}), false);
        // Rows are keyed by physicalid in the result, so the order in which the bulk select
        // returns them does not matter.
        for(Iterator<BusinessObjectWithSelect> itObj = listObjects.iterator(); itObj.hasNext();) {
            BusinessObjectWithSelect objWithSelect = itObj.next();
            // Revisions whose part number is null or empty are skipped, so they never appear
            // as keys in the returned map.
            if(PartNumberUtil.isNotNullAndNotEmpty(objWithSelect.getSelectData("attribute[EnterpriseExtension.V_PartNumber]")))
                equivalentEINs.put(objWithSelect.getSelectData("physicalid"), objWithSelect.getSelectData("attribute[EnterpriseExtension.V_PartNumber]"));
        }
        return equivalentEINs;
    }

    /**
     * Checks if type type is of 'parent' type.
     *
     * @param context the Matrix context.
     * @param parent  parent type
     * @param type    type to be checked
     * @return <code>true</code> if child type; <code>false</code> otherwise.
     * @throws MatrixException if operation fails.
     */
    public static final boolean isDerivedFromParentType(Context context, String parent, String type) throws MatrixException {
        String kindofType = "kindof[" + parent + "]";
        // The type and the kindof select are passed as $1 and $2 parameters instead of being
        // concatenated into the command text.
        String query = MqlUtil.mqlCommand(context, "list type $1 select $2 dump", new String[] {type, kindofType});
        // The dump prints only the selected value, so any case of "true" returns true and any
        // other output returns false.
        return ("True".equalsIgnoreCase(query));
    }

    /**
     * Returns a JSON Object contains the declared descriptions for an enterprise part number.
     *
     * @param context the Matrix context.
     * @return the NLS names of the attributes, keyed by their symbolic names.
     * @throws MatrixException if operation fails.
     */
    public static final JsonObject getPhysicalProductAttributes(Context context) throws MatrixException {
        JsonObjectBuilder objectBuilder = Json.createObjectBuilder();

        // add the V_Name attribute of VPMReference
        var dictionary = new IPLMDictionaryPublicFactory().getDictionary();
        var vpmReferenceClass = dictionary.getClass(context, "VPMReference");
        List<IPLMDictionaryPublicAttributeItf> vpmReferenceClassAttributes = vpmReferenceClass.getAttributes(context, true);
        for (IPLMDictionaryPublicAttributeItf classAttribute : vpmReferenceClassAttributes) {
            // From the base class only V_Name is taken, matched by exact, case-sensitive name.
            if (classAttribute.getName().equals("V_Name")) {
                addNLSAndSymbolicNames(context, classAttribute, objectBuilder);
            }
        }

        // add agreed attributes as optional attributes - String and Integer only
        String customerExtInterfaceForVpmRefClass = getCustomerExtensionInterfaceForType(context, "VPMReference");
        var vpmReferenceExtInterface = new IPLMDictionaryPublicFactory().getDictionary().getInterface(context, customerExtInterfaceForVpmRefClass);
        List<IPLMDictionaryPublicAttributeItf> vpmReferenceExtInterfaceAttributes = vpmReferenceExtInterface.getAttributes(context, false);
        for (IPLMDictionaryPublicAttributeItf extensionAttribute : vpmReferenceExtInterfaceAttributes) {
            // Only single-valued String or Integer attributes are kept (primitive compared
            // ignoring case), and names starting with "BusinessType." are left out.
            if (!extensionAttribute.isMultiValuated(context) &&
                    (!extensionAttribute.getFullName(context).startsWith("BusinessType.") &&
                            (extensionAttribute.getPrimitive(context).equalsIgnoreCase("String")
                                    || extensionAttribute.getPrimitive(context).equalsIgnoreCase("Integer")))) {
                addNLSAndSymbolicNames(context, extensionAttribute, objectBuilder);
            }
        }

        // Keys are symbolic names and values are NLS labels; when two attributes give the same
        // symbolic name, the later add replaces the earlier value.
        return objectBuilder.build();
    }

    private static String getNLSValue(Context context, final IPLMDictionaryPublicAttributeItf dictAttr, final String className, final Locale locale) throws MatrixException {
        // Only the language part of the locale is passed, e.g. a French-France locale gives "fr".
        return dictAttr.getNLSValue(context, className, locale.getLanguage(), true);
    }

    private static String getCustomerExtensionInterfaceForType(Context context, String type) {
        return "XP_" + type + "_Ext";
    }

    private static void addNLSAndSymbolicNames(Context context, IPLMDictionaryPublicAttributeItf attribute, JsonObjectBuilder objectBuilder) throws MatrixException {
        // Labels are always looked up against the VPMReference class, extension attributes
        // included.
        String attributeNLS = getNLSValue(context, attribute, "VPMReference", context.getLocale());
        // If the symbolic name cannot be resolved, only this attribute is left out and the others
        // are still added; a failure in getNLSValue above is not caught and propagates.
        try {
            objectBuilder.add(PartNumberUtil.getAttributeSymbolicName(context, attribute.getFullName(context)), attributeNLS);
        } catch (MatrixException e) {
            // the attribute is skipped
        }
    }

}
