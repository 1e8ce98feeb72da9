// Stand-in for the PLM platform's request for the version graph of one object.
package com.lanvebex.enovia.versioning.interfaces;

import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;

import java.util.List;

public interface IRequestGraphVersion {

    List<ENOVersioningVersion> getGraph();
}
