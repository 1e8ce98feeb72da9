package com.lanvebex.partnumbermanagement.content.util;

import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_ACCESS_MODIFY;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_ATTRIBUTE_PART_NUMBER;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_CURRENT;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_DEFORMED;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_LOGICAL_ID;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_MAJOR_ID;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_NAME;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_PHYSICALID;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_PROJECT;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_RESERVED;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_RESERVEDBY;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_REVISION;
import static com.lanvebex.partnumbermanagement.content.constants.PartNumberConstants.SELECT_TYPE;

import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Shared helpers of the part number services: strings, JSON, messages, schema names, selects and
 * the flags the platform keeps on the context.
 */
public final class PartNumberUtil {

    private static final String MESSAGE_BUNDLE = "PartNumberManagementStringResource";
    private static final String ATTRIBUTE_PREFIX = "attribute_";
    private static final String SKIP_MODIFY_TRIGGER = "SkipModifyTrigger";
    private static final String WORK_UNDER_CHANGE = "WorkUnderChange";

    private PartNumberUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullAndNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    /**
     * "" for a null object, a missing key or a JSON null; a string's value, else the value's JSON
     * text.
     */
    public static String getJsonStringValueForKey(JsonObject jsonObject, String key) {
        if (jsonObject == null || !jsonObject.containsKey(key)) {
            return "";
        }
        JsonValue value = jsonObject.get(key);
        if (value == null || value.getValueType() == JsonValue.ValueType.NULL) {
            return "";
        }
        return value instanceof JsonString ? ((JsonString) value).getString() : value.toString();
    }

    public static Set<String> getKeys(JsonObject jsonObject) {
        return jsonObject.keySet();
    }

    /** The value of the key in each object of the array. */
    public static String[] getStringValuesForTheKey(JsonArray jsonArray, String key) {
        String[] values = new String[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
            values[i] = getJsonStringValueForKey(jsonArray.getJsonObject(i), key);
        }
        return values;
    }

    /** One entry per object of the array: its keyName value mapped to its valueName value. */
    public static JsonObject getJsonObj(JsonArray jsonArray, String keyName, String valueName) {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.getJsonObject(i);
            builder.add(getJsonStringValueForKey(jsonObject, keyName), getJsonStringValueForKey(jsonObject, valueName));
        }
        return builder.build();
    }

    /** Adds every value of the array to the builder, and returns the builder. */
    public static JsonArrayBuilder updateJsonArrayContents(JsonArray jsonArray, JsonArrayBuilder builder) {
        if (jsonArray != null) {
            jsonArray.forEach(builder::add);
        }
        return builder;
    }

    public static JsonArray getValuesinJsonArray(StringList values) {
        JsonArrayBuilder builder = Json.createArrayBuilder();
        values.forEach(builder::add);
        return builder.build();
    }

    /** The distinct values of the map, in the order they are first met. */
    public static StringList getUniqueValuesFromStringMap(Map<String, String> map) {
        StringList values = new StringList();
        for (String value : map.values()) {
            if (!values.contains(value)) {
                values.add(value);
            }
        }
        return values;
    }

    /** The JSON object that the text holds; an empty object for null or "". */
    public static JsonObject readJsonObjectFromString(String jsonText) {
        if (isNullOrEmpty(jsonText)) {
            return Json.createObjectBuilder().build();
        }
        try (JsonReader reader = Json.createReader(new StringReader(jsonText))) {
            return reader.readObject();
        }
    }

    /** The numerically greater of two counter values; an empty value loses. */
    public static String getGreaterValue(String value1, String value2) {
        if (isNullOrEmpty(value1)) {
            return isNullOrEmpty(value2) ? "" : value2;
        }
        if (isNullOrEmpty(value2)) {
            return value1;
        }
        return new BigInteger(value2).compareTo(new BigInteger(value1)) > 0 ? value2 : value1;
    }

    /** The message of the key in the context's language, with args in its {0}, {1}... */
    public static String getNLSMessage(Context context, String key, String[] args) {
        String message = ResourceBundle.getBundle(MESSAGE_BUNDLE, context.getLocale()).getString(key);
        return args == null ? message : MessageFormat.format(message, (Object[]) args);
    }

    /**
     * The admin name behind a symbolic name: the name without its kind prefix (type_, attribute_,
     * policy_, relationship_, interface_).
     */
    public static String getSchemaProperty(Context context, String symbolicName) {
        int separator = symbolicName.indexOf('_');
        return separator < 0 ? symbolicName : symbolicName.substring(separator + 1);
    }

    /** The attribute's admin name, from its symbolic name or its admin name. */
    public static String getAttributeActualName(Context context, String attributeName) throws MatrixException {
        return attributeName.startsWith(ATTRIBUTE_PREFIX) ? getSchemaProperty(context, attributeName) : attributeName;
    }

    /** The attribute's symbolic name, from its admin name or its symbolic name. */
    public static String getAttributeSymbolicName(Context context, String attributeName) throws MatrixException {
        return attributeName.startsWith(ATTRIBUTE_PREFIX) ? attributeName : ATTRIBUTE_PREFIX + attributeName;
    }

    /** {role, organization, project} of the context's active security context. */
    public static String[] getSecurityInfo(Context context, String tokenClass) throws MatrixException {
        String securityContext = PersonUtil.getActiveSecurityContext(context);
        String[] info = securityContext.substring(securityContext.indexOf("::") + 2).split("\\.", 3);
        if (info.length != 3) {
            throw new MatrixException("Invalid security context: " + securityContext);
        }
        return info;
    }

    /** The selects that every part number operation reads back. */
    public static StringList getEngrItemCommonSelectables() {
        return new StringList(new String[] { SELECT_PHYSICALID, SELECT_TYPE, SELECT_NAME, SELECT_REVISION,
                SELECT_LOGICAL_ID, SELECT_MAJOR_ID, SELECT_ACCESS_MODIFY, SELECT_ATTRIBUTE_PART_NUMBER, SELECT_DEFORMED });
    }

    /** The object's state and reservation, which the business rules read. */
    public static StringList getSetPartNumberObjectSelect(Context context) {
        return new StringList(new String[] { SELECT_CURRENT, SELECT_RESERVED, SELECT_RESERVEDBY, SELECT_PROJECT });
    }

    /** The number of the product that the object is a deformed copy of; null when it is none. */
    public static String getDeformableProductEIN(Context context, String physicalId) throws MatrixException {
        String product = getDeformableProductId(context, physicalId);
        if (isNullOrEmpty(product)) {
            return null;
        }
        return new BusinessObject(product).select(context, SELECT_ATTRIBUTE_PART_NUMBER);
    }

    /** The physicalid of the product that the object is a deformed copy of; empty when it is none. */
    private static String getDeformableProductId(Context context, String physicalId) throws MatrixException {
        return new BusinessObject(physicalId).select(context, SELECT_DEFORMED + ".to.physicalid");
    }

    /**
     * False when an object other than a revision of this one (same type and name) or the product
     * it is a deformed copy of carries the number, compared ignoring case.
     */
    public static boolean validatePNUniqueness(Context context, String physicalId, String type, String name,
            String partNumber) throws MatrixException {
        String result = MqlUtil.mqlCommand(context, "temp query bus * * * where $1 ~~ $2 select $3 $4 $5 dump $6",
                SELECT_ATTRIBUTE_PART_NUMBER, partNumber, SELECT_TYPE, SELECT_NAME, SELECT_PHYSICALID, "|");
        String product = getDeformableProductId(context, physicalId);
        for (String line : result.split("\n")) {
            String[] carrier = line.split("\\|", -1);
            if (carrier.length == 3 && !(carrier[0].equals(type) && carrier[1].equals(name))
                    && !carrier[2].equals(product)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isWorkUnderChangeSelected(Context context) {
        return isNotNullAndNotEmpty(context.getCustomData(WORK_UNDER_CHANGE));
    }

    public static void setSkipModifyTriggerParam(Context context) {
        context.setCustomData(SKIP_MODIFY_TRIGGER, "True");
    }

    public static void removeSkipModifyTriggerParam(Context context) {
        context.removeFromCustomData(SKIP_MODIFY_TRIGGER);
    }
}
