// Stand-in for the values that the PLM platform's rule engine hands to rules and EKL functions.
package com.lanvebex.knowledge_itfs;

public final class KweValue implements IKweValue {

    private final String string;
    private final IKweInstance instance;

    private KweValue(String string, IKweInstance instance) {
        this.string = string;
        this.instance = instance;
    }

    public static KweValue of(String string) {
        return new KweValue(string, null);
    }

    public static KweValue of(IKweInstance instance) {
        return new KweValue(null, instance);
    }

    @Override
    public IKweInstance instanceValue() {
        return instance;
    }

    @Override
    public String stringValue() {
        return string;
    }

    @Override
    public String asString() {
        return string != null ? string : String.valueOf(instance);
    }
}
