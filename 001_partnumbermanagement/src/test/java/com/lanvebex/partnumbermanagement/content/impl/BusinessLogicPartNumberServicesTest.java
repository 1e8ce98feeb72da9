/*
 * Exercises numbering by business rules and the rule that runs after numbering. Rules are
 * registered on the Store as lambdas per type, and the admin's preferred generator is stored as a
 * JSON expression; the provider is then asked which service class a type gets. The first test
 * calls getCounterUpdatedPartNumbers directly to show how suggested, user-mapped and rule-computed
 * numbers take precedence. The last two set numbers through the 3DSpace import service:
 * PostPartNumbering sees every numbered object, and a rule returning null makes the set fail.
 */
package com.lanvebex.partnumbermanagement.content.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.partnumbermanagement.content.delreferenceimpl.DELBusinessLogicPartNumberServices;
import com.lanvebex.partnumbermanagement.content.delreferenceimpl.DELReferenceUserInputPartNumberServices;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.lanvebex.partnumbermanagement.serviceprovider.PartNumberServicesProvider;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Numbers computed by the admin's business rules, and the rule run after numbering. */
class BusinessLogicPartNumberServicesTest {

    private final Context ctx = new Context("designer", "Designer.Company.Project");

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    private static String ref(String title) {
        // Names come from the Store's current size, so every call after a reset gets a fresh name;
        // the title is what computeRule reads.
        Store.Obj o = Store.add("VPMReference", "prd-" + Store.objects().size(), "A");
        o.attributes.put("PLMEntity.V_Name", title);
        return o.id;
    }

    /** A rule that numbers an object from its title and fails on the title "FAIL". */
    private static void computeRule(String type) {
        Store.defineRule("PLMComputePartNumber", type, object -> {
            String title = object.getValue(null, "PLMEntity.V_Name").asString();
            // The number is "BL-", the title, "-" and the current state; for a new object the
            // first test expects IN_WORK, giving BL-Bolt-IN_WORK. A null return is the rule's
            // failure result.
            return "FAIL".equals(title) ? null : "BL-" + title + "-" + object.getValue(null, "current").asString();
        });
    }

    private static void preferences(String generator) {
        // Stores the admin configuration with the chosen generator. The next test shows that in
        // these cases this value alone does not change the service class.
        Store.setExpression("ENOXENGPartNumberMgtAdminConfigurations", "{\"PrefferedEINGenerator\":\"" + generator + "\"}");
    }

    @Test
    void ruleComputesEachObjectsNumber() throws Exception {
        computeRule("VPMReference");
        String bolt = ref("Bolt");
        String failing = ref("FAIL");
        String given = ref("Given");
        String mapped = ref("Mapped");
        BusinessLogicPartNumberServices service = new BusinessLogicPartNumberServices(ctx);
        // The user-mapped numbers are held in a private field of PartNumberServicesAdapter, so
        // reflection is used to inject one for the mapped object.
        var userMapped = PartNumberServicesAdapter.class.getDeclaredField("userMappedRevisionsPNValue");
        userMapped.setAccessible(true);
        userMapped.set(service, Json.createObjectBuilder().add(mapped, "MAPPED").build());

        StringList selects = PartNumberUtil.getEngrItemCommonSelectables();
        // These match what setPartNumbers reads: the common selects plus the service's state and
        // reservation selects.
        selects.addAll(service.getSetPartNumberObjectSelect(ctx));
        Map<String, BusinessObjectWithSelect> objects = new LinkedHashMap<>();
        for (String id : new String[] { bolt, failing, given, mapped }) {
            objects.put(id, new BusinessObject(id).select(ctx, selects));
        }
        // bolt and failing have no suggestion, given has one, and mapped has none but does have a
        // user-mapped value.
        JsonObject suggested = Json.createObjectBuilder().add(bolt, "").add(failing, "").add(given, "GIVEN").add(mapped, "").build();

        Map<String, String> numbers = service.getCounterUpdatedPartNumbers(ctx, suggested, objects);

        // A suggested value is kept, a user-mapped value is used instead of the rule's, and the
        // rule fills the empty ones. The object whose rule returned null is simply missing from
        // the map; the call does not throw.
        assertEquals(Map.of(bolt, "BL-Bolt-IN_WORK", given, "GIVEN", mapped, "MAPPED"), numbers);
    }

    @Test
    void ruleDecidesTheServiceAndItsAbsenceFallsBack() throws Exception {
        for (String generator : new String[] { "Automatic", "BusinessLogicScript" }) {
            preferences(generator);
            // With no PLMComputePartNumber rule, both generator settings give the user-input
            // services, for VPMReference and DEL types alike.
            assertSame(UserInputPartNumberServices.class, PartNumberServicesProvider.getService(ctx, "VPMReference", null).getClass());
            assertSame(DELReferenceUserInputPartNumberServices.class,
                    PartNumberServicesProvider.getService(ctx, "DELFmiFunctionReference", null).getClass());
        }
        assertFalse(new BusinessLogicPartNumberServices(ctx).hasFormulaDefined(ctx));

        computeRule("VPMReference");
        computeRule("DELFmiFunctionReference");
        // Once both types have a rule, hasFormulaDefined turns true and both settings below give
        // the business-logic services.
        assertTrue(new BusinessLogicPartNumberServices(ctx).hasFormulaDefined(ctx));
        for (String generator : new String[] { "Automatic", "BusinessLogicScript" }) {
            preferences(generator);
            assertSame(BusinessLogicPartNumberServices.class, PartNumberServicesProvider.getService(ctx, "VPMReference", null).getClass());
            assertSame(DELBusinessLogicPartNumberServices.class,
                    PartNumberServicesProvider.getService(ctx, "DELFmiFunctionReference", null).getClass());
        }
    }

    // ---- post-numbering rule ------------------------------------------------------------

    @Test
    void postNumberingRuleRunsOnEachNumberedObject() throws Exception {
        List<String> seen = new ArrayList<>();
        Store.defineRule("PostPartNumbering", "VPMReference", object -> {
            // Records "physicalid=number" for each object the rule sees; returning "" lets the set
            // carry on.
            seen.add(object.getValue(null, "physicalid").asString() + "=" + object.getValue(null, "EnterpriseExtension.V_PartNumber").asString());
            return "";
        });
        String first = ref("Bolt");
        String second = ref("Nut");

        // Both objects are numbered in one call, with the service resolved from the first id. The
        // expected list shows that the rule sees them in insertion order and that the new numbers
        // are already readable.
        PartNumberServicesProvider.get3DSpaceImportServiceForObject(ctx, first, null)
                .setPartNumbers(ctx, Json.createObjectBuilder().add(first, "PN-1").add(second, "PN-2").build(), null);

        assertEquals(List.of(first + "=PN-1", second + "=PN-2"), seen);
    }

    @Test
    void failingPostNumberingRuleStopsTheSetAndNoRuleRunsNothing() throws Exception {
        String id = ref("Bolt");
        JsonObject numbers = Json.createObjectBuilder().add(id, "PN-1").build();
        // With no PostPartNumbering rule defined, the set reports success.
        assertEquals("success", PartNumberServicesProvider.get3DSpaceImportServiceForObject(ctx, id, null)
                .setPartNumbers(ctx, numbers, null).getString("status"));

        Store.defineRule("PostPartNumbering", "VPMReference", object -> null);
        MatrixException failure = assertThrows(MatrixException.class, () -> PartNumberServicesProvider
                .get3DSpaceImportServiceForObject(ctx, id, null).setPartNumbers(ctx, numbers, null));
        // A rule returning null makes setPartNumbers throw with this fixed message.
        assertEquals("The PostPartNumbering business rule failed.", failure.getMessage());
    }
}
