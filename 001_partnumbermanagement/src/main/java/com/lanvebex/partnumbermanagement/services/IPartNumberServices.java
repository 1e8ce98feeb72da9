package com.lanvebex.partnumbermanagement.services;

import jakarta.json.JsonObject;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * IPartNumberServices is interface that provides methods which can be used to:
 *  Compute the PartNumber.
 *  Set the PartNumber that's computed.
 *  Unset the part number value.
 *  
 * Clients get a handler on this interface through
 * @see com.lanvebex.partnumbermanagement.serviceprovider.PartNumberServicesProvider
 * 
 */

public interface IPartNumberServices {
    /**
     * Computes Part Number for the list of object Id's.
     * Behavior is based on the provider implementation.
     * 
     * @param context context
     * @param objectIds list of input Object Id's
     * @param parameters configurational parameters
     * @return JsonObject resulting Json value with the computed Part Numbers.
     * @throws MatrixException exception
     * 
     */

    public JsonObject computePartNumbers(final Context context,
            final String[] objectIds,
            final Hashtable<String, Object> parameters) throws MatrixException;

    /**
     * Sets Part Numbers. Behavior is based on the provider implementation.
     * 
     * @param context context
     * @param partNumbers the Part Numbers to set.
     * @param parameters configurational parameters
     * @return JsonObject resulting Json value.
     * @throws MatrixException exception
     */
    public JsonObject setPartNumbers(final Context context,
            final JsonObject partNumbers,
            final Hashtable<String, Object> parameters) throws MatrixException;

    /**
     * Sets Part Numbers on the input objects. Behavior is based on the provider implementation.
     * 
     * @param context context
     * @param objectIds list of Object Id's
     * @param parameters configurational parameters
     * @return JsonObject resulting Json value.
     * @throws MatrixException exception
     */
    public JsonObject setPartNumbers(final Context context,
            final String[] objectIds,
            final Hashtable<String, Object> parameters) throws MatrixException;

    /**
     * Unsets the Part number of the input list of object Id's.
     * 
     * @param context context
     * @param objectIds list of object Id's
     * @param parameters configurational parameters
     * @return JsonObject resulting Json value.
     * @throws MatrixException exception
     */
    public JsonObject unsetPartNumbers(final Context context,
            final String[] objectIds, 
            final Hashtable<String, Object> parameters
            ) throws MatrixException;

    /**
     * Copies Part Numbers for the input copy objects.
     * 
     * @param context context
     * @param copyObjects the objects whose Part Numbers are copied.
     * @param parameters parameters
     * @return JsonObject resulting Json value.
     * @throws MatrixException exception
     */
    public JsonObject copyPartNumbers(final Context context,
            final JsonObject copyObjects, 
            final Hashtable<String, Object> parameters
            ) throws MatrixException;

    /**
     * Returns true if a Formula Part Number definition is defined.
     * 
     * @param context context
     * @return boolean returning true if a Formula Part Number definition is defined
     * @throws MatrixException exception
     */
    public boolean isFormulaDefined(final Context context) throws MatrixException;
    
    /**
     * Validate a Part Number integrity. 
     * The input to this method will vary based on the implementation of the provider.
     * 
     * @param context  context
     * @param partNumbers the Part Numbers to validate.
     * @param parameters parameters
     * @return JsonObject A Json value with the validation result.
     * @throws MatrixException exception
     */
    public JsonObject validateNewPartNumberToSet(final Context context,
            final JsonObject partNumbers,
            final Hashtable<String, Object> parameters) throws MatrixException;    
    
    /**
     * Validate a Part Number integrity. 
     * The input to this method will vary based on the implementation of the provider.
     * @param context context
     * @param objectId object Id
     * @param objectType object type
     * @param objectName object name
     * @param partNumber part number value
     * @return short - the validation status
     * @throws MatrixException  exception
     */    
    public short validateNewPartNumberToSet(final Context context,
            final String objectId,
            final String objectType,
            final String objectName,
            final String partNumber) throws MatrixException;
    
    /**
     * Returns the Administration Preferences.
     * @param context context
     * @return the administration preferences
     */
    public IPartNumberAdminPreferences getAdminPreferences(final Context context);
}
