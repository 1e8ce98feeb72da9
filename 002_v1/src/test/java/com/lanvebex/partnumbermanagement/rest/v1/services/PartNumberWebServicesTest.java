/*
 * Starts the web host on the example data and calls the part number REST resources over HTTP,
 * checking the exact status and JSON body of each answer. Every test gets freshly loaded data,
 * because the host is restarted on the same port before each one. Without a licence, the write and
 * compute endpoints answer 500 with the refusal JSON, while validate answers 200 with the same
 * body. Failed sign-in, configuration refusals and malformed bodies all come back as the same
 * status and message JSON.
 */
package com.lanvebex.partnumbermanagement.rest.v1.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.platform.host.WebHost;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;

import matrix.db.Store;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The REST resources over HTTP, served by the web host stand-in with the example data. */
class PartNumberWebServicesTest {

    /**
     * Physical ids present in the example data; FIRST starts with PN-0001, and SECOND has no part
     * number.
     */
    private static final String FIRST = "A1000000000000000000000000000001";
    private static final String SECOND = "A1000000000000000000000000000002";
    /**
     * Error body the resources return for the licence refusal.
     */
    private static final String REFUSAL = "{\"status\":\"error\",\"message\":\"You are not licensed to manage part numbers (licence needed: PartNumberManagement).\"}";
    private static final Path DATA = Path.of("../stubs/example-data.json");

    private static Server server;
    private static int port;
    private static String base;
    private final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void startHost() throws Exception {
        // Port 0 lets the server pick a free port; the real one is read back from the first
        // connector and fixed into base.
        server = WebHost.start(DATA, 0);
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        base = "http://127.0.0.1:" + port + "/resources/v1/partnumbermanagement/";
    }

    @AfterAll
    static void stopHost() throws Exception {
        server.stop();
    }

    @BeforeEach
    void reloadData() throws Exception {
        // Stopping and restarting on the saved port reloads the example data while keeping base
        // valid, so one test's writes cannot reach the next.
        server.stop();
        server = WebHost.start(DATA, port);
    }

    private HttpResponse<String> call(String method, String endpoint, String body) throws Exception {
        // Every request carries a JSON content type and a body, even for endpoints that ignore it.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + endpoint)).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private void assertAnswer(int status, String body, HttpResponse<String> response) {
        assertEquals(status, response.statusCode());
        assertEquals(body, response.body());
    }

    private static String references(String... entries) {
        return "{\"references\":[" + String.join(",", entries) + "]}";
    }

    @Test
    void computeIsRefusedWithoutLicence() throws Exception {
        assertAnswer(500, REFUSAL, call("POST", "computePartNumbers",
                references("{\"physicalid\":\"" + FIRST + "\"}", "{\"physicalid\":\"" + SECOND + "\"}")));
    }

    @Test
    void setIsRefusedWithoutLicenceAndWritesNothing() throws Exception {
        assertAnswer(500, REFUSAL, call("PUT", "setPartNumbers", references("{\"physicalid\":\"" + SECOND + "\",\"partNumber\":\"PN-2\"}")));
        // After the refusal, SECOND still has no part number attribute.
        assertEquals(null, Store.get(SECOND).attributes.get("EnterpriseExtension.V_PartNumber"));
    }

    @Test
    void validateAnswersTheRefusalWithOk() throws Exception {
        // substring(1) drops the leading brace from references(), so the type key can be spliced
        // into the same object. Validate reports the refusal with status 200, not 500.
        assertAnswer(200, REFUSAL, call("POST", "validatePartNumbers",
                "{\"type\":\"VPMReference\"," + references("{\"physicalid\":\"" + SECOND + "\",\"partNumber\":\"PN-2\"}").substring(1)));
    }

    @Test
    void unsetIsRefusedWithoutLicence() throws Exception {
        assertAnswer(500, REFUSAL, call("PUT", "unsetPartNumbers", references("{\"physicalid\":\"" + FIRST + "\"}")));
        // The refused unset leaves FIRST's number in place.
        assertEquals("PN-0001", Store.get(FIRST).attributes.get("EnterpriseExtension.V_PartNumber"));
    }

    @Test
    void copyIsRefusedWithoutLicence() throws Exception {
        assertAnswer(500, REFUSAL, call("PUT", "copyPartNumbers", "{\"type\":\"VPMReference\"," + references(
                "{\"copyfromphysicalid\":\"" + FIRST + "\",\"copytophysicalid\":\"" + SECOND + "\"}").substring(1)));
    }

    @Test
    void failedSignInAnswersTheErrorJson() throws Exception {
        // Every method of this request throws, so signing in fails inside each resource before the
        // body is read.
        HttpServletRequest refused = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    throw new IllegalStateException("Sign-in failed");
                });
        PartNumberWebServices services = new PartNumberWebServices();
        InputStream body = new ByteArrayInputStream("{}".getBytes());
        for (Response response : List.of(services.computePartNumbers(refused, body), services.setPartNumbers(refused, body),
                services.validatePartNumbers(refused, body), services.unsetPartNumbers(refused, body),
                services.copyPartNumbers(refused, body))) {
            // Each resource turns the exception into 500 with its message in the error JSON.
            assertEquals(500, response.getStatus());
            assertEquals("{\"status\":\"error\",\"message\":\"Sign-in failed\"}", response.getEntity());
        }
    }

    @Test
    void checksBeforeTheLicenceAndBadRequests() throws Exception {
        // With the Formula generator, these checks run before the licence check; otherwise these
        // requests would get the refusal instead.
        Store.setExpression("ENOXENGPartNumberMgtAdminConfigurations", "{\"PrefferedEINGenerator\":\"Formula\"}");
        String reference = "{\"physicalid\":\"" + FIRST + "\"}";
        assertAnswer(500, "{\"status\":\"error\",\"message\":\"This client supports only user input, but a part number formula or business rule is configured.\"}",
                call("POST", "computePartNumbers", "{\"UserInputSupportOnly\":\"True\"," + references(reference).substring(1)));
        assertAnswer(500, "{\"status\":\"error\",\"message\":\"Save the product before computing its part number.\"}",
                call("POST", "computePartNumbers", "{\"winTransactionParameters\":{\"isProductDirty\":\"True\"}," + references(reference).substring(1)));

        // An empty body on set answers 200 with "{}", so the licence refusal is not reached when
        // there is nothing to set.
        assertAnswer(200, "{}", call("PUT", "setPartNumbers", "{}"));
        // A body that is not JSON gives 500 with the error JSON; only its prefix is checked, since
        // the message comes from the parser.
        HttpResponse<String> notJson = call("POST", "computePartNumbers", "not json");
        assertEquals(500, notJson.statusCode());
        assertTrue(notJson.body().startsWith("{\"status\":\"error\",\"message\":"));
    }
}
