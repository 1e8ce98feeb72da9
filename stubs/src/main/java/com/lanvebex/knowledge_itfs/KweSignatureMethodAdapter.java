// Stand-in for the PLM platform's base class of EKL functions.
package com.lanvebex.knowledge_itfs;

public abstract class KweSignatureMethodAdapter implements IKweSignatureMethod {
}
