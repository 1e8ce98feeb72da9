// Stand-in for the PLM platform's data dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf {

    IPLMDictionaryPublicClassItf getClass(Context ctx, String name) throws MatrixException;

    IPLMDictionaryPublicClassItf getInterface(Context ctx, String name) throws MatrixException;
}
