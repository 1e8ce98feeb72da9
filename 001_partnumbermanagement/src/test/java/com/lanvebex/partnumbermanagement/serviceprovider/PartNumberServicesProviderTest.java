/*
 * Checks how PartNumberServicesProvider picks a service class from the preferred generator, the
 * object type and the call parameters, and that the licensed services it returns refuse every
 * operation without changing the Store. Preferences are written as the admin configuration
 * expression before each lookup, and a lookup reads them when it is made.
 */
package com.lanvebex.partnumbermanagement.serviceprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.partnumbermanagement.content.delreferenceimpl.DELClientRestPartNumberServices;
import com.lanvebex.partnumbermanagement.content.delreferenceimpl.DELReferenceUserInputPartNumberServices;
import com.lanvebex.partnumbermanagement.content.exceptions.PartNumberFrameworkException;
import com.lanvebex.partnumbermanagement.content.impl.ClientRestPartNumberServices;
import com.lanvebex.partnumbermanagement.content.impl.ParamPartNumberServices;
import com.lanvebex.partnumbermanagement.content.impl.UserInputPartNumberServices;
import com.lanvebex.partnumbermanagement.services.IPartNumberServices;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class PartNumberServicesProviderTest {

    /**
     * The message every licensed service raises here.
     */
    static final String LICENCE_REFUSAL = "You are not licensed to manage part numbers (licence needed: PartNumberManagement).";
    /**
     * A formula page holding one String expression; its presence changes what Automatic resolves
     * to.
     */
    private static final String FORMULA_PAGE = "{\"ExpressionList\":[{\"Order\":\"0\",\"Type\":\"String\",\"Value\":\"PRD-\"}]}";

    private final Context ctx = new Context("designer", "Designer.Company.Project");

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    private static void preferences(String generator) {
        // Only PrefferedEINGenerator is set, so every other preference keeps its default.
        Store.setExpression("ENOXENGPartNumberMgtAdminConfigurations", "{\"PrefferedEINGenerator\":\"" + generator + "\"}");
    }

    private static Hashtable<String, Object> params(String key, String value) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put(key, value);
        return params;
    }

    @Test
    void userInputServiceIsChosenAndComputeIsRefusedWithoutLicence() throws Exception {
        String id = Store.add("VPMReference", "prd-1", "A").id;
        // With the None generator the object gets the user-input service, which still refuses
        // compute for lack of a licence.
        preferences("None");

        IPartNumberServices service = PartNumberServicesProvider.getServiceForObject(ctx, id, new Hashtable<>());

        assertSame(UserInputPartNumberServices.class, service.getClass());
        PartNumberFrameworkException refusal = assertThrows(PartNumberFrameworkException.class,
                () -> service.computePartNumbers(ctx, new String[] { id }, new Hashtable<>()));
        assertEquals(LICENCE_REFUSAL, refusal.getMessage());
    }

    @Test
    void serviceFollowsThePreferredGenerator() throws Exception {
        // Automatic gives the user-input service for VPMReference and its DEL variant for
        // DELFmiFunctionReference.
        preferences("Automatic");
        assertSame(UserInputPartNumberServices.class, PartNumberServicesProvider.getService(ctx, "VPMReference", null).getClass());
        assertSame(DELReferenceUserInputPartNumberServices.class,
                PartNumberServicesProvider.getService(ctx, "DELFmiFunctionReference", null).getClass());

        preferences("Formula");
        // Formula gives the parameterized service; ExternalSystem falls back to user input.
        assertSame(ParamPartNumberServices.class, PartNumberServicesProvider.getService(ctx, "VPMReference", null).getClass());

        preferences("ExternalSystem");
        assertSame(UserInputPartNumberServices.class, PartNumberServicesProvider.getService(ctx, "VPMReference", null).getClass());

        // Once a formula page exists, Automatic resolves to the parameterized service too.
        Store.setPage("ENOXENGParameterizationPartNumber", FORMULA_PAGE);
        preferences("Automatic");
        assertSame(ParamPartNumberServices.class, PartNumberServicesProvider.getService(ctx, "VPMReference", null).getClass());
    }

    @Test
    void restServiceFollowsTheObjectType() throws Exception {
        // Registering the type lets the provider resolve the function object's type through
        // PLMCoreReference.
        Store.addType("DELFmiFunctionReference", "PLMCoreReference");
        String function = Store.add("DELFmiFunctionReference", "fn-1", "A").id;
        String product = Store.add("VPMReference", "prd-1", "A").id;

        // The REST service follows the object's type: the DEL class for a function, the plain
        // class for a product.
        assertSame(DELClientRestPartNumberServices.class, PartNumberServicesProvider.getRestServiceForObject(ctx, function, null).getClass());
        assertSame(ClientRestPartNumberServices.class, PartNumberServicesProvider.getRestServiceForObject(ctx, product, null).getClass());
    }

    @Test
    void formulaServiceIsRefusedToUserInputOnlyCallersAndDirtyProducts() {
        preferences("Formula");

        PartNumberFrameworkException userInputOnly = assertThrows(PartNumberFrameworkException.class,
                () -> PartNumberServicesProvider.getService(ctx, "VPMReference", params("UserInputSupportOnly", "True")));
        assertEquals("This client supports only user input, but a part number formula or business rule is configured.",
                userInputOnly.getMessage());

        PartNumberFrameworkException dirty = assertThrows(PartNumberFrameworkException.class,
                () -> PartNumberServicesProvider.getService(ctx, "VPMReference", params("isProductDirty", "True")));
        assertEquals("Save the product before computing its part number.", dirty.getMessage());
    }

    @Test
    void licensedServicesRefuseEveryOperation() throws Exception {
        String id = Store.add("VPMReference", "prd-1", "A").id;
        // No preferences are written, so both lookups use the default generator.
        IPartNumberServices service = PartNumberServicesProvider.getServiceForObject(ctx, id, null);
        IPartNumberServices restService = PartNumberServicesProvider.getRestServiceForObject(ctx, id, null);
        JsonObject numbers = Json.createObjectBuilder().add(id, "PN-1").build();
        JsonObject copies = Json.createObjectBuilder().add("references", Json.createArrayBuilder()).build();
        String[] ids = { id };

        // Every write and validate path, including validate on the REST service, must throw the
        // same refusal.
        for (Executable call : new Executable[] {
                () -> service.setPartNumbers(ctx, numbers, null),
                () -> service.setPartNumbers(ctx, ids, null),
                () -> service.unsetPartNumbers(ctx, ids, null),
                () -> service.copyPartNumbers(ctx, copies, null),
                () -> service.validateNewPartNumberToSet(ctx, numbers, null),
                () -> restService.validateNewPartNumberToSet(ctx, numbers, null) }) {
            assertEquals(LICENCE_REFUSAL, assertThrows(PartNumberFrameworkException.class, call).getMessage());
        }
        // The number offered as PN-1 was never written.
        assertEquals("", Store.get(id).attributes.getOrDefault("EnterpriseExtension.V_PartNumber", ""));
    }
}
