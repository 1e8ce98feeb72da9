// Stand-in for a type of the PLM platform's rule-engine dictionary.
package com.lanvebex.knowledge_itfs;

public interface IKweType {

    String getName();
}
