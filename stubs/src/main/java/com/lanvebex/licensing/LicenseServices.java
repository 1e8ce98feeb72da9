// Stand-in for the PLM platform's licence service. It grants nothing: every licensed path ends in
// its refusal.
package com.lanvebex.licensing;

import java.util.List;

import matrix.db.Context;

public final class LicenseServices {

    private LicenseServices() {
    }

    /** The options, of those asked for, that the context's user holds a licence for: none. */
    public static List<String> getGrantedOptions(Context ctx, String[] options) {
        return List.of();
    }
}
