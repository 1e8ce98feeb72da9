/*
 * Checks the events sent when part numbers are unset. Each test seeds numbered VPMReference
 * objects in the Store, unsets them through the services provider, then reads where the events
 * went. Without a tenant they are appended to EVPMessageResource's list. With a tenant and a
 * messaging.region property they go over JMS to a topic named after the region. With a tenant but
 * no broker running, the unset still completes and no event is recorded. setUp resets the Store
 * and the event list, and tearDown clears the region and stops the broker, so no test's state
 * reaches the next.
 */
package com.lanvebex.partnumbermanagement.content.eventMessageimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lanvebex.eventpublishing.messaging.common.EVPMessageResource;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.lanvebex.partnumbermanagement.serviceprovider.PartNumberServicesProvider;
import com.lanvebex.platform.messaging.MessageBroker;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import javax.naming.InitialContext;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The events sent when numbers are removed: on premise through the publisher, in the cloud over JMS. */
class EnterpriseItemNumberEventMessageTest {

    /**
     * The user name and security context given here come back in the event's user field and,
     * prefixed with "ctx::", in its authorization field.
     */
    private final Context ctx = new Context("designer", "Designer.Company.Project");

    @BeforeEach
    void setUp() {
        Store.reset();
        // The subject's relativePath is built from this URI; the first test expects {pid} replaced
        // by the object's id.
        Store.setTypeProperty("VPMReference", "PublicResourceURI", "/resources/v1/modeler/engitem/{pid}");
        EVPMessageResource.getEvents().clear();
        // Becomes the event's source field, which the on-premise test asserts.
        System.setProperty("notification.3dspace.url", "http://localhost:9999/3dspace");
    }

    @AfterEach
    void tearDown() throws Exception {
        // Removes the region that the cloud test sets, so later tests run on premise again.
        System.clearProperty("messaging.region");
        MessageBroker.stop();
    }

    /**
     * Creates revision A of a VPMReference with the EnterpriseExtension interface and the number
     * "PN-" plus its name, so there is a number to unset; returns the new object's id.
     */
    private static String numbered(String name) {
        Store.Obj o = Store.add("VPMReference", name, "A");
        o.interfaces.add("EnterpriseExtension");
        o.attributes.put("EnterpriseExtension.V_PartNumber", "PN-" + name);
        return o.id;
    }

    private void unset(String... ids) throws Exception {
        // The service is looked up from the first id only, and every id is unset in the same call.
        PartNumberServicesProvider.getRestServiceForObject(ctx, ids[0], null).unsetPartNumbers(ctx, ids, null);
    }

    @Test
    void onPremiseEventsGoToThePublisher() throws Exception {
        String first = numbered("prd-1");
        String second = numbered("prd-2");

        unset(first, second);

        List<JsonObject> events = EVPMessageResource.getEvents().stream()
                .map(e -> Json.createReader(new StringReader(e)).readObject()).collect(Collectors.toList());
        // Two objects unset together give two events, in the order the ids were passed.
        assertEquals(2, events.size());
        assertEquals(List.of(first, second), events.stream().map(e -> e.getString("id")).collect(Collectors.toList()));
        JsonObject event = events.get(0);
        assertEquals("computed", event.getString("type"));
        assertEquals("http://localhost:9999/3dspace", event.getString("source"));
        // With no tenant set, the metadata reports OnPremise and the geoId euw1, although no
        // region property was set.
        assertEquals("OnPremise", event.getJsonObject("metadata").getString("tenantId"));
        assertEquals("euw1", event.getJsonObject("metadata").getString("geoId"));
        JsonObject data = event.getJsonObject("data");
        assertEquals("RemoveEnterpriseItemNumber", data.getJsonObject("eventInformation").getString("computedContext"));
        assertEquals("designer", data.getString("user"));
        assertEquals("ctx::Designer.Company.Project", data.getString("authorization"));
        assertEquals("VPMReference", data.getJsonObject("subject").getString("type"));
        assertEquals("/resources/v1/modeler/engitem/" + first, data.getJsonObject("subject").getString("relativePath"));
    }

    @Test
    void cloudEventsGoToTheRegionsTopic() throws Exception {
        // Setting both a region and a tenant moves the event onto JMS; the region shows in the
        // topic name and in a message property.
        System.setProperty("messaging.region", "apn1");
        ctx.setTenant("T12345");
        String id = numbered("prd-1");
        MessageBroker.start();
        ConnectionFactory factory = (ConnectionFactory) new InitialContext().lookup("java:comp/env/MOMConnectionFactory");

        try (Connection connection = factory.createConnection()) {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(
                    session.createTopic("VirtualTopic.3dsinternal.EventPublishing.3DSpace.eventapp.apn1.stageEvent"));
            // The consumer is subscribed and the connection started before the unset, because a
            // plain topic subscriber only receives messages published after it exists.
            connection.start();

            unset(id);

            // Waits at most ten seconds; a null result then fails the assertNotNull.
            TextMessage message = (TextMessage) consumer.receive(10000);
            assertNotNull(message);
            assertEquals("apn1", message.getStringProperty("region"));
            assertEquals("T12345", message.getStringProperty("tenantId"));
            JsonObject event = PartNumberUtil.readJsonObjectFromString(message.getText());
            assertEquals(id, event.getString("id"));
            assertEquals("T12345", event.getJsonObject("metadata").getString("tenantId"));
        }
        // A cloud event is not also added to the on-premise list.
        assertEquals(List.of(), EVPMessageResource.getEvents());
    }

    @Test
    void missingBrokerIsPrintedNotThrown() throws Exception {
        ctx.setTenant("T12345");
        String id = numbered("prd-1");

        // No broker was started, so the send cannot succeed. The test still expects the unset to
        // return normally.
        unset(id);

        assertEquals(List.of(), EVPMessageResource.getEvents());
        // The interface is gone even though no event was sent, so the removal stands despite the
        // failed send.
        assertEquals(false, Store.get(id).interfaces.contains("EnterpriseExtension"));
    }
}
