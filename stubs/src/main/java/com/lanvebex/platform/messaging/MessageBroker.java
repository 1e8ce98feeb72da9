// Stand-in for the PLM platform's message broker: an Apache ActiveMQ Artemis broker embedded in
// this JVM, reached in-VM at URL. Its JMS connection factory is what JNDI binds at
// java:comp/env/MOMConnectionFactory (see NamingContextFactory).
package com.lanvebex.platform.messaging;

import java.nio.file.Files;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;

public final class MessageBroker {

    public static final String URL = "vm://0";
    private static EmbeddedActiveMQ broker;

    private MessageBroker() {
    }

    /** Starts the broker unless it runs already. */
    public static synchronized void start() throws Exception {
        if (broker == null) {
            ConfigurationImpl configuration = new ConfigurationImpl();
            configuration.setPersistenceEnabled(false);
            configuration.setSecurityEnabled(false);
            configuration.setBrokerInstance(Files.createTempDirectory("broker").toFile());
            configuration.addAcceptorConfiguration("in-vm", URL);
            broker = new EmbeddedActiveMQ().setConfiguration(configuration);
            broker.start();
        }
    }

    public static synchronized void stop() throws Exception {
        if (broker != null) {
            broker.stop();
            broker = null;
        }
    }
}
