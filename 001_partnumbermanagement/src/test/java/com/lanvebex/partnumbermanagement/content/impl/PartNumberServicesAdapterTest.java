/*
 * Exercises PartNumberServicesAdapter through the REST-client and 3DSpace-import services that
 * PartNumberServicesProvider returns for an object id. Each test starts from an emptied Store and
 * an empty list of logged LWC events. It builds VPMReference objects with ref() and, where a rule
 * is under test, writes the admin preferences JSON. It then calls compute, set, validate, unset or
 * copy, and checks both the returned JSON and the attributes and interfaces left in the Store. The
 * ctx field belongs to the test instance, so under JUnit's default lifecycle each test gets a
 * fresh Context and its custom data.
 */
package com.lanvebex.partnumbermanagement.content.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.lanvebex.partnumbermanagement.content.exceptions.PartNumberFrameworkException;
import com.lanvebex.partnumbermanagement.serviceprovider.PartNumberServicesProvider;
import com.lanvebex.partnumbermanagement.services.IPartNumberServices;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The adapter's logic, through the services that have no licence check: REST client and import. */
class PartNumberServicesAdapterTest {

    /**
     * Attribute key under which the Store keeps a reference's part number; ref() writes it and the
     * assertions read it back.
     */
    private static final String PN = "EnterpriseExtension.V_PartNumber";
    /**
     * The same Context goes to the provider and to every service call, so custom data set on it in
     * a test, such as WorkUnderChange, is visible to the service.
     */
    private final Context ctx = new Context("designer", "Designer.Company.Project");

    @BeforeEach
    void setUp() {
        // Clears objects and expressions left by an earlier test; without it, uniqueness and
        // revision checks would see numbers from other tests.
        Store.reset();
        // Emptied so that loggedIds() reports only the events raised by the current test.
        LWCServices.getLoggedEvents().clear();
    }

    /**
     * Creates a VPMReference with the given name and revision and sets its V_Name. Only a non-null
     * number adds the EnterpriseExtension interface and the part number attribute, so ref(x, "A",
     * null) yields a reference that has neither.
     */
    private static Store.Obj ref(String name, String revision, String number) {
        Store.Obj o = Store.add("VPMReference", name, revision);
        o.attributes.put("PLMEntity.V_Name", name);
        if (number != null) {
            o.interfaces.add("EnterpriseExtension");
            o.attributes.put(PN, number);
        }
        return o;
    }

    /**
     * Stores the JSON as the admin configuration expression, which switches the uniqueness and
     * all-revisions checks on for the service.
     */
    private static void preferences(String json) {
        Store.setExpression("ENOXENGPartNumberMgtAdminConfigurations", json);
    }

    /**
     * REST-client service for the object's type, with no parameters.
     */
    private IPartNumberServices rest(String id) throws Exception {
        return PartNumberServicesProvider.getRestServiceForObject(ctx, id, null);
    }

    /**
     * 3DSpace import service for the object's type, with no parameters.
     */
    private IPartNumberServices importer(String id) throws Exception {
        return PartNumberServicesProvider.get3DSpaceImportServiceForObject(ctx, id, null);
    }

    /**
     * Reads the arguments as id, number pairs, so it needs an even count: numbers("x", "PN-1",
     * "y", "") builds {"x":"PN-1","y":""}.
     */
    private static JsonObject numbers(String... idsAndNumbers) {
        var builder = Json.createObjectBuilder();
        for (int i = 0; i < idsAndNumbers.length; i += 2) {
            builder.add(idsAndNumbers[i], idsAndNumbers[i + 1]);
        }
        return builder.build();
    }

    /**
     * orElseThrow makes an absent id fail the test with NoSuchElementException instead of yielding
     * null.
     */
    private static JsonObject byId(JsonArray references, String id) {
        return references.stream().map(JsonObject.class::cast).filter(r -> id.equals(r.getString("physicalid")))
                .findFirst().orElseThrow();
    }

    /**
     * Keeps the logging order, so comparing with List.of also checks the order in which objects
     * were logged.
     */
    private static List<String> loggedIds() {
        return LWCServices.getLoggedEvents().stream().map(LWCEvent::getPhysicalId).collect(Collectors.toList());
    }

    // ---- compute -------------------------------------------------------------------------

    @Test
    void computeReturnsEachReferenceWithItsNumber() throws Exception {
        // One reference already has a number and one has none, so both branches of the reported
        // partNumber are covered: the stored value, and "" when nothing is stored.
        Store.Obj numbered = ref("prd-1", "A", "PN-1");
        Store.Obj blank = ref("prd-2", "A", null);

        JsonObject result = rest(numbered.id).computePartNumbers(ctx, new String[] { numbered.id, blank.id }, null);

        JsonArray references = result.getJsonArray("references");
        assertEquals(2, references.size());
        assertEquals("PN-1", byId(references, numbered.id).getString("partNumber"));
        assertEquals("", byId(references, blank.id).getString("partNumber"));
        for (JsonObject reference : references.getValuesAs(JsonObject.class)) {
            assertEquals("", reference.getString("computedPartNumber"));
            assertEquals("computed", reference.getString("status"));
        }
        assertEquals("success", result.getString("status"));
    }

    @Test
    void computeReportsErrorsRevisionsAndMissingIds() throws Exception {
        Store.Obj locked = ref("prd-1", "A", null);
        // Without modify access, compute marks that reference's status as error instead of
        // throwing.
        locked.modifyAccess = false;
        assertEquals("error", rest(locked.id).computePartNumbers(ctx, new String[] { locked.id }, null)
                .getJsonArray("references").getJsonObject(0).getString("status"));

        // Revisions B and C share the name prd-1, so selecting both makes compute throw rather
        // than report per reference.
        Store.Obj revisionB = ref("prd-1", "B", null);
        PartNumberFrameworkException multiple = assertThrows(PartNumberFrameworkException.class,
                () -> rest(revisionB.id).computePartNumbers(ctx, new String[] { revisionB.id, ref("prd-1", "C", null).id }, null));
        assertEquals("Several revisions of the same object are selected: select only one.", multiple.getMessage());

        // The cast reaches setLongTransactionMode, which the interface does not expose. In that
        // mode an id the Store does not hold is still returned with status computed, next to
        // revisionB.
        PartNumberServicesAdapter longTransaction = (PartNumberServicesAdapter) rest(revisionB.id);
        longTransaction.setLongTransactionMode(true);
        JsonArray references = longTransaction.computePartNumbers(ctx, new String[] { revisionB.id, "MISSING" }, null)
                .getJsonArray("references");
        assertEquals("computed", byId(references, "MISSING").getString("status"));
        assertEquals(2, references.size());
    }

    // ---- set -----------------------------------------------------------------------------

    @Test
    void setWritesNumbersAndRequestsAndLogsUserFacts() throws Exception {
        Store.Obj first = ref("prd-1", "A", null);
        Store.Obj second = ref("prd-2", "A", null);
        // Set before the call; the test expects each written object to be logged in input order
        // and SkipModifyTrigger to be unset once set returns.
        ctx.setCustomData("WorkUnderChange", "CA-1");

        JsonObject result = importer(first.id).setPartNumbers(ctx, numbers(first.id, "PN-1", second.id, ""), null);

        assertEquals("success", result.getString("status"));
        assertEquals("PN-1", Store.get(first.id).attributes.get(PN));
        // An empty number is still written, as "", and still adds the interface.
        assertEquals("", Store.get(second.id).attributes.get(PN));
        assertTrue(Store.get(first.id).interfaces.contains("EnterpriseExtension"));
        assertTrue(Store.get(second.id).interfaces.contains("EnterpriseExtension"));
        assertEquals(List.of(first.id, second.id), loggedIds());
        assertNull(ctx.getCustomData("SkipModifyTrigger"));
    }

    @Test
    void setTakesTheUserMappedNumberAndWritesNothingInLongTransactions() throws Exception {
        Store.Obj o = ref("prd-1", "A", null);
        Hashtable<String, Object> params = new Hashtable<>();
        // This parameter maps an id to a number that overrides the one given in the call: GIVEN is
        // replaced by MAPPED in both the result and the Store.
        params.put("UserMappedAllRevSamePN", numbers(o.id, "MAPPED"));

        JsonObject result = importer(o.id).setPartNumbers(ctx, numbers(o.id, "GIVEN"), params);
        assertEquals("MAPPED", result.getJsonArray("references").getJsonObject(0).getString("partNumber"));
        assertEquals("MAPPED", Store.get(o.id).attributes.get(PN));

        PartNumberServicesAdapter longTransaction = (PartNumberServicesAdapter) importer(o.id);
        // In long transaction mode the result echoes LATER, but the Store keeps MAPPED, because
        // nothing is written.
        longTransaction.setLongTransactionMode(true);
        result = longTransaction.setPartNumbers(ctx, numbers(o.id, "LATER"), null);
        assertEquals("LATER", result.getJsonArray("references").getJsonObject(0).getString("partNumber"));
        assertEquals("MAPPED", Store.get(o.id).attributes.get(PN));
    }

    @Test
    void setRefusesNumbersThatBreakTheRules() throws Exception {
        // Turns on both the uniqueness check and the all-revisions-same check for the rest of this
        // test.
        preferences("{\"UniquenessCheckRequired\":\"True\",\"AllRevisionsPartNumberSameCheckRequired\":\"True\"}");
        ref("other", "A", "TAKEN");
        Store.Obj first = ref("prd-1", "A", null);
        Store.Obj second = ref("prd-2", "A", null);

        // "taken" collides with the stored "TAKEN", so the uniqueness check compares without
        // regard to case.
        JsonObject taken = importer(first.id).setPartNumbers(ctx, numbers(first.id, "taken"), null);
        assertEquals("error", taken.getString("status"));
        assertEquals("Part number 'taken' is already used by another object.",
                taken.getJsonArray("references").getJsonObject(0).getString("ErrorMessage"));

        // SAME and same collide within one batch. The single reported reference is the second id,
        // and the first is left without a number.
        JsonObject batch = importer(first.id).setPartNumbers(ctx, numbers(first.id, "SAME", second.id, "same"), null);
        assertEquals(second.id, batch.getJsonArray("references").getJsonObject(0).getString("physicalid"));
        assertEquals("", Store.get(first.id).attributes.getOrDefault(PN, ""));

        // Revision A already holds A1, so revision B may take only A1; A2 is rejected with a
        // message naming prd-3 and revision B.
        Store.Obj revisionA = ref("prd-3", "A", "A1");
        Store.Obj revisionB = ref("prd-3", "B", null);
        JsonObject otherRevision = importer(revisionB.id).setPartNumbers(ctx, numbers(revisionB.id, "A2"), null);
        assertEquals("Part number 'A2' differs from the part number of the other revisions of prd-3 revision B.",
                otherRevision.getJsonArray("references").getJsonObject(0).getString("ErrorMessage"));
        assertEquals("success", importer(revisionB.id).setPartNumbers(ctx, numbers(revisionB.id, "A1"), null).getString("status"));
        // Setting the matching number on B succeeds and leaves A's A1 unchanged.
        assertEquals("A1", Store.get(revisionA.id).attributes.get(PN));

        Store.Obj deformed = ref("prd-4", "A", null);
        // Links prd-4 to a product numbered P-1, so any other number on prd-4 is rejected.
        deformed.deformedFrom = ref("product", "A", "P-1").id;
        JsonObject deformable = importer(deformed.id).setPartNumbers(ctx, numbers(deformed.id, "OWN"), null);
        assertEquals("Part number 'OWN' differs from the part number of the deformable product.",
                deformable.getJsonArray("references").getJsonObject(0).getString("ErrorMessage"));
    }

    @Test
    void setByIdsComputesAndWritesRequests() throws Exception {
        Store.Obj o = ref("prd-1", "A", null);

        // The id-array overload computes each number first; as the compute test shows, a plain
        // reference computes to "", which is then written along with the interface.
        JsonObject result = rest(o.id).setPartNumbers(ctx, new String[] { o.id }, null);

        assertEquals("success", result.getString("status"));
        assertEquals("", Store.get(o.id).attributes.get(PN));
        assertTrue(Store.get(o.id).interfaces.contains("EnterpriseExtension"));
    }

    // ---- validate ------------------------------------------------------------------------

    @Test
    void validateReturnsTheFirstRuleThatFails() throws Exception {
        // Same rules as the set test, so the return codes can be matched to them: 0 passes, 1
        // uniqueness, 2 other revisions, 3 deformable product.
        preferences("{\"UniquenessCheckRequired\":\"True\",\"AllRevisionsPartNumberSameCheckRequired\":\"True\"}");
        ref("other", "A", "TAKEN");
        ref("prd-1", "A", "A1");
        Store.Obj revisionB = ref("prd-1", "B", null);
        Store.Obj deformed = ref("prd-2", "A", null);
        deformed.deformedFrom = ref("product", "A", "P-1").id;
        IPartNumberServices service = importer(revisionB.id);

        assertEquals(0, service.validateNewPartNumberToSet(ctx, revisionB.id, "VPMReference", "prd-1", "A1"));
        // "Taken" also matches prd-1 A's own number? No: A holds A1, so code 1 comes from the
        // stored TAKEN, compared without regard to case.
        assertEquals(1, service.validateNewPartNumberToSet(ctx, revisionB.id, "VPMReference", "prd-1", "Taken"));
        assertEquals(2, service.validateNewPartNumberToSet(ctx, revisionB.id, "VPMReference", "prd-1", "A2"));
        assertEquals(3, service.validateNewPartNumberToSet(ctx, deformed.id, "VPMReference", "prd-2", "OWN"));
        // P-1 is already held by the product, yet the test expects 0, so the uniqueness check does
        // not reject a deformed reference that takes its product's number.
        assertEquals(0, service.validateNewPartNumberToSet(ctx, deformed.id, "VPMReference", "prd-2", "P-1"));
    }

    // ---- unset and copy ------------------------------------------------------------------

    @Test
    void unsetRemovesTheInterfaceAndLogsEachObjectOnce() throws Exception {
        // Both references start numbered, so the test can see the interface removed and every
        // reported partNumber blanked.
        Store.Obj first = ref("prd-1", "A", "PN-1");
        Store.Obj second = ref("prd-2", "A", "PN-2");
        ctx.setCustomData("WorkUnderChange", "CA-1");

        JsonObject result = rest(first.id).unsetPartNumbers(ctx, new String[] { first.id, second.id }, null);

        for (JsonObject reference : result.getJsonArray("references").getValuesAs(JsonObject.class)) {
            assertEquals("", reference.getString("partNumber"));
        }
        assertFalse(Store.get(first.id).interfaces.contains("EnterpriseExtension"));
        assertFalse(Store.get(second.id).interfaces.contains("EnterpriseExtension"));
        assertEquals(List.of(first.id, second.id), loggedIds());
    }

    @Test
    void copyGivesEachTargetItsSourceNumber() throws Exception {
        // The first pair copies PN-1 onto dst. The second pair has a source with no number, so
        // dst-2 gets no attribute and does not appear in the result's partNumber object.
        Store.Obj source = ref("src", "A", "PN-1");
        Store.Obj target = ref("dst", "A", null);
        Store.Obj emptySource = ref("src-2", "A", null);
        Store.Obj untouched = ref("dst-2", "A", null);
        JsonObject copies = Json.createObjectBuilder().add("references", Json.createArrayBuilder()
                .add(Json.createObjectBuilder().add("copyfromphysicalid", source.id).add("copytophysicalid", target.id))
                .add(Json.createObjectBuilder().add("copyfromphysicalid", emptySource.id).add("copytophysicalid", untouched.id)))
                .build();

        JsonObject result = rest(source.id).copyPartNumbers(ctx, copies, null);

        assertEquals(numbers(target.id, "PN-1"), result.getJsonObject("partNumber"));
        assertEquals("PN-1", Store.get(target.id).attributes.get(PN));
        assertTrue(Store.get(target.id).interfaces.contains("EnterpriseExtension"));
        assertFalse(Store.get(untouched.id).attributes.containsKey(PN));
    }
}
