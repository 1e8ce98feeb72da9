// Stand-in for a rule context that takes attributes declared at run time.
package com.lanvebex.knowledge_itfs;

public interface IKweDynamicAttributes {

    void addAttribute(String name, IKweType type);
}
