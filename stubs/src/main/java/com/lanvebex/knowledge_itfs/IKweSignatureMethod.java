// Stand-in for an EKL function of the PLM platform's rule engine.
package com.lanvebex.knowledge_itfs;

public interface IKweSignatureMethod {

    IKweValue executeInternal(Object ctx, IKweValue[] args) throws KweEvaluationException;
}
