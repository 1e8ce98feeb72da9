/*
 * Publishes an event announcing that an item number was computed for an object. It goes out either
 * as a JMS text message on a topic or through an on-premise publisher loaded by reflection.
 * sendEnterpriseItemNumberEventMessage resolves the tenant and builds the data block, with the
 * subject from getObjectReferenceJson. It wraps that block in an envelope, with metadata from
 * createMetaObject, then picks the delivery path. createMetaObject also stores the region in the
 * static geoRegion, which the cloud sender reads, so the envelope must be built before that sender
 * runs. The senders and the subject lookup print their failures and swallow them.
 */
package com.lanvebex.partnumbermanagement.content.eventMessageimpl;

import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.enovia.bps.notifications.NotificationService;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.DeliveryMode;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;

import java.lang.reflect.Method;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.naming.InitialContext;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class EnterpriseItemNumberEventMessage {
    private final static String CONSTANT_COMPUTED = "computed";
    private final static String CONSTANT_ENGINEERING_ITEM = "Engineering Item";
    private final static String CONSTANT_VPMREFERENCE_TYPE = "VPMReference";

    private final static JsonBuilderFactory JSON_BUILDER_FACTORY = Json.createBuilderFactory(null);
    /**
     * The asterisk is replaced by geoRegion in the cloud sender, e.g. region euw1 gives
     * ...eventapp.euw1.stageEvent.
     */
    private final static String CONSTANT_DESTINATION_TEMPLATE = "VirtualTopic.3dsinternal.EventPublishing.3DSpace.eventapp.*.stageEvent";
    private final static String CONSTANT_DESTINATION_TYPE = "topic";
    /**
     * Millisecond precision in the JVM default zone, with a numeric offset such as +0100.
     */
    private final static DateTimeFormatter CONSTANT_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneId.systemDefault());
    /**
     * Written by every createMetaObject call and read by the cloud sender; null until the first
     * envelope is built.
     */
    private static String geoRegion ;
    
    private static JsonObject createMetaObject(Context context, String tenantId) {
    
        try {
        	// getProperty returns null when messaging.region is unset, so trim throws and the
        	// catch falls back to the default region.
        	geoRegion = System.getProperty("messaging.region").trim();
            }
         catch (Exception e) {
        	System.out.println("Error while reading from file..."+e.getMessage());
        	geoRegion = "euw1";
        }

        JsonObject jo = JSON_BUILDER_FACTORY.createObjectBuilder()
                .add("serviceId", "EV6MTNDB").add("geoId", geoRegion)
                .add("tenantId", tenantId)
                .add("indexSource", "EV6MTNDB")
                .build();

        return jo;
    }
        

    private static JsonObject createEventInformation(String computedContext) {
        return JSON_BUILDER_FACTORY.createObjectBuilder().add("computedContext", computedContext).build();
    }

    public static void sendEnterpriseItemNumberEventMessage(Context context, String id, String computedContext) {
        String tenantId;
        // A context without a tenant is reported as OnPremise, both in the metadata and in the
        // tenantId message property.
        if (PartNumberUtil.isNotNullAndNotEmpty(context.getTenant()))
            tenantId = context.getTenant();
        else
            tenantId = "OnPremise";

        String source3d = new NotificationService(context).get3DSpaceURL();
        // One captured time feeds both timestamp (epoch milliseconds) and the formatted time, so
        // the two always agree.
        long eventTime = System.currentTimeMillis();
        JsonObject eventData = JSON_BUILDER_FACTORY.createObjectBuilder()
                .add("eventClass", CONSTANT_ENGINEERING_ITEM)
                .add("eventType", CONSTANT_COMPUTED)
                .add("serviceName", "3DSpace")
                .add("eventTime", eventTime)
                .add("user", context.getUser())
                .add("authorization", PersonUtil.getActiveSecurityContext(context))
                .add("subject", getObjectReferenceJson(context, id, CONSTANT_VPMREFERENCE_TYPE, source3d))
                .add("eventInformation", createEventInformation(computedContext))
                .add("predicate", "Operation")
                .build();

        // Building the envelope calls createMetaObject, which refreshes geoRegion before either
        // sender runs; id is the object id passed in.
        JsonObject obj = JSON_BUILDER_FACTORY.createObjectBuilder()
                .add("specversion", "1.0.0")
                .add("source", source3d)
                .add("type", CONSTANT_COMPUTED)
                .add("id", id)
                .add("timestamp", eventTime)
                .add("time", CONSTANT_DATE_FORMATTER.format(Instant.ofEpochMilli(eventTime)))
                .add("contenttype", "application/json")
                .add("metadata", createMetaObject(context, tenantId))
                .add("data", eventData)
                .build();

        String dsInCloud = System.getenv("DS_IN_CLOUD");
        // DS_IN_CLOUD set to "Yes" (any case), or any tenant on the context, selects the cloud path.
        // The on-premise path runs otherwise.
        if ("Yes".equalsIgnoreCase(dsInCloud)
                || PartNumberUtil.isNotNullAndNotEmpty(context.getTenant()))
            sendEnterpriseItemNumberEventMessageToCloud(context, tenantId, obj);
        else
            sendEnterpriseItemNumberEventMessageToOnPremise(context, obj);
    }

    /**
     * Hands the serialized event to a publisher class found by name at run time, so there is no
     * compile-time reference to it.
     */
    public static void sendEnterpriseItemNumberEventMessageToOnPremise(Context context, JsonObject event) {
       	try {
			Class<?> cls = Class.forName("com.lanvebex.eventpublishing.messaging.common.EVPMessageResource");
			Method m = cls.getMethod("sendAppEvents", new Class[]{String.class});
			// A null target only works for a static method; lookup and invocation failures all
			// land in the catch, which drops the event.
			m.invoke(null, event.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Sends one persistent text message per call over a fresh connection from the JNDI-bound
     * factory; the connection is closed in finally.
     */
    public static void sendEnterpriseItemNumberEventMessageToCloud(Context context, String tenantId, JsonObject event) {
        MessageProducer messageProducer = null;
        Session session = null;
        TextMessage message = null;
        Connection connection = null;
        try {
        	String topic_name=CONSTANT_DESTINATION_TEMPLATE;
        	// With no region the template keeps its literal asterisk; replaceFirst takes a regex,
        	// hence the escaped asterisk.
        	if(!UIUtil.isNullOrEmpty(geoRegion)) {
        		topic_name = CONSTANT_DESTINATION_TEMPLATE.replaceFirst("\\*", geoRegion);
        	}

            InitialContext ctx = new InitialContext();
            ConnectionFactory factory = (ConnectionFactory) ctx.lookup("java:comp/env/MOMConnectionFactory");
           
            connection = factory.createConnection();
            if (session == null) {
                session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            }
            if (messageProducer == null) {
                // The producer has no fixed destination; the topic is given on each send.
                messageProducer = session.createProducer(null);
                messageProducer.setDeliveryMode(DeliveryMode.PERSISTENT);
            }
                       
            message = session.createTextMessage(event.toString());
            // Region and tenant go in message properties, which JMS selectors can filter on
            // without reading the body.
            message.setStringProperty("region", geoRegion);

            // The entry method always passes a non-empty tenant, so this check only matters for
            // direct callers.
            if (!UIUtil.isNullOrEmpty(tenantId)) {        	
            	message.setStringProperty("tenantId", tenantId);
            }
            // CONSTANT_DESTINATION_TYPE is topic, so a topic is always created here.
            messageProducer.send(CONSTANT_DESTINATION_TYPE.equals("queue") ? session.createQueue(topic_name)
                    : session.createTopic(topic_name), message);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {                        
            // The connection is closed whenever it was opened, even when the session failed.
            if (connection != null) {
                try {
                    try {
                        if (session != null) {
                            session.close();
                        }
                    } finally {
                        connection.close();
                    }
                    System.out.println("## sendEventMessage: Finally session and connection closed for computed EIN "+message);
                } catch (Exception e) {
                	System.out.println("## sendEventMessage: Finally catch session or connection closing failed for computed EIN"+message);
                    e.printStackTrace();
                }
            }            
        }
    }

    /**
     * The REST path comes from the PublicResourceURI property of the given schema type, while the
     * reported type is read from the object itself. Each step fails on its own: relativePath stays
     * empty and type stays Engineering Item when its step throws.
     */
    private static JsonObject getObjectReferenceJson(Context context, String id, String type, String source) {
        String relativePath = "";
        String nls_type = CONSTANT_ENGINEERING_ITEM;

        try {
            relativePath = MqlUtil.mqlCommand(context, "print type $1 select $2 dump",
                    new String[] { type, "property[PublicResourceURI].value" });
            if (!UIUtil.isNullOrEmpty(relativePath))
                relativePath = relativePath.replaceAll("\\{[^\\/]+\\}$", id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            BusinessObject bObj = new BusinessObject(id);
            nls_type = bObj.select(context, "type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return JSON_BUILDER_FACTORY.createObjectBuilder()
                .add("source", source)
                .add("type", nls_type)
                .add("identifier", id)
                .add("relativePath", relativePath)
                .build();
    }

}
