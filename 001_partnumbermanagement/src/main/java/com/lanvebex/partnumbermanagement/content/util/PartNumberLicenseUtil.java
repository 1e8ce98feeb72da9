package com.lanvebex.partnumbermanagement.content.util;

import com.lanvebex.licensing.LicenseServices;
import com.lanvebex.partnumbermanagement.content.exceptions.PartNumberFrameworkException;

import matrix.db.Context;

/**
 * Licence checks of the part number services, asked of the platform's licence service.
 */
public final class PartNumberLicenseUtil {

    private static final String LICENSE_PART_NUMBER = "PartNumberManagement";
    private static final String LICENSE_PART_NUMBER_DESKTOP = "PartNumberManagementDesktop";

    private PartNumberLicenseUtil() {
    }

    /** The licence options that grant the services; long transactions also accept the desktop one. */
    public static String[] getPartNumberLicenseOptions(boolean longTransaction) {
        return longTransaction ? new String[] { LICENSE_PART_NUMBER, LICENSE_PART_NUMBER_DESKTOP }
                : new String[] { LICENSE_PART_NUMBER };
    }

    /** Refuses unless the context's user holds a licence for at least one of the options. */
    public static void validateEnterprisePartNumberAuthorized(Context context, String[] licenseOptions)
            throws PartNumberFrameworkException {
        if (LicenseServices.getGrantedOptions(context, licenseOptions).isEmpty()) {
            throw new PartNumberFrameworkException(PartNumberUtil.getNLSMessage(context,
                    "PartNumberManagement.License.ErrorMessage", new String[] { String.join(", ", licenseOptions) }));
        }
    }
}
