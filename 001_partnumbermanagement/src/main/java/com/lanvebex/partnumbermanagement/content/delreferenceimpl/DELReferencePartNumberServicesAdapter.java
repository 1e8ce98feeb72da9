package com.lanvebex.partnumbermanagement.content.delreferenceimpl;

import com.lanvebex.partnumbermanagement.content.impl.PartNumberParameterizationPreferences;
import com.lanvebex.partnumbermanagement.content.impl.PartNumberServicesAdapter;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Reference implementation of the DEL Business adapter.
 */
public abstract class DELReferencePartNumberServicesAdapter extends PartNumberServicesAdapter
{
    public DELReferencePartNumberServicesAdapter(Context context) throws MatrixException
    {
        super(context);
    }

    /**
     * Declared final so every concrete subclass keeps exactly these preferences; only the rest of
     * the adapter can vary.
     */
    @Override
    final protected PartNumberParameterizationPreferences getParameterizationPreferences(Context context) throws MatrixException
    {
        // Each flag is stored as the string "True" or "False", not as a JSON boolean.
        JsonObjectBuilder builder = Json.createObjectBuilder();

        // Requires the check that all revisions of the same logical object share the same Part Number
        builder.add("AllRevisionsPartNumberSameCheckRequired",
                "True");

        // Part Number uniqueness is not checked
        builder.add("UniquenessCheckRequired",
                "False");

        // Setting the Part Number is not blocked for users
        builder.add("BlockSetPartNumberForUsers",
                "False");

        // Manual input of the Part Number is not allowed.
        builder.add("AllowManualInput",
                "False");

        // A new preferences object is built on each call.
        return new PartNumberParameterizationPreferences(builder.build());
    }

}
