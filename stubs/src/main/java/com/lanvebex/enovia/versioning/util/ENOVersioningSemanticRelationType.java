// Stand-in for the PLM platform's kinds of version relations.
package com.lanvebex.enovia.versioning.util;

public final class ENOVersioningSemanticRelationType {

    /** Revisions that evolve one from another. */
    public static final int EVOLUTION = 0;

    private ENOVersioningSemanticRelationType() {
    }

    /** The mask that asks for the given kinds of relation. */
    public static int InitSemanticIntentMask(int... types) {
        int mask = 0;
        for (int type : types) {
            mask |= 1 << type;
        }
        return mask;
    }
}
