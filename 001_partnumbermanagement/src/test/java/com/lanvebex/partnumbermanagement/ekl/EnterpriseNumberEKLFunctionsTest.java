/*
 * Loads the enterprise-number EKL library once, then looks its functions up by name and type in
 * the KWE dictionary and runs them with wrapped Store objects as arguments. The tests check that
 * the setter adds the EnterpriseExtension interface and writes the number, that the getter reads
 * it back, and that wrong arguments surface as KweEvaluationException.
 */
package com.lanvebex.partnumbermanagement.ekl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.i3dx.lwc.LWCKweKernelObjectWrapper;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.KweValue;
import com.lanvebex.lifecycle.services.BusinessLogicLWTargetObjectWrapper;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Store;
import matrix.util.StringList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The EKL library, called as the EKL interpreter calls it once the platform has loaded it. */
class EnterpriseNumberEKLFunctionsTest {

    private static final Context ctx = new Context("designer", "Designer.Company.Project");
    private final IKweDictionary dictionary = KweInterfacesServices.getKweDictionary();

    @BeforeAll
    static void loadLibrary() {
        // Registers the library's functions in the dictionary once for the whole class;
        // Store.reset in setUp does not undo that registration.
        new EnterpriseNumberServerCustoMapping.KweEnterpriseNumberServerCustoMapping().add(ctx);
    }

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    private static IKweValue object(String id) throws Exception {
        // Wraps the business object, with physicalid selected, the way the interpreter hands an
        // object argument to a function.
        return KweValue.of(new LWCKweKernelObjectWrapper(ctx, new BusinessObject(id).select(ctx, new StringList("physicalid"))));
    }

    private IKweValue call(String function, String type, IKweValue... args) throws Exception {
        // Looks the function up for the given type, so the same function name can be checked
        // against several types.
        return dictionary.findMethod(ctx, function, type).executeInternal(ctx, args);
    }

    @Test
    void setAndGetEnterpriseItemNumber() throws Exception {
        Store.addType("DELFmiFunctionReference", "PLMCoreReference");
        // Both types must accept the setter and the getter; DELFmiFunctionReference is first
        // registered under PLMCoreReference so that the Store knows it.
        for (String type : new String[] { "VPMReference", "DELFmiFunctionReference" }) {
            String id = Store.add(type, "obj-1", "A").id;

            call("SetEnterpriseItemNumber", type, object(id), KweValue.of("PN-1"));

            assertTrue(Store.get(id).interfaces.contains("EnterpriseExtension"));
            assertEquals("PN-1", Store.get(id).attributes.get("EnterpriseExtension.V_PartNumber"));
            assertEquals("PN-1", call("GetEnterpriseItemNumber", type, object(id)).asString());
        }
    }

    @Test
    void setOnABusinessLogicTargetGoesThroughTheWrapper() throws Exception {
        String id = Store.add("VPMReference", "obj-1", "A").id;

        // A business-logic target wrapper carries only the id, and the setter still resolves it to
        // the stored object.
        call("SetEnterpriseItemNumber", "VPMReference", KweValue.of(new BusinessLogicLWTargetObjectWrapper(id)), KweValue.of("PN-2"));

        assertEquals("PN-2", Store.get(id).attributes.get("EnterpriseExtension.V_PartNumber"));
    }

    @Test
    void badArgumentsRaiseEvaluationErrors() throws Exception {
        String id = Store.add("VPMReference", "obj-1", "A").id;
        // Leaving out the number argument gives an ArrayIndexOutOfBoundsException, which reaches
        // the caller as the cause of a KweEvaluationException.
        assertInstanceOf(ArrayIndexOutOfBoundsException.class, assertThrows(KweEvaluationException.class,
                () -> call("SetEnterpriseItemNumber", "VPMReference", object(id))).getCause());
        // A string where an object is expected is also reported as an evaluation error.
        assertThrows(KweEvaluationException.class, () -> call("GetEnterpriseItemNumber", "VPMReference", KweValue.of("not an object")));
    }
}
