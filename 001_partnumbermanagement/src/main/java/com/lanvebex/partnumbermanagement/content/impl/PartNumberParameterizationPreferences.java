package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.lanvebex.partnumbermanagement.services.IPartNumberAdminPreferences;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.JsonObject;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * PartNumberParameterization Preferences API: the settings are read from a
 * JSON value, stored in an expression object or given directly.
 *
 * [PrefferedEINGenerator] - Automatic (default), None, ExternalSystem, Formula
 * or BusinessLogicScript
 *
 * [AllowManualInput] - USERs can input the part number
 *
 * Runtime options, when given, override the BlockSetPartNumberForUsers and
 * AllowManualInput settings.
 *
 */
public final class PartNumberParameterizationPreferences
	implements IPartNumberAdminPreferences {

    private JsonObject jsonParameterizationPreferences = null;
    /**
     * Set only by the constructor that takes options; otherwise every setting comes from the JSON.
     */
    private Map<String, Object> options = null;


    private Object getOption(String optionName) {
      // Null also when the key maps to null, so the JSON setting applies then.
      if (options == null || PartNumberUtil.isNullOrEmpty(optionName)) {
        return null;
      } else if (! options.containsKey(optionName)) {
        return null;
      } else {
        return this.options.get(optionName);
      }
    }
    /**
     * Loads the jsonParameterizationPreferences with the content of an
     * String-specified JSONObject.
     *
     * @param context ENOVIA context
     * @param  expressionName name of the expression object whose value holds
     * 		  the preferences
     */
    public PartNumberParameterizationPreferences(Context context, String expressionName)
	    throws MatrixException {

       String expressionValue = MqlUtil.mqlCommand(context,
		    "list expression $1 select $2 dump",
		    new String[] {expressionName,"value"});

      jsonParameterizationPreferences = PartNumberUtil.readJsonObjectFromString(expressionValue);
    }

     /**
     * Loads jsonParameterizationPreferences with the content of an
     * String-specified JSONObject and keeps the given options.
     *
     * @param context ENOVIA context
     * @param expressionName name of the expression object whose value holds
     * 		  the preferences
     * @param options  Options is a Map<String,Object> that could be used to override the setting of JSON
     *           parameters stored in Expression objects (for VPMReference per instance). Options is used as following :
     *                - Key = BlockSetPartNumberForUsers : Value is a Boolean.
     *                - Key = AllowManualInput : Value is a Boolean.
     *
     */
     public PartNumberParameterizationPreferences(Context context, String expressionName, Map<String, Object> options)
             throws MatrixException {
        this(context,expressionName);
        // The map is assigned, not copied, so later changes by the caller are seen.
        this.options = options;
     }

    /**
     * Loads the jsonParameterizationPreferences with the content of an JSONObject.
     *
     * @throws MatrixException
     */
    public PartNumberParameterizationPreferences(JsonObject jsonParameterizationPreferences)
	    throws MatrixException {
	// No options here, so only the given JSON is used.
	super();
	this.jsonParameterizationPreferences = jsonParameterizationPreferences;
    }

    @Override
    public final boolean isUniquenessCheckRequired(Context context) {

	String strUniquenessCheckRequired = PartNumberUtil.getJsonStringValueForKey(jsonParameterizationPreferences,
		"UniquenessCheckRequired");
	// Case-insensitive; a missing value means false.
	return "True"
		.equalsIgnoreCase(strUniquenessCheckRequired);
    }

    @Override
    public final boolean isAllRevisionsPartNumberSameCheckRequired(Context context) {

	String strValue = PartNumberUtil.getJsonStringValueForKey(jsonParameterizationPreferences,
		"AllRevisionsPartNumberSameCheckRequired");
	// Case-insensitive; a missing value means false.
	return "True".equalsIgnoreCase(strValue);
    }

    /*
     * Blocked if the option or the setting says so, or if no manual input is
     * allowed and the generator is None
     */
    @Override
    public final boolean blockSetPartNumberForUsers(Context context) {
  	if( getOption("BlockSetPartNumberForUsers") != null) {
  	  // The option must hold a Boolean; any other type throws ClassCastException.
  	  return (boolean) getOption("BlockSetPartNumberForUsers");
  	} else {
	  String strValue = PartNumberUtil.getJsonStringValueForKey(jsonParameterizationPreferences,
			"BlockSetPartNumberForUsers");
        // Blocked also when manual input is off, including via the AllowManualInput option, and
        // the generator is "None", even if BlockSetPartNumberForUsers is absent.
        return "True".equalsIgnoreCase(strValue)
		|| (!isManualInputSetForEIN(context)
		&& "None"
		.equalsIgnoreCase(this.itemNumberGeneratorFormat(context)));
      }
    }

    // read by isFormulaSetAsItemNumberGenerator etc methods; defaults to Automatic
    @Override
    public final String itemNumberGeneratorFormat(Context context) {
	String strValue = PartNumberUtil.getJsonStringValueForKey(jsonParameterizationPreferences,
		"PrefferedEINGenerator");

	// Other values are returned verbatim, so an unknown one matches none of the
	// is...SetAsItemNumberGenerator checks.
	return PartNumberUtil.isNotNullAndNotEmpty(strValue) ? strValue:"Automatic";
	}

    // Can be overwritten by runtime per-instance preference
    @Override
    public final boolean isManualInputSetForEIN(Context context) {
	if( getOption("AllowManualInput") != null) {
	  return (boolean) getOption("AllowManualInput");
	} else {
		String strValue = PartNumberUtil.getJsonStringValueForKey(jsonParameterizationPreferences,
			"AllowManualInput");
		return "True".equalsIgnoreCase(strValue);
	  }
	}

    @Override
    public final boolean isFormulaSetAsItemNumberGenerator(Context context) {
	// All generator checks compare case-insensitively.
	return "Formula".equalsIgnoreCase(itemNumberGeneratorFormat(context));
    }

    @Override
    public final boolean isBusinessLogicSetAsItemNumberGenerator(Context context) {
	return "BusinessLogicScript".equalsIgnoreCase(itemNumberGeneratorFormat(context));
    }

    @Override
    public final boolean isExternalSystemSetAsItemNumberGenerator(Context context) {
	return "ExternalSystem".equalsIgnoreCase(itemNumberGeneratorFormat(context));
    }

    @Override
    public final boolean isAutomaticSystemSetAsItemNumberGenerator(Context context) {
	return "Automatic".equalsIgnoreCase(itemNumberGeneratorFormat(context));
    }

}
