// Stand-in for the PLM platform's rule-engine (EKL) dictionary.
package com.lanvebex.knowledge_itfs;

public interface IKweDictionary {

    IKweType findType(Object ctx, String name);

    /** Registers the functions that each class declares in its EKL_EXTERNAL_METHODS table. */
    void addTypesToBuild(Object ctx, Class<?>[] classes) throws Exception;

    /**
     * The registered function of that name whose first argument takes the object type (or a parent
     * of it), as the EKL interpreter resolves a call; null when there is none.
     */
    IKweSignatureMethod findMethod(Object ctx, String name, String objectType) throws Exception;
}
