/*
 * Binds the business-logic part number services to DELFmiFunctionReference objects. It overrides
 * only the managed parent type and passes the user context straight to the superclass constructor.
 */
package com.lanvebex.partnumbermanagement.content.delreferenceimpl;

import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.TYPE_DELFMIFUNCTIONREFERENCE;

import com.lanvebex.partnumbermanagement.content.impl.BusinessLogicPartNumberServices;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class DELBusinessLogicPartNumberServices extends BusinessLogicPartNumberServices {

  @SuppressWarnings ("nls")
  public DELBusinessLogicPartNumberServices(Context iContext) throws MatrixException {

    super(iContext);
  }

  @Override
  protected final String getManagedParentType(Context iContext) {

    return TYPE_DELFMIFUNCTIONREFERENCE;
  }

}
