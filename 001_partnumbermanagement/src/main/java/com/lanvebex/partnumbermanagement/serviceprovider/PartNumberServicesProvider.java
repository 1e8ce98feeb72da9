package com.lanvebex.partnumbermanagement.serviceprovider;

import com.lanvebex.partnumbermanagement.content.delreferenceimpl.DELBusinessLogicPartNumberServices;
import com.lanvebex.partnumbermanagement.content.delreferenceimpl.DELClientRestPartNumberServices;
import com.lanvebex.partnumbermanagement.content.delreferenceimpl.DELReferenceUserInputPartNumberServices;
import com.lanvebex.partnumbermanagement.content.exceptions.PartNumberFrameworkException;
import com.lanvebex.partnumbermanagement.content.impl.BusinessLogicPartNumberServices;
import com.lanvebex.partnumbermanagement.content.impl.ClientRestPartNumberServices;
import com.lanvebex.partnumbermanagement.content.impl.Import3DSpacePartNumberServices;
import com.lanvebex.partnumbermanagement.content.impl.ParamPartNumberServices;
import com.lanvebex.partnumbermanagement.content.impl.PartNumberParameterizationPreferences;
import com.lanvebex.partnumbermanagement.content.impl.PartNumberServicesAdapter;
import com.lanvebex.partnumbermanagement.content.impl.UserInputPartNumberServices;
import com.lanvebex.partnumbermanagement.content.kernel.KernelService;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.lanvebex.partnumbermanagement.services.IPartNumberAdminPreferences;
import com.lanvebex.partnumbermanagement.services.IPartNumberServices;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.util.MatrixException;

 /**
 * PartNumberServicesProvider is the service factory selection logic used to return the proper IPartNumberServices
 * service. This is based on the object type (VPMReference or DELFmiFunctionReference) and on the
 * Part Number Management administration preferences.
 * 
 * Anatomy of the service selection logic for VPMReference:
 * .
 * |--- Preferences
 *    |--- Automatic System --> BusinessLogic, else Param if a formula is defined, else Default[UserInput]
 *    |--- Business Logic --> BusinessLogic if a formula is defined, else Default[UserInput]
 *    |--- Formula --> ParamPartNumberServices
 *    |--- External System --> Default[UserInput] in external mode
 *    |--- Default[UserInput]
 */

public final class PartNumberServicesProvider {

    /**
     * Returns the service for a VPMReference.
     * 
     * @param context
     *            context
     * @param parameters
     *            parameters
     * @return IPartNumberServices the service selected for a VPMReference
     * @throws PartNumberFrameworkException
     *             exception
     * @throws MatrixException
     *             exception
     */
    @Deprecated
    public static final IPartNumberServices getService(final Context context,
            final Hashtable<String, Object> parameters) throws PartNumberFrameworkException,
            MatrixException {
        // Always selects as for a VPMReference, whatever the object's real type. Use the overload
        // taking a type to reach the DELFmiFunctionReference selection.
        return getService_VPMReference(context, parameters);
    }
    
    /**
     * Selects the service by type name. The match is case-insensitive, and any other value,
     * including null, falls back to the VPMReference selection.
     */
    public static final IPartNumberServices getService(final Context context,
    		final String type,
            final Hashtable<String, Object> parameters) throws PartNumberFrameworkException,
            MatrixException {
    	// The literal is the receiver, so a null type does not throw and takes the VPMReference
    	// path.
    	if ("DELFmiFunctionReference".equalsIgnoreCase(type)){
    		return getService_DELFmiFunctionReference(context, parameters);
    	} else 
    		return getService_VPMReference(context, parameters);
    }
    
    public static final IPartNumberServices get3DSpaceImportServiceForObject(final Context context,
			final String objectId,
			final Hashtable<String, Object> parameters) throws PartNumberFrameworkException, MatrixException {
    	// Always returns a new import service, whatever the object's type or the administration
    	// preferences.
    	return new Import3DSpacePartNumberServices(context);
    }
    
    public static final IPartNumberServices getRestServiceForObject(final Context context,
			final String objectId,
			final Hashtable<String, Object> parameters) throws PartNumberFrameworkException, MatrixException {
	// Only a select result of "True" (any case) counts as a DELFmiFunctionReference. Any other
	// result, including null, is treated as a VPMReference.
	String type = "True".equalsIgnoreCase(KernelService.getBusinessObjectInfo(context, objectId, new String[]{"type.kindof[DELFmiFunctionReference]"})
			.getSelectData("type.kindof[DELFmiFunctionReference]")) ? "DELFmiFunctionReference" : "VPMReference";
	// The REST services are chosen by type alone; the administration preferences are not
	// consulted.
	return "DELFmiFunctionReference".equalsIgnoreCase(type) ? new DELClientRestPartNumberServices(context) : new ClientRestPartNumberServices(context);
	}
    
    public static final IPartNumberServices getServiceForObject(final Context context,
			final String objectId,
			final Hashtable<String, Object> parameters) throws PartNumberFrameworkException,
	MatrixException {
		// The type is resolved the same way as for the REST service, then the preference-based
		// selection applies.
		String type = "True".equalsIgnoreCase(KernelService.getBusinessObjectInfo(context, objectId, new String[]{"type.kindof[DELFmiFunctionReference]"})
				.getSelectData("type.kindof[DELFmiFunctionReference]")) ? "DELFmiFunctionReference" : "VPMReference";
		return getService(context,type, parameters);
	}


    /**
     * Responsible to return the appropriate concrete Part Number Generation service for a DELFmiFunctionReference,
     * based on the Part Number Management Administration preference.
     * The available services are DELBusinessLogicPartNumberServices and DELReferenceUserInputPartNumberServices.
     * 
     * @param context
     *            context
     * @param parameters
     *            parameters know how this service is being invoked
     * @return IPartNumberServices the selected service
     * @throws PartNumberFrameworkException
     *             exception
     * @throws MatrixException
     *             exception
     */
    private static final IPartNumberServices getService_DELFmiFunctionReference(final Context context,
            final Hashtable<String, Object> parameters) throws PartNumberFrameworkException,
            MatrixException {
    	// User input is the default. It is kept when neither Automatic System nor Business Logic
    	// is set, so Formula and External System have no effect for this type.
    	PartNumberServicesAdapter serviceInUse = new DELReferenceUserInputPartNumberServices(context);
        IPartNumberAdminPreferences adminPreference = getAdminPreferenceService(context);
        
        // Automatic System and Business Logic behave the same here. Business logic is used only
        // while it has a formula, else user input.
        if (adminPreference.isAutomaticSystemSetAsItemNumberGenerator(context)) {
            serviceInUse = new DELBusinessLogicPartNumberServices(context);
            if(!serviceInUse.hasFormulaDefined(context)){
            	serviceInUse = new DELReferenceUserInputPartNumberServices(context);
            }
        } else if (adminPreference.isBusinessLogicSetAsItemNumberGenerator(context)) {
        	serviceInUse = new DELBusinessLogicPartNumberServices(context);
        	if(!serviceInUse.hasFormulaDefined(context)){
            	serviceInUse = new DELReferenceUserInputPartNumberServices(context);
            }
        }

        // Set on the final choice only, after any fallback, so the discarded instances never
        // receive it.
        serviceInUse.setLongTransactionMode(isLongTransactionMode(parameters));

        return serviceInUse;
    }

    /**
     * Responsible to return the appropriate concrete Part Number Generation service for a VPMReference,
     * based on the Part Number Management Administration preference.
     * The available services are ParamPartNumberServices, BusinessLogicPartNumberServices and UserInputPartNumberServices.
     * 
     * @param context
     *            context
     * @param parameters
     *            parameters know how this service is being invoked
     * @return IPartNumberServices the selected service
     * @throws PartNumberFrameworkException
     *             exception
     * @throws MatrixException
     *             exception
     */
    private static final IPartNumberServices getService_VPMReference(final Context context,
            final Hashtable<String, Object> parameters) throws PartNumberFrameworkException,
            MatrixException {

        // Created before the preference checks because the External System branch reuses this
        // instance and only switches its mode.
        PartNumberServicesAdapter serviceInUse = new UserInputPartNumberServices(context);

        IPartNumberAdminPreferences adminPreference = getAdminPreferenceService(context);

        // The order of checks decides precedence: Automatic System, then Business Logic, then
        // Formula, then External System. If several are set, the first one wins.
        if (adminPreference.isAutomaticSystemSetAsItemNumberGenerator(context)) {
            serviceInUse = new BusinessLogicPartNumberServices(context);
            
            // Fallback chain: business logic, then parameterized formula, then user input. Each
            // step is taken only when the previous service has no formula.
            if(!serviceInUse.hasFormulaDefined(context)){
                serviceInUse = new ParamPartNumberServices(context);
                if(!serviceInUse.hasFormulaDefined(context)){
                    serviceInUse = new UserInputPartNumberServices(context);
                }
            }

        } else if (adminPreference.isBusinessLogicSetAsItemNumberGenerator(context)) {
            serviceInUse = new BusinessLogicPartNumberServices(context);
            if(!serviceInUse.hasFormulaDefined(context)){
                serviceInUse = new UserInputPartNumberServices(context);
            }
            
        } else if (adminPreference.isFormulaSetAsItemNumberGenerator(context)) {
            // The Formula preference always yields the parameterized service; no hasFormulaDefined
            // fallback is applied here.
            serviceInUse = new ParamPartNumberServices(context);
        } else if (adminPreference.isExternalSystemSetAsItemNumberGenerator(context)) {
            // The user input service is kept and only put into external mode.
            serviceInUse.setExternalMode(true);
        }

        // A caller that can handle only user input is refused when the chosen service reports a
        // formula. isFormulaDefined is evaluated only when that flag is set. This check runs
        // before the dirty-product check, so its error takes precedence.
        if (isUserInputSupportOnly(parameters) && serviceInUse.isFormulaDefined(context)) {
            throw new PartNumberFrameworkException(PartNumberUtil.getNLSMessage(context,
                    "PartNumberManagement.SupportOnlyUserInput.ErrorMessage", null));
        }

        // Runs before the long-transaction flag is set, so a rejected request never configures the
        // service.
        validateForDirtyProduct(context, serviceInUse, parameters);

        serviceInUse.setLongTransactionMode(isLongTransactionMode(parameters));

        return serviceInUse;
    }

    /**
     * Responsible for returning the administration preference.
     * 
     * @param context
     *            context
     * @return IPartNumberAdminPreferences the handler on service.
     * @throws MatrixException
     *             exception
     */
    @Deprecated
    public static final IPartNumberAdminPreferences getAdminPreferenceService(final Context context)
            throws MatrixException {
        // A new preferences object is built on every call; nothing is cached between selections.
        return new PartNumberParameterizationPreferences(context,
                "ENOXENGPartNumberMgtAdminConfigurations");
    }
    
    /**
     * Only the value "True" (any case) enables the mode. A missing key or null parameters mean
     * false.
     */
    private static boolean isLongTransactionMode(final Hashtable<String, Object> parameters) {
        return "True"
                .equalsIgnoreCase(getParamValue(parameters,
                        "isLongTransaction"));
    }

    private static boolean isProductDirty(final Hashtable<String, Object> parameters) {
        return "True"
                .equalsIgnoreCase(getParamValue(parameters, "isProductDirty"));
    }

    private static String getParamValue(final Hashtable<String, Object> parameters, 
            final String key) {
        // Returns "" for null parameters and null for a missing key. Callers compare with
        // "True".equalsIgnoreCase, so both read as false. A non-String value fails the cast.
        return parameters == null ? "" : (String)parameters.get(key);
    }

    private static boolean isUserInputSupportOnly(final Hashtable<String, Object> parameters) {
        // Null parameters or a missing key mean user input is not the only mode supported.
        return parameters == null ? false : "True"
                .equalsIgnoreCase(getParamValue(parameters, "UserInputSupportOnly"));
    }

    private static void validateForDirtyProduct(final Context context,
            final PartNumberServicesAdapter serviceInUse,
            final Hashtable<String, Object> parameters) throws PartNumberFrameworkException, 
                MatrixException {

        // isFormulaDefined is only evaluated when the product is flagged dirty.
        if(isProductDirty(parameters) && serviceInUse.isFormulaDefined(context) ) {
            throw new PartNumberFrameworkException(PartNumberUtil.getNLSMessage(context,
                    "PartNumberManagement.validation.DirtyProduct", null));
        }        
    }
}
