// Stand-in for the PLM platform's context elevation. The in-memory store checks no access, so
// there is nothing to elevate: a push only has to be matched by a pop.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class ContextUtil {

    private static final String PUSHED = "ContextUtil.pushed";

    private ContextUtil() {
    }

    public static void pushContext(Context ctx, String user, String password, String vault) throws MatrixException {
        String pushed = ctx.getCustomData(PUSHED);
        ctx.setCustomData(PUSHED, Integer.toString(pushed == null ? 1 : Integer.parseInt(pushed) + 1));
    }

    public static void popContext(Context ctx) throws MatrixException {
        String pushed = ctx.getCustomData(PUSHED);
        if (pushed == null) {
            throw new MatrixException("No context to pop");
        }
        int depth = Integer.parseInt(pushed) - 1;
        if (depth == 0) {
            ctx.removeFromCustomData(PUSHED);
        } else {
            ctx.setCustomData(PUSHED, Integer.toString(depth));
        }
    }
}
