// Stand-in for an object seen by the PLM platform's rule engine.
package com.lanvebex.knowledge_itfs;

public interface IKweInstance {

    Object getRealObject();

    IKweValue getValue(Object ctx, String name);
}
