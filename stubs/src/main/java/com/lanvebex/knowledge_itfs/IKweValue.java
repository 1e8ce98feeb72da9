// Stand-in for a value handled by the PLM platform's rule engine.
package com.lanvebex.knowledge_itfs;

public interface IKweValue {

    /** The object that the value holds, or null for a plain value. */
    IKweInstance instanceValue();

    String stringValue();

    String asString();
}
