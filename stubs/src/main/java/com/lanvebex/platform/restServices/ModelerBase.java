// Stand-in for the PLM platform web host's base of REST applications: a JAX-RS Application whose
// resource classes are getServices().
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.Set;

public abstract class ModelerBase extends Application {

    public abstract Class<?>[] getServices();

    @Override
    public Set<Class<?>> getClasses() {
        return Set.of(getServices());
    }
}
