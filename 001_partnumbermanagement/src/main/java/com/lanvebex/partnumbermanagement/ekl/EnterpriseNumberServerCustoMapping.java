/*
 * Registers the EKL functions with the knowledge dictionary when this library is added:
 * addInternal hands EnterpriseNumberEKLFunctions to addTypesToBuild.
 */
package com.lanvebex.partnumbermanagement.ekl;

import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.KweAddLibraryAbstract;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

/**
 * EKL customer mapping
 */
public class EnterpriseNumberServerCustoMapping {

    public static class KweEnterpriseNumberServerCustoMapping extends KweAddLibraryAbstract {
        @Override
        protected void addInternal(final Object contextObject) {
            IKweDictionary kweDico = KweInterfacesServices.getKweDictionary();

            try {
                kweDico.addTypesToBuild(contextObject, new Class[] { EnterpriseNumberEKLFunctions.class });
            } catch (Exception e) {
                // Any registration failure is reported as unsupported server-side EKL functions,
                // and the original exception is not attached.
                throw new RuntimeException("EKL on Server Functions are not supported");
            }
        }
    }

}
