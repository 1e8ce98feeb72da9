package com.lanvebex.partnumbermanagement.content.delreferenceimpl;

import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.CONST_PARAM_ALLREVISIONSAME_CHECK_REQUIRED;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.CONST_PARAM_BLOCK_PART_NUMBER_FOR_USERS;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.CONST_PARAM_IS_MANUAL_INPUT_FOR_EIN_SET;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.CONST_PARAM_UNIQUNESS_CHECK_REQUIRED;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.TYPE_DELFMIFUNCTIONREFERENCE;

import com.lanvebex.partnumbermanagement.content.impl.PartNumberParameterizationPreferences;
import com.lanvebex.partnumbermanagement.content.impl.UserInputPartNumberServices;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 *
 * DELReferenceUserPartNumber Provides User Input Part Number implementation for DELFmiFunctionReference Type
 */
public final class DELReferenceUserInputPartNumberServices extends UserInputPartNumberServices {

  /**
   * Only passes the context to the superclass; any MatrixException comes from there.
   */
  @SuppressWarnings ("nls")
  public DELReferenceUserInputPartNumberServices(Context iContext) throws MatrixException {

    super(iContext);
  }

  /**
   * Default Implementationt handles the Enterprise Item Number Management
   * for just radio button control case. 
   * This method can be inherited/overriden for any Business Logic Implementation.
   * @return type of objects where Enterprise Item Number Management have to be possible.
   */
  @Override
  protected final String getManagedParentType(Context iContext) {

    return TYPE_DELFMIFUNCTIONREFERENCE;
  }

  /**
   * Default Implementation returns Parameterization Preferences for 
   * Part Number Management BL with Business Logic Enabled Case
   * This method can be inherited/overridden for any Business Logic Implementation. 
   * @param iContext the user context
   * @return PartNumberParameterizationPreferences
   * @throws MatrixException
   */
  @Override
  protected final PartNumberParameterizationPreferences getParameterizationPreferences(Context iContext) throws MatrixException {

    // These are the same fixed settings as in DELClientRestPartNumberServices. Changing one class
    // without the other makes the user-input and REST services apply different checks to
    // DELFmiFunctionReference objects.
    JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    // Stored as the strings "True" and "False" rather than JSON booleans, matching the REST
    // service.
    jsonObjectBuilder.add(CONST_PARAM_ALLREVISIONSAME_CHECK_REQUIRED, "True");
    jsonObjectBuilder.add(CONST_PARAM_UNIQUNESS_CHECK_REQUIRED, "False");
    jsonObjectBuilder.add(CONST_PARAM_BLOCK_PART_NUMBER_FOR_USERS, "False");
    jsonObjectBuilder.add(CONST_PARAM_IS_MANUAL_INPUT_FOR_EIN_SET, "False");

    // Each call builds a fresh preferences object from the JSON above, so no state is kept between
    // calls.
    return new PartNumberParameterizationPreferences(jsonObjectBuilder.build());
  }
}
