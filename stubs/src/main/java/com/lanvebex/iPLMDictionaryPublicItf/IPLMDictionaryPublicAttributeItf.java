// Stand-in for an attribute of the PLM platform's data dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicAttributeItf {

    String getName();

    /** The owner's name, a dot, then the attribute's name. */
    String getFullName(Context ctx) throws MatrixException;

    boolean isMultiValuated(Context ctx) throws MatrixException;

    String getPrimitive(Context ctx) throws MatrixException;

    /** The label in the given language, or the name when there is none. */
    String getNLSValue(Context ctx, String className, String language, boolean withDefault) throws MatrixException;
}
