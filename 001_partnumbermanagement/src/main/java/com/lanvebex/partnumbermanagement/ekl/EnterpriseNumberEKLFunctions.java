/*
 * Exposes two EKL functions, GetEnterpriseItemNumber and SetEnterpriseItemNumber, that read and
 * write the EnterpriseExtension.V_PartNumber attribute. EKL_EXTERNAL_METHODS registers each
 * function twice, once for a VPMReference argument and once for a DELFmiFunctionReference
 * argument. Each row points at an empty subclass whose behaviour comes from a shared base class.
 * The set function writes through a lifecycle wrapper when the argument is one, and directly on a
 * BusinessObject otherwise. Every failure in either function is wrapped in a
 * KweEvaluationException.
 */
package com.lanvebex.partnumbermanagement.ekl;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweSignatureMethod;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweSignatureMethodAdapter;
import com.lanvebex.lifecycle.services.BusinessLogicLWTargetObjectWrapper;

import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * EKL Functions
 */
public class EnterpriseNumberEKLFunctions {

    /**
     * The subclass adds no code; a distinct class name per argument type lets each registration
     * row name its own implementation.
     */
    public static class EnterpriseNumberEKLFunctions_SetEnterpriseItemNumber_VPMReference extends EnterpriseNumberEKLFunctions_SetEnterpriseItemNumber {
    }

    public static class EnterpriseNumberEKLFunctions_SetEnterpriseItemNumber_DELFmiFunctionReference extends EnterpriseNumberEKLFunctions_SetEnterpriseItemNumber {
    }

    /**
     * Handles SetEnterpriseItemNumber: argsIn[0] holds the target object and argsIn[1] the new
     * number, matching the two parameters declared in EKL_EXTERNAL_METHODS.
     */
    public static class EnterpriseNumberEKLFunctions_SetEnterpriseItemNumber extends KweSignatureMethodAdapter implements IKweSignatureMethod {

        @Override
        public IKweValue executeInternal(final Object contextObject, final IKweValue[] argsIn) throws KweEvaluationException {
            try {
                // If contextObject is not a Context, the ClassCastException is caught below and
                // rethrown as a KweEvaluationException.
                Context context = (Context) contextObject;
                // The real object behind the EKL instance decides the write path. If it is neither
                // a wrapper nor a BusinessObject, nothing is written and the call still returns
                // normally.
                Object iObject = argsIn[0].instanceValue().getRealObject();
                IKweValue iEnterpriseNumber = argsIn[1];
                String enterpriseItemNumber = iEnterpriseNumber.stringValue();
                if (iObject instanceof BusinessLogicLWTargetObjectWrapper) {
                    BusinessLogicLWTargetObjectWrapper boWrapper = (BusinessLogicLWTargetObjectWrapper) iObject;
                    // The wrapper receives the original IKweValue rather than the extracted
                    // string, and no interface check is made on this path.
                    boWrapper.setValueExternal(contextObject, "EnterpriseExtension.V_PartNumber", iEnterpriseNumber);
                } else if (iObject instanceof BusinessObject) {
                    BusinessObject bo = (BusinessObject) iObject;
                    // The object is opened before its interfaces are read or changed, and closed
                    // whether or not the change succeeds.
                    bo.open(context);
                    try {
                        // add EnterpriseExtension interface to BusinessObject
                        if (bo.getBusinessInterfaces(context).find("EnterpriseExtension") == null) {
                            // The interface is added only when the object lacks it; the second
                            // find looks it up among the interfaces returned by
                            // BusinessInterface.getBusinessInterfaces so it can be attached.
                            bo.addBusinessInterface(context, BusinessInterface.getBusinessInterfaces(context).find("EnterpriseExtension"));
                        }

                        // The attribute is set only after the interface check, since the attribute
                        // is named under EnterpriseExtension.
                        bo.setAttributeValue(context, "EnterpriseExtension.V_PartNumber", enterpriseItemNumber);
                        // update runs while the object is still open, before the finally block
                        // closes it.
                        bo.update(context);
                    } finally {
                        bo.close(context);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed cast or a missing argument index, becomes a
                // KweEvaluationException with the cause kept.
                throw new KweEvaluationException("Error while SetEnterpriseItemNumber occurs", e);
            }
            // The set function is declared as VoidType, so null is returned on every path that
            // does not throw.
            return null;
        }
    }

    public static class EnterpriseNumberEKLFunctions_GetEnterpriseItemNumber_VPMReference extends EnterpriseNumberEKLFunctions_GetEnterpriseItemNumber {
    }

    public static class EnterpriseNumberEKLFunctions_GetEnterpriseItemNumber_DELFmiFunctionReference extends EnterpriseNumberEKLFunctions_GetEnterpriseItemNumber {
    }

    /**
     * Handles GetEnterpriseItemNumber with one argument, the EKL instance whose part number is
     * read.
     */
    public static class EnterpriseNumberEKLFunctions_GetEnterpriseItemNumber extends KweSignatureMethodAdapter implements IKweSignatureMethod {

        @Override
        public IKweValue executeInternal(final Object contextObject, final IKweValue[] argsIn) throws KweEvaluationException {
            try {
                Context context = (Context) contextObject;
                IKweInstance instance = argsIn[0].instanceValue();
                // The value comes from the EKL instance rather than from a database select and is
                // returned unchanged, so an unset attribute yields whatever getValue gives for it.
                return instance.getValue(contextObject, "EnterpriseExtension.V_PartNumber");
            } catch (Exception e) {
                throw new KweEvaluationException("Error while GetEnterpriseItemNumber occurs", e);
            }
        }
    }

    /**
     * Each row holds the implementing class name, the EKL function name, parameter rows of name,
     * direction and type, and the return type. The two rows per function differ only in class and
     * argument type, so one EKL name accepts both reference types.
     */
    public static Object[][] EKL_EXTERNAL_METHODS = new Object[][]
                                                                 {
            {
                    EnterpriseNumberEKLFunctions_GetEnterpriseItemNumber_VPMReference.class.getName(), "GetEnterpriseItemNumber",
                    new Object[][]
                                 {
                            {
                                    "iObject", "In", "VPMReference"
                            }
                                 },
                    "String"
            },
            {
                    EnterpriseNumberEKLFunctions_GetEnterpriseItemNumber_DELFmiFunctionReference.class.getName(), "GetEnterpriseItemNumber",
                    new Object[][]
                                 {
                            {
                                    "iObject", "In", "DELFmiFunctionReference"
                            }
                                 },
                    "String"
            },
            {
                    EnterpriseNumberEKLFunctions_SetEnterpriseItemNumber_VPMReference.class.getName(), "SetEnterpriseItemNumber",
                    new Object[][]
                                 {
                            {
                                    "iObject", "In", "VPMReference"
                            },
                            {
                                    "iEnterpriseItemNumber", "In", "String"
                            }
                                 },
                    "VoidType"
            },
            {
                    EnterpriseNumberEKLFunctions_SetEnterpriseItemNumber_DELFmiFunctionReference.class.getName(), "SetEnterpriseItemNumber",
                    new Object[][]
                                 {
                            {
                                    "iObject", "In", "DELFmiFunctionReference"
                            },
                            {
                                    "iEnterpriseItemNumber", "In", "String"
                            }
                                 },
                    "VoidType"
            } };

}
