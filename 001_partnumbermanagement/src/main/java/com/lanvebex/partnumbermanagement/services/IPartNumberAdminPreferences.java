package com.lanvebex.partnumbermanagement.services;

import matrix.db.Context;

/**
 * IPartNumberAdminPreferences is interface that provides methods which can be used to:
 * Check and understand the PartNumber generation process set on any environment.
 * Is provided by the administration preferences object.
 * 
 * @see IPartNumberServices
 * 
 */
public interface IPartNumberAdminPreferences {


    /**
     * Returns if the Uniqueness Check is enabled to part number generation services.
     * 
     * @param context
     *            context
     * @return boolean true if Uniqueness Check is enabled to part number generation services
     */
    public boolean isUniquenessCheckRequired(final Context context);
    
    
    /**
     * Returns true if the new PartNumber generated should be same for all revisions of the Product.
     * 
     * @param context
     *            context
     * @return boolean true if the new PartNumber generated should be same for all revisions of the Product.
     */
    public boolean isAllRevisionsPartNumberSameCheckRequired(final Context context);
 
    /**
     * Returns true if the part number should be a read only for all users.
     * 
     * @param context
     *            context
     * @return boolean true if the part number should be a read only for all users.
     */
    public boolean blockSetPartNumberForUsers(final Context context);

    /**
     * Returns the generator format.
     * 
     * @param context
     *            context
     * @return String returns the generator format.
     */
    public String itemNumberGeneratorFormat(final Context context);

    /**
     * Returns true if the EIN is manual input set for the Part Number.
     *    
     * @param context
     *            context
     * @return boolean returns If the EIN is manual input set.
     */
    public boolean isManualInputSetForEIN(final Context context);
    /**
     * The provider checks the generators in this order: Automatic System, Business Logic, Formula,
     * then External System. The first one that returns true decides the service.
     */
    public boolean isFormulaSetAsItemNumberGenerator(final Context context);
    /**
     * For VPMReference and DELFmiFunctionReference, a true value leads to the business logic
     * service only when it has a formula; otherwise user input is used.
     */
    public boolean isBusinessLogicSetAsItemNumberGenerator(final Context context);
    /**
     * Only the VPMReference selection reads this. It keeps user input and switches it to external
     * mode.
     */
    public boolean isExternalSystemSetAsItemNumberGenerator(final Context context);
    /**
     * Checked first, so a true value overrides the other three generator settings.
     */
    public boolean isAutomaticSystemSetAsItemNumberGenerator(final Context context);
}
