// Stand-in for the PLM platform's data dictionary, read from the attribute definitions and type
// parents of the in-memory store (Store).
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Store;

public class IPLMDictionaryPublicFactory {

    private static final class Attribute implements IPLMDictionaryPublicAttributeItf {
        private final Store.AttributeDefinition definition;

        Attribute(Store.AttributeDefinition definition) {
            this.definition = definition;
        }

        @Override
        public String getName() {
            return definition.name().substring(definition.name().lastIndexOf('.') + 1);
        }

        /** The owner's name, a dot, then the attribute's name; a qualified name stays as it is. */
        @Override
        public String getFullName(Context ctx) {
            return definition.name().contains(".") ? definition.name() : definition.owner() + "." + definition.name();
        }

        @Override
        public boolean isMultiValuated(Context ctx) {
            return definition.multiValued();
        }

        @Override
        public String getPrimitive(Context ctx) {
            return definition.primitive();
        }

        @Override
        public String getNLSValue(Context ctx, String className, String language, boolean withDefault) {
            return definition.labels().getOrDefault(language, definition.name());
        }
    }

    public IPLMDictionaryPublicItf getDictionary() {
        return new IPLMDictionaryPublicItf() {
            @Override
            public IPLMDictionaryPublicClassItf getClass(Context ctx, String name) {
                return (c, inherited) -> attributes(name, inherited);
            }

            @Override
            public IPLMDictionaryPublicClassItf getInterface(Context ctx, String name) {
                return (c, inherited) -> attributes(name, inherited);
            }
        };
    }

    private static List<IPLMDictionaryPublicAttributeItf> attributes(String owner, boolean inherited) {
        List<IPLMDictionaryPublicAttributeItf> list = new ArrayList<>();
        for (String type = owner; type != null; type = inherited ? Store.parentOf(type) : null) {
            for (Store.AttributeDefinition definition : Store.attributeDefinitions) {
                if (definition.owner().equals(type)) {
                    list.add(new Attribute(definition));
                }
            }
        }
        return list;
    }
}
