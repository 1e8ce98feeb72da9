// Stand-in for the JNDI context that the PLM platform's server gives its add-ons (named in
// jndi.properties): it binds java:comp/env/MOMConnectionFactory to a JMS connection factory of the
// embedded broker (MessageBroker) and knows no other name.
package com.lanvebex.platform.messaging;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;

public class NamingContextFactory implements InitialContextFactory {

    public static final String CONNECTION_FACTORY = "java:comp/env/MOMConnectionFactory";

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    if (!method.getName().equals("lookup")) {
                        throw new OperationNotSupportedException(method.getName());
                    }
                    if (!CONNECTION_FACTORY.equals(String.valueOf(args[0]))) {
                        throw new NameNotFoundException(String.valueOf(args[0]));
                    }
                    return new ActiveMQConnectionFactory(MessageBroker.URL);
                });
    }
}
