// Stand-in for the PLM platform's rule engine and EKL dictionary. Rules are admin data that
// whoever sets up the store defines per opening and type (Store.defineRule); a rule reads the
// object's values and returns the rule context's PartNumber, or null when it fails.
package com.lanvebex.knowledge_itfs;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import matrix.db.Context;
import matrix.db.Store;

public final class KweInterfacesServices {

    private static final Map<String, String> functions = new HashMap<>();

    private KweInterfacesServices() {
    }

    private static final class RuleContext implements IKweInstance, IKweDynamicAttributes {
        private final Map<String, String> values = new HashMap<>();

        @Override
        public void addAttribute(String name, IKweType type) {
            values.put(name, "");
        }

        @Override
        public Object getRealObject() {
            return this;
        }

        @Override
        public IKweValue getValue(Object ctx, String name) {
            return KweValue.of(values.get(name));
        }
    }

    private static final IKweBRServices RULE_ENGINE = new IKweBRServices() {
        @Override
        public IKweInstance generateContext(Context ctx, String name, String opening, String user, String role,
                String project, String organization) {
            return new RuleContext();
        }

        @Override
        public int hasOpening(Context ctx, String opening, IKweType type, IKweInstance ruleContext) {
            return Store.rule(opening, type.getName()) != null ? 0 : 1;
        }

        @Override
        public int executeRuleService(Context ctx, String opening, IKweInstance object, IKweInstance ruleContext) {
            Function<IKweInstance, String> rule = Store.rule(opening, object.getValue(ctx, "type").asString());
            String partNumber;
            try {
                partNumber = rule == null ? null : rule.apply(object);
            } catch (RuntimeException e) {
                partNumber = null;
            }
            if (partNumber == null) {
                return 1;
            }
            ((RuleContext) ruleContext).values.put("PartNumber", partNumber);
            return 0;
        }
    };

    private static final IKweDictionary DICTIONARY = new IKweDictionary() {
        @Override
        public IKweType findType(Object ctx, String name) {
            return () -> name;
        }

        @Override
        public void addTypesToBuild(Object ctx, Class<?>[] classes) throws Exception {
            for (Class<?> library : classes) {
                for (Object[] row : (Object[][]) library.getField("EKL_EXTERNAL_METHODS").get(null)) {
                    Object[][] parameters = (Object[][]) row[2];
                    synchronized (functions) {
                        functions.put(row[1] + "|" + parameters[0][2], (String) row[0]);
                    }
                }
            }
        }

        @Override
        public IKweSignatureMethod findMethod(Object ctx, String name, String objectType) throws Exception {
            for (String type = objectType; type != null; type = Store.parentOf(type)) {
                String implementation;
                synchronized (functions) {
                    implementation = functions.get(name + "|" + type);
                }
                if (implementation != null) {
                    return (IKweSignatureMethod) Class.forName(implementation).getDeclaredConstructor().newInstance();
                }
            }
            return null;
        }
    };

    public static IKweBRServices getBRServicesWithCacheForCtx(Context ctx) {
        return RULE_ENGINE;
    }

    public static IKweDictionary getKweDictionary() {
        return DICTIONARY;
    }
}
