// Stand-in for the PLM platform's versioning services: on the in-memory store, the revisions of
// an object are the objects of the same type and name.
package com.lanvebex.enovia.versioning.factory;

import com.lanvebex.enovia.versioning.interfaces.IRequestGraphVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

public final class VersioningFactory {

    private VersioningFactory() {
    }

    private static final class Request implements IRequestGraphVersion {
        private final String physicalId;
        private final List<ENOVersioningVersion> graph = new ArrayList<>();

        Request(String physicalId) {
            this.physicalId = physicalId;
        }

        @Override
        public List<ENOVersioningVersion> getGraph() {
            return graph;
        }
    }

    public static IVersioningServices getVersioningServices() {
        return new IVersioningServices() {
            @Override
            public IRequestGraphVersion newRequestGraphVersion(String physicalId) {
                return new Request(physicalId);
            }

            @Override
            public void getGraphs(Context ctx, ENOVersioningOptions options, Map<String, IRequestGraphVersion> requests) {
                int evolution = ENOVersioningSemanticRelationType.InitSemanticIntentMask(ENOVersioningSemanticRelationType.EVOLUTION);
                for (IRequestGraphVersion value : requests.values()) {
                    Request request = (Request) value;
                    request.graph.clear();
                    if ((options.getIntentMask() & evolution) != 0) {
                        for (String id : Store.revisionsOf(request.physicalId)) {
                            request.graph.add(new ENOVersioningVersion(id));
                        }
                    }
                }
            }
        };
    }
}
