// Stand-in for the PLM platform's person helpers.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public final class PersonUtil {

    private PersonUtil() {
    }

    /** "ctx::Role.Organization.Project" of the context's user. */
    public static String getActiveSecurityContext(Context ctx) {
        return "ctx::" + ctx.getSecurityContext();
    }
}
