// Stand-in for the PLM platform's versioning services.
package com.lanvebex.enovia.versioning.interfaces;

import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IVersioningServices {

    IRequestGraphVersion newRequestGraphVersion(String physicalId);

    /** Fills each request of the map with the graph that the options ask for. */
    void getGraphs(Context ctx, ENOVersioningOptions options, Map<String, IRequestGraphVersion> requests)
            throws MatrixException;
}
