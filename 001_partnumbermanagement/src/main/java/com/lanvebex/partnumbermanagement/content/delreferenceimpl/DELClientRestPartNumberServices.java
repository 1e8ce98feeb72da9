package com.lanvebex.partnumbermanagement.content.delreferenceimpl;

import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.CONST_PARAM_ALLREVISIONSAME_CHECK_REQUIRED;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.CONST_PARAM_BLOCK_PART_NUMBER_FOR_USERS;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.CONST_PARAM_IS_MANUAL_INPUT_FOR_EIN_SET;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.CONST_PARAM_UNIQUNESS_CHECK_REQUIRED;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.TYPE_DELFMIFUNCTIONREFERENCE;

import com.lanvebex.partnumbermanagement.content.impl.ClientRestPartNumberServices;
import com.lanvebex.partnumbermanagement.content.impl.PartNumberParameterizationPreferences;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * REST-side part number services for DELFmiFunctionReference. Both overrides are final, so
 * subclasses cannot change the managed type or the preferences.
 */
public class DELClientRestPartNumberServices extends ClientRestPartNumberServices {

  @SuppressWarnings ("nls")
  public DELClientRestPartNumberServices(Context iContext) throws MatrixException {

    super(iContext);
  }

  /**
   * Default Implementation returns Parameterization Preferences for
   * Part Number Management BL with RBC Enabled Case
   * This method can be inherited/overriden for any
   * Business Logic Implementation.
   * 
   * @return PartNumberParameterizationPreferences
   * @throws MatrixException
   */
  @Override
  protected final PartNumberParameterizationPreferences getParameterizationPreferences(Context iContext) throws MatrixException {

    // Preferences are built from constants on every call, not read from any stored setting. The
    // all-revisions-same check is on, the uniqueness check is off, no users are blocked and manual
    // input is off.
    JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    // Values are the JSON strings "True" and "False", not JSON booleans, so the preferences reader
    // receives text.
    jsonObjectBuilder.add(CONST_PARAM_ALLREVISIONSAME_CHECK_REQUIRED, "True");
    jsonObjectBuilder.add(CONST_PARAM_UNIQUNESS_CHECK_REQUIRED, "False"); 
    jsonObjectBuilder.add(CONST_PARAM_BLOCK_PART_NUMBER_FOR_USERS, "False");
    jsonObjectBuilder.add(CONST_PARAM_IS_MANUAL_INPUT_FOR_EIN_SET, "False");

    // A new preferences object is returned on each call, so callers never share one instance
    // through this method.
    return new PartNumberParameterizationPreferences(jsonObjectBuilder.build());
  }

  /**
   * Default Implementationt handles the Enterprise Item Number Management
   * for just radio button control case.
   * This method can be inherited/overriden for any Business Logic Implementation.
   * 
   * @return type of objects where Enterprise Item Number Management have to be possible.
   */
  @Override
  protected final String getManagedParentType(Context iContext) {

    return TYPE_DELFMIFUNCTIONREFERENCE;
  }

}
