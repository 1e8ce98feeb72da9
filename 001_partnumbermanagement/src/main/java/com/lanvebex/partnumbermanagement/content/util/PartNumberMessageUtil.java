/*
 * Builds the error messages for three part-number checks, keyed EINUnicityCheck,
 * EINRevisionSameCheck and EINDeformableCheck. Each method passes a message key and argument
 * strings to PartNumberUtil.getNLSMessage. Only the revision message reads the object itself.
 */
package com.lanvebex.partnumbermanagement.content.util;

import com.lanvebex.partnumbermanagement.content.kernel.KernelService;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

public final class PartNumberMessageUtil {

  public static final String getUniquenessFailMessage(Context context, String businessObjectId, String enterpriseNumber)
      throws MatrixException {
    return PartNumberUtil.getNLSMessage(context, "PartNumberManagement.EINUnicityCheck.ErrorMessage",
        new String[] { enterpriseNumber });
  }

  public static final String getAllRevisionCheckFailMessage(Context context, String businessObjectId, String enterpriseNumber)
      throws MatrixException {
    // Name and revision are read in one select so the message can name the object that holds the
    // number. A MatrixException from this lookup reaches the caller instead of a message.
    BusinessObjectWithSelect busObjectInfo = KernelService.getBusinessObjectInfo(context, businessObjectId,
        new String[] { "attribute[PLMEntity.V_Name]", "revision" });

    // Arguments go in the order number, name, revision, which is the order the message key
    // receives them in.
    return PartNumberUtil.getNLSMessage(context, "PartNumberManagement.EINRevisionSameCheck.ErrorMessage",
        new String[] { enterpriseNumber, busObjectInfo.getSelectData("attribute[PLMEntity.V_Name]"),
            busObjectInfo.getSelectData("revision") });
  }

  public static final String getDeformableFailMessage(Context context, String businessObjectId, String enterpriseNumber)
      throws MatrixException {
    return PartNumberUtil.getNLSMessage(context, "PartNumberManagement.EINDeformableCheck.ErrorMessage",
        new String[] { enterpriseNumber });
  }

}
