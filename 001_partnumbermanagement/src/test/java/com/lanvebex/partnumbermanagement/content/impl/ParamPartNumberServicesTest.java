/*
 * Drives formula numbering directly. formula() writes an ExpressionList page of ordered segments:
 * text, an attribute with a default, an optional unicity attribute, and a counter. number()
 * selects each object and takes its suggested text from getNewPartNumber, stripping the @@A@@ and
 * @@T@@ markers. It then passes all the suggestions to getCounterUpdatedPartNumbers, which fills
 * in the counters. Counters live in the NextCounter attribute of PartNumberGenerator objects
 * connected from a PartNumberMaster. The tests cover how counters continue across calls, their
 * starting points, what transactions keep, retries, per-value generators, and the sequence codes
 * used to name those generators.
 */
package com.lanvebex.partnumbermanagement.content.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Formula numbering behind the licence check: the service is driven from its own package. */
class ParamPartNumberServicesTest {

    /**
     * Symbolic names as the formula uses them; the Store keeps the same attributes without the
     * attribute_ prefix, as ref() shows.
     */
    private static final String NAME = "attribute_PLMEntity.V_Name";
    private static final String MATERIAL = "attribute_XP_VPMReference_Ext.Material";
    private static final String NEXT_COUNTER = "PartNumberGenerator.NextCounter";

    private Context ctx = new Context("designer", "Designer.Company.Project");

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /** "PRD-", the name (default "NONAME"), an optional material segment, a counter of size 4 from "0001". */
    private static void formula(boolean materialUnicity, String counterStartingValues) {
        // The counter has Order 3, so the material segment (Order 2) lands between the name and
        // the counter, as in PRD-ASteel0001. CounterSize 4 and Value 0001 give four-digit counters
        // starting at 0001.
        var counter = Json.createObjectBuilder().add("Order", "3").add("Type", "Counter").add("CounterSize", "4").add("Value", "0001");
        if (counterStartingValues != null) {
            counter.add("CounterStartingValues", counterStartingValues);
        }
        var list = Json.createArrayBuilder()
                .add(Json.createObjectBuilder().add("Order", "0").add("Type", "String").add("Value", "PRD-"))
                .add(Json.createObjectBuilder().add("Order", "1").add("Type", "Attribute").add("AttributeName", NAME).add("Value", "NONAME"))
                .add(counter);
        if (materialUnicity) {
            // CounterUnicity True makes the material split the counter: each distinct value gets
            // its own generator.
            list.add(Json.createObjectBuilder().add("Order", "2").add("Type", "Attribute").add("AttributeName", MATERIAL)
                    .add("Value", "").add("CounterUnicity", "True"));
        }
        // The formula is read from this page; with no page, hasFormulaDefined is false, as the
        // last test checks.
        Store.setPage("ENOXENGParameterizationPartNumber", Json.createObjectBuilder().add("ExpressionList", list).build().toString());
    }

    private static String ref(String title, String material) {
        Store.Obj o = Store.add("VPMReference", "prd-" + Store.objects().size(), "A");
        if (title != null) {
            o.attributes.put("PLMEntity.V_Name", title);
        }
        if (material != null) {
            o.attributes.put("XP_VPMReference_Ext.Material", material);
        }
        return o.id;
    }

    private static Store.Obj master(String configuration) {
        // Creates the master ahead of the service. Its Configuration JSON can name the unicity
        // attribute and a NewCounterValue. NextSequenceCode AA comes first in the series: the
        // first two per-value generators are named 1AA and 1AB.
        Store.Obj master = Store.add("PartNumberMaster", "type_VPMReference", "type_VPMReference");
        master.attributes.put("PartNumberMaster.NextSequenceCode", "AA");
        master.attributes.put("PartNumberMaster.Configuration", configuration);
        return master;
    }

    private static Store.Obj generator(String name) {
        // Returns null when no generator has that name; the transaction tests use this to check
        // that nothing was kept.
        return Store.objects().stream().filter(o -> o.type.equals("PartNumberGenerator") && o.name.equals(name))
                .findFirst().orElse(null);
    }

    /** The numbers that the service gives the objects, as setPartNumbers asks for them. */
    private Map<String, String> number(ParamPartNumberServices service, String... ids) throws MatrixException {
        StringList selects = new StringList("physicalid");
        selects.addAll(service.getObjectSelects(ctx));
        // The same selects the service reads during setPartNumbers: physicalid, the formula's
        // attribute selects, then state and reservation.
        selects.addAll(service.getSetPartNumberObjectSelect(ctx));
        Map<String, BusinessObjectWithSelect> objects = new LinkedHashMap<>();
        JsonObjectBuilder suggested = Json.createObjectBuilder();
        for (String id : ids) {
            BusinessObjectWithSelect object = new BusinessObject(id).select(ctx, selects);
            objects.put(id, object);
            // Only the @@A@@ and @@T@@ markers are stripped here; getCounterUpdatedPartNumbers is
            // left to resolve the counter.
            suggested.add(id, service.getNewPartNumber(ctx, object).replace("@@A@@", "").replace("@@T@@", ""));
        }
        return service.getCounterUpdatedPartNumbers(ctx, suggested.build(), objects);
    }

    private List<String> numbers(String... ids) throws MatrixException {
        Map<String, String> numbers = number(new ParamPartNumberServices(ctx), ids);
        // Returns the numbers in the order the ids were given; an id missing from the map gives
        // null.
        return List.of(ids).stream().map(numbers::get).collect(Collectors.toList());
    }

    @Test
    void formulaNumbersCarryTheAttributeAndConsecutiveCounters() throws Exception {
        formula(false, null);
        ParamPartNumberServices service = new ParamPartNumberServices(ctx);
        assertTrue(service.hasFormulaDefined(ctx));
        // The formula text wraps literal text in @@T@@, the attribute select in @@A@@ and the
        // counter in @@C@@.
        assertEquals("@@T@@PRD-@@T@@@@A@@attribute[PLMEntity.V_Name]@@A@@@@C@@<counter>@@C@@", service.getFormulaDefined(ctx));

        // Three objects in one call take 0001 to 0003; the object without a title gets the
        // attribute's default, NONAME.
        assertEquals(List.of("PRD-Bolt0001", "PRD-NONAME0002", "PRD-Nut0003"), numbers(ref("Bolt", null), ref(null, null), ref("Nut", null)));
        // A second call continues at 0004, so the counter persists between calls.
        assertEquals(List.of("PRD-Washer0004"), numbers(ref("Washer", null)));

        Store.Obj generator = generator("type_VPMReference");
        assertEquals("0005", generator.attributes.get(NEXT_COUNTER));
        Store.Obj master = Store.objects().stream().filter(o -> o.type.equals("PartNumberMaster")).findFirst().orElseThrow();
        // After four numbers NextCounter holds 0005, and the generator named after the type is
        // connected from the master.
        assertTrue(Store.connections.stream().anyMatch(c -> c[0].equals(master.id) && c[2].equals(generator.id)));
    }

    // ---- counters -----------------------------------------------------------------------

    @Test
    void userMappedNumberWinsAndTakesNoCounter() throws Exception {
        formula(false, null);
        String mapped = ref("Bolt", null);
        String counted = ref("Nut", null);
        ParamPartNumberServices service = new ParamPartNumberServices(ctx);
        var userMapped = PartNumberServicesAdapter.class.getDeclaredField("userMappedRevisionsPNValue");
        userMapped.setAccessible(true);
        userMapped.set(service, Json.createObjectBuilder().add(mapped, "MAPPED").build());

        Map<String, String> numbers = number(service, mapped, counted);

        assertEquals("MAPPED", numbers.get(mapped));
        // The mapped object used no counter value, so the other object gets 0001.
        assertEquals("PRD-Nut0001", numbers.get(counted));
    }

    @Test
    void firstGeneratorStartsAfterTheOlderCounterExpression() throws Exception {
        formula(false, null);
        // An older counter expression at 0041 and no generator yet: the first number is 0042.
        Store.setExpression("ENOXENGPartNumberCounter", "0041");
        assertEquals(List.of("PRD-Bolt0042"), numbers(ref("Bolt", null)));
    }

    @Test
    void frameContextCommitsStayWhenTheCallerAborts() throws Exception {
        formula(false, null);
        ctx.start(true);
        numbers(ref("Bolt", null));
        ctx.abort();
        // The counter update commits in a frame context, so it outlasts the caller's abort:
        // NextCounter is 0002 after one number.
        assertEquals("0002", generator("type_VPMReference").attributes.get(NEXT_COUNTER));
    }

    @Test
    void odtModeWorksInTheCallersTransaction() throws Exception {
        formula(false, null);
        ctx.setCustomData("XEN_ODTExecution_Mode", "True");
        ctx.start(true);
        assertEquals(List.of("PRD-Bolt0001"), numbers(ref("Bolt", null)));
        ctx.abort();
        // In ODT mode the generator is created inside the caller's transaction; the number is
        // still produced, but after the abort no generator remains.
        assertEquals(null, generator("type_VPMReference"));
    }

    @Test
    void failedGeneratorCreationIsUndone() throws Exception {
        formula(false, null);
        String id = ref("Bolt", null);
        // Another user creates the master while this one is about to create the first generator.
        ctx = new Context("designer", "Designer.Company.Project") {
            @Override
            public Context getFrameContext(String name) throws MatrixException {
                master("{}");
                return super.getFrameContext(name);
            }
        };

        // The clash must come out as a MatrixException, and the generator being created must not
        // remain afterwards.
        assertThrows(MatrixException.class, () -> numbers(id));
        assertEquals(null, generator("type_VPMReference"));
    }

    @Test
    void stampMismatchIsRetriedWithoutLosingCounters() throws Exception {
        formula(false, null);
        ctx.setCustomData("JunitODTConcurrentUserTest", "True");
        // With this flag set, the two numbers must still be 0001 and 0002 and NextCounter must end
        // at 0003, so no counter value is lost or skipped.
        assertEquals(List.of("PRD-A0001", "PRD-B0002"), numbers(ref("A", null), ref("B", null)));
        assertEquals("0003", generator("type_VPMReference").attributes.get(NEXT_COUNTER));
    }

    // ---- smart counters -----------------------------------------------------------------

    @Test
    void eachUnicityValueGetsItsOwnGenerator() throws Exception {
        formula(true, null);
        // The master names the material as the unicity order, so Steel and Alu are counted
        // separately.
        Store.Obj master = master("{\"CounterUnicityOrder\":\"" + MATERIAL + "\"}");

        // Steel objects share one series (0001, 0002) while Alu starts its own at 0001.
        assertEquals(List.of("PRD-ASteel0001", "PRD-BAlu0001", "PRD-CSteel0002"),
                numbers(ref("A", "Steel"), ref("B", "Alu"), ref("C", "Steel")));
        // A later call continues the Steel series at 0003.
        assertEquals(List.of("PRD-DSteel0003"), numbers(ref("D", "Steel")));

        assertTrue(generator("1AA") != null && generator("1AB") != null);
        assertEquals(2, Store.flatTableRows.size());
        // Two generators, 1AA and 1AB, and two flat table rows were created; the master's next
        // code has moved from AA to AC.
        assertEquals("AC", Store.get(master.id).attributes.get("PartNumberMaster.NextSequenceCode"));
        // An object with no material starts at 0001, so an empty material gets its own counter as
        // well.
        assertEquals(List.of("PRD-E0001"), numbers(ref("E", null)));
    }

    @Test
    void newGeneratorsStartAtTheMastersOrTheValuesStart() throws Exception {
        formula(true, null);
        master("{\"CounterUnicityOrder\":\"" + MATERIAL + "\",\"NewCounterValue\":\"0100\"}");
        // The master's NewCounterValue sets where a new per-value generator starts: 0100.
        assertEquals(List.of("PRD-ASteel0100"), numbers(ref("A", "Steel")));

        Store.reset();
        formula(true, "{\"" + MATERIAL + "\":{\"Steel\":\"0500\"}}");
        master("{\"CounterUnicityOrder\":\"" + MATERIAL + "\"}");
        // After the reset, the formula's CounterStartingValues start Steel at 0500, with no
        // NewCounterValue on the master.
        assertEquals(List.of("PRD-ASteel0500"), numbers(ref("A", "Steel")));
    }

    // ---- sequence codes -----------------------------------------------------------------

    @Test
    void sequenceCodesRunThroughLettersThenDigitsAndGrow() throws Exception {
        // Each pair is a code and the one after it. In every position the letters A to Z come
        // before the digits 0 to 9. Stepping past 9 turns that position to A and carries one place
        // left, so A9 becomes BA and AZ99Z9 becomes AZ990A. When every position is 9 the code
        // grows one character and becomes all A, so 99 becomes AAA.
        String[][] steps = { { "", "AA" }, { "AA", "AB" }, { "AZ", "A0" }, { "A9", "BA" }, { "99", "AAA" },
                { "AZ9", "A0A" }, { "A99", "BAA" }, { "999", "AAAA" }, { "A999", "BAAA" }, { "9999", "AAAAA" },
                { "99999", "AAAAAA" }, { "AZ9999", "A0AAAA" }, { "AZ99Z9", "AZ990A" }, { "A99999", "BAAAAA" } };
        for (String[] step : steps) {
            assertEquals(step[1], new SequenceCodeGenerator(step[0]).getNextSequenceCode(), "after " + step[0]);
        }
        // 999999 has no next code; a seventh character is refused with an exception.
        assertThrows(MatrixException.class, () -> new SequenceCodeGenerator("999999").getNextSequenceCode());
    }

    @Test
    void noFormulaPageMeansNoFormula() throws Exception {
        // After the reset there is no formula page, so no formula is defined.
        assertFalse(new ParamPartNumberServices(ctx).hasFormulaDefined(ctx));
    }
}
