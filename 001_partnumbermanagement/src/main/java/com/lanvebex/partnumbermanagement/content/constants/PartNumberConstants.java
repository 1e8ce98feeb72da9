/*
 * Gathers the string and short constants of the part number management code in one place: type
 * names, attribute names, select expressions, parameter keys, result keys and markers. The class
 * holds no state and no methods. Other classes reach these values through static imports, as the
 * DEL service classes do for the managed type and the preference keys. Several constants carry
 * equal values under different names, so changing one of them leaves the others unchanged.
 */
package com.lanvebex.partnumbermanagement.content.constants;

/**
 * Declared final so it cannot be subclassed. Every member is a public static final compile-time
 * constant, which Java inlines into the classes that use it, so those classes must be recompiled
 * after a value here changes.
 */
public final class PartNumberConstants {

  // Constants defined for PartNumber Trigger Opening Rule
  public static final String      CATRULE_OPENING_ID                       = "PLMComputePartNumber";
  /**
   * The short name "PartNumber" differs from the qualified attribute name below; the two are
   * separate literals and neither is derived from the other.
   */
  public static final String      CATRULE_ATTRIBUTE_PARTNUMBER             = "PartNumber";
  public static final String      SELECT_PHYSICALID                        = "physicalid";
  public static final String      SELECT_PART_NUMBER_TO_SET                = "partNumber";
  public static final String      TYPE_VPMREFERENCE                        = "VPMReference";
  /**
   * SELECT_ATTRIBUTE_PART_NUMBER further down wraps this same qualified name in attribute[...], so
   * renaming the attribute here has to be repeated there by hand.
   */
  public static final String      ATTRIBUTE_PART_NUMBER                    = "EnterpriseExtension.V_PartNumber";
  public static final String      CONSTANT_COMPUTED_PART_NUMBER            = "computedPartNumber";
  /**
   * Holds the same value as REVISION_PARTNUMBER_GENERATOR; they are independent literals and can
   * drift apart if only one is edited.
   */
  public static final String      PART_NUMBER_COUNTER_GENERATOR_NAME       = "type_VPMReference";

  // Constants defined for supporting multiple PN settings for all revisions
  public static final String      REVISION_PARTNUMBER_GENERATOR            = "type_VPMReference";
  public static final String      REFERENCES                               = "references";
  public static final String      SELECT_CESTAMP                           = "cestamp";
  public static final String      ODT_CONCURRENT_USER_TEST                 = "JunitODTConcurrentUserTest";
  public static final String      ODT_EXECUTION                            = "XEN_ODTExecution_Mode";
  public static final String      SELECT_LOGICAL_ID                        = "logicalid";
  public static final String      SELECT_MAJOR_ID                          = "majorid";
  public static final String      SELECT_TYPE                              = "type";
  public static final String      PART_NUMBER_COUNTER_UNICITY              = "CounterUnicity";
  /**
   * The SYM_ constants use a prefixed symbolic form, attribute_, type_, policy_ or relationship_
   * followed by the name, unlike the plain names and bracketed select expressions elsewhere in
   * this class.
   */
  public static final String      SYM_ATTRIBUTE_ITEM_NEXT_SEQUENCE_CODE    = "attribute_PartNumberMaster.NextSequenceCode";
  public static final String      SYM_ATTRIBUTE_ITEM_CONFIGURATIONS        = "attribute_PartNumberMaster.Configuration";
  public static final String      SYM_ATTRIBUTE_ITEM_NEXT_NUMBER           = "attribute_PartNumberGenerator.NextCounter";
  public static final String      SYM_TYPE_ITEM_NUMBER_MASTER              = "type_PartNumberMaster";
  public static final String      SYM_TYPE_ITEM_NUMBER_GENERATOR           = "type_PartNumberGenerator";
  public static final String      SYM_POLICY_ITEM_NUMBER_GENERATOR         = "policy_PartNumberGenerator";
  public static final String      SYM_RELATIONSHIP_ITEM_NUMBER_GENERATOR   = "relationship_PartNumberGenerator";
  public static final String      PART_NUMBER_COUNTER_UNICITY_ORDER        = "CounterUnicityOrder";
  public static final String      PART_NUMBER_COUNTER_START_VALUE          = "NewCounterValue";
  public static final String      VAULT_ADMINISTRATION                     = "eService Administration";
  /**
   * Select form of ATTRIBUTE_PART_NUMBER, with the qualified attribute name placed inside
   * attribute[...].
   */
  public static final String      SELECT_ATTRIBUTE_PART_NUMBER             = "attribute[EnterpriseExtension.V_PartNumber]";
  public static final String      PARAM_IS_LONG_TRANSACTION                = "isLongTransaction";
  public static final String      PARAM_IS_PRODUCT_DIRTY                   = "isProductDirty";
  public static final String      PART_NUMBER_COUNTER_UPDATE_HIGHEST_VALUE = "UpdateAllCountersToHighestCounterValue";
  public static final String      SELECT_ACCESS_MODIFY                     = "current.access[modify]";

  public static final String      SELECT_RESERVEDBY                        = "reservedby";
  public static final String      SELECT_RESERVED                          = "reserved";
  public static final String      SELECT_CURRENT                           = "current";
  public static final String      SELECT_PROJECT                           = "project";
  public static final String      PRODUCT_STATE_RELEASED                   = "RELEASED";
  public static final String      PRODUCT_STATE_OBSOLETE                   = "OBSOLETE";
  /**
   * The title select reads the attribute PLMEntity.V_Name, while ATTRIBUTE_PRODUCT_TITLE near the
   * end holds only the bare V_Name, so the two values are not interchangeable.
   */
  public static final String      SELECT_TITLE                             = "attribute[PLMEntity.V_Name]";
  public static final String      SELECT_REVISION                          = "revision";
  public static final String      SELECT_NAME                              = "name";
  /**
   * The three check codes 1, 2 and 3 are distinct short values; a new code should take an unused
   * number so that every code stays distinct.
   */
  public static final short       EIN_UNIQUENESS_CHECK_FALIED              = 1;
  public static final short       EIN_ALL_REVISION_NOTSAME_CHECK_FALIED    = 2;
  public static final short       EIN_DEFORMABLE_CHECK_FALIED              = 3;
  public static final String      CONSTANT_STATUS                          = "status";
  public static final String      CONSTANT_ERROR                           = "error";
  public static final String      CONSTANT_MESSAGE                         = "message";
  public static final String      CONSTANT_SUCCESS                         = "success";
  /**
   * Symbolic interface name in the same prefixed form as the SYM_ constants above, here with the
   * interface_ prefix.
   */
  public static final String      SYM_INTERFACE_ENTERPRISE_EXTENSION       = "interface_EnterpriseExtension";
  public static final String      CONSTANT_ALL_REVISIONS_EIN               = "AllRevisionsPartNumber";
  public static final String      CONSTANT_ITEM_NUMBER_GENERATOR_TYPE      = "ItemNumberGenerator";
  public static final String      CONSTANT_FORMULA_CONFIGURED              = "FormulaConfigured";
  public static final String      CONSTANT_BLOCK_MANUAL_SETEIN             = "BlockManualSetEIN";
  public static final String      CONSTANT_COMPUTED                        = "computed";
  public static final String      WIN_TRANS_PARAM                          = "winTransactionParameters";
  public static final String      CONST_TITLE                              = "Title";
  public static final String      CONST_REVISION                           = "Revision";
  public static final String      CONST_ERROR_DESCRIPTION                  = "ErrorMessage";
  public static final String      CONST_USER_INPUT_SUPPORT_ONLY            = "UserInputSupportOnly";
  public static final String      CONST_USER_MAPPED_ALL_REV_SAME_PN        = "UserMappedAllRevSamePN";
  public static final String      CONST_FROM_PHYSICALID                    = "copyfromphysicalid";
  public static final String      CONST_TO_PHYSICALID                      = "copytophysicalid";
  /**
   * The DEL service classes return this value from getManagedParentType. The kindof select below
   * embeds the same type name as literal text, so both must change together.
   */
  public static final String      TYPE_DELFMIFUNCTIONREFERENCE             = "DELFmiFunctionReference";

  // Constants defined for supporting Enterprise Item Number
  public static final String      CONST_PARAM_UNIQUNESS_CHECK_REQUIRED                = "UniquenessCheckRequired";
  public static final String      CONST_PARAM_ALLREVISIONSAME_CHECK_REQUIRED          = "AllRevisionsPartNumberSameCheckRequired";
  public static final String      CONST_PARAMETERIZATION_ENG_DEFINTIONS               = "ENOXENGPartNumberMgtAdminConfigurations";
  public static final String      CONST_PARAM_BLOCK_PART_NUMBER_FOR_USERS             = "BlockSetPartNumberForUsers";
  public static final String      CATRULE_POST_PART_NUMBERING_OPENING_ID              = "PostPartNumbering";
  /**
   * Writes the kindof select with the type name as literal text instead of concatenating
   * TYPE_DELFMIFUNCTIONREFERENCE.
   */
  public static final String      SELECT_TYPE_KINDOF_DELFMIFUNCTIONREFERENCE          = "type.kindof[DELFmiFunctionReference]";
  /**
   * The deformed value is selected through paths[...] on SemanticRelation rather than through an
   * attribute select.
   */
  public static final String      SELECT_DEFORMED                                     = "paths[SemanticRelation]";
  public static final String      CONSTANT_DEFORMED                                   = "Deformed";
  public static final String      CONSTANT_DEFORMABLE_EIN                             = "DeformableEIN";
  public static final String      CONSTANT_CONFIGURED_FORMULA_EXPRESSION              = "ConfiguredFormulaExpression";
  public static final String      CONST_PARAM_IS_MANUAL_INPUT_FOR_EIN_SET             = "AllowManualInput";
  public static final String      CONSTANT_MANUAL_FREE_INPUT_FOR_EIN                  = "ManualORFreeInputForEIN";
  public static final String      CONSTANT_EIN_GENERATOR_FORMAT                       = "SetEnterpriseItemNumberGenerator";
  public static final String      CONSTANT_EIN_GENERATOR_FORMAT_SET                   = "PrefferedEINGenerator";  
  /**
   * These six names are plain string values, so any comparison against them depends on the exact
   * spelling and case written here.
   */
  public static final String      CONSTANT_BUSINESS_LOGIC_SCRIPT          = "BusinessLogicScript";
  public static final String      CONSTANT_FORMULA          = "Formula";  
  public static final String      CONSTANT_USER_INPUT          = "UserInput";  
  public static final String      CONSTANT_EXTERNAL_SYSTEM          = "ExternalSystem";  
  public static final String      CONSTANT_AUTOMATIC          = "Automatic";  
  public static final String      CONSTANT_NONE          = "None";  
  public static final String      CONSTANT_CLEAR_EIN_VALUE          = "ClearEINValue";  
  public static final String      OPERATION_PERFORMED          = "OperationPerformed";  
  public static final String      SET_EIN_OBJECTS          = "SetEINObjects";  
  public static final String      CLEAR_EIN_OBJECTS          = "ClearEINObjects";
  /**
   * The four operation names follow one pattern: a verb placed before EnterpriseItemNumber.
   */
  public static final String			ADD_ENTERPRISE_ITEM_NUMBER = 					 "AddEnterpriseItemNumber";
  public static final String			REQUEST_ENTERPRISE_ITEM_NUMBER = 					 "RequestEnterpriseItemNumber";
  public static final String			MODIFY_ENTERPRISE_ITEM_NUMBER = 					 "ModifyEnterpriseItemNumber";
  public static final String			REMOVE_ENTERPRISE_ITEM_NUMBER = 					 "RemoveEnterpriseItemNumber";
  /**
   * The four split markers share the @@...@@ wrapping and differ only in the middle letter, so
   * each must stay distinct from the others.
   */
  public static final String SPLIT_STRING_FOR_TEXT    = "@@T@@";
  public static final String SPLIT_STRING_FOR_COUNTER = "@@C@@";
  public static final String SPLIT_STRING_FOR_FREE    = "@@F@@";
  public static final String SPLIT_STRING_FOR_ATTRIBUTE    = "@@A@@";
  /**
   * Same value as TYPE_VPMREFERENCE near the top; the two are separate literals.
   */
  public static final String TYPE_PRD_REFERENCE              = "VPMReference";
  public static final String ATTRIBUTE_PRODUCT_TITLE         = "V_Name";

  //Constants for Part Number Attribute Mapping preferences
public static final String CONSTANT_PHYSICAL_PRODUCT_ATTRIBUTES = "AttributesAndNLSMapping";
}
