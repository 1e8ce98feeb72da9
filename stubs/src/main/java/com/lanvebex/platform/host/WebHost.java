// Stand-in for the PLM platform's web host. It loads the in-memory store (Store) from a JSON data
// file, starts the message broker, registers the EKL libraries that the deployment declares, and
// serves each REST application that the deployment declares under its @ApplicationPath, on
// 127.0.0.1 and the port of the system property "webhost.port" (default 8080). The deployment is read by class name from
// META-INF/services, so this host needs nothing from the add-on at build time.
package com.lanvebex.platform.host;

import com.lanvebex.knowledge_itfs.KweAddLibraryAbstract;
import com.lanvebex.platform.messaging.MessageBroker;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.UUID;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public final class WebHost {

    private WebHost() {
    }

    /** Usage: WebHost DATA_FILE */
    public static void main(String[] args) throws Exception {
        Server server = start(Path.of(args[0]), Integer.getInteger("webhost.port", 8080));
        System.out.println("Serving " + server.getURI() + " with the data of " + args[0]);
        server.join();
    }

    public static Server start(Path dataFile, int port) throws Exception {
        load(dataFile);
        MessageBroker.start();
        Context platform = new Context("admin_platform", "VPLMAdmin.Company Name.Default");
        for (KweAddLibraryAbstract library : ServiceLoader.load(KweAddLibraryAbstract.class)) {
            library.add(platform);
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler("/");
        for (Application application : ServiceLoader.load(Application.class)) {
            String path = application.getClass().getAnnotation(ApplicationPath.class).value();
            handler.addServlet(new ServletHolder(new ServletContainer(ResourceConfig.forApplication(application))), path + "/*");
        }
        server.setHandler(handler);
        server.start();
        return server;
    }

    /**
     * Fills the store from the data file: "types" (type to parent), "expressions", "pages",
     * "typeProperties" (type to its properties) and "objects" (each with type, name, revision and,
     * optionally, physicalid, current, modifyAccess, attributes and interfaces).
     */
    static void load(Path dataFile) throws IOException {
        JsonObject data;
        try (JsonReader reader = Json.createReader(Files.newBufferedReader(dataFile))) {
            data = reader.readObject();
        }
        Store.reset();
        strings(data, "types").forEach(Store::addType);
        strings(data, "expressions").forEach(Store::setExpression);
        strings(data, "pages").forEach(Store::setPage);
        JsonObject typeProperties = data.getJsonObject("typeProperties");
        if (typeProperties != null) {
            typeProperties.forEach((type, properties) ->
                    strings(properties.asJsonObject(), null).forEach((property, value) -> Store.setTypeProperty(type, property, value)));
        }
        for (JsonValue value : data.getJsonArray("objects") == null ? JsonValue.EMPTY_JSON_ARRAY : data.getJsonArray("objects")) {
            JsonObject object = value.asJsonObject();
            Store.Obj o = Store.add(object.getString("physicalid", UUID.getNewUUIDHEXString()), object.getString("type"),
                    object.getString("name"), object.getString("revision"));
            o.current = object.getString("current", o.current);
            o.modifyAccess = object.getBoolean("modifyAccess", true);
            o.attributes.putAll(strings(object, "attributes"));
            if (object.containsKey("interfaces")) {
                object.getJsonArray("interfaces").getValuesAs(JsonString.class).forEach(i -> o.interfaces.add(i.getString()));
            }
        }
    }

    /** The string members of data[key] (of data itself when key is null). */
    private static Map<String, String> strings(JsonObject data, String key) {
        JsonObject object = key == null ? data : data.getJsonObject(key);
        Map<String, String> map = new LinkedHashMap<>();
        if (object != null) {
            object.forEach((name, value) -> map.put(name, object.getString(name)));
        }
        return map;
    }
}
