// Stand-in for the PLM platform's command interface. It answers, from the in-memory store (Store),
// the fixed command templates that the add-on sends, with $1..$9 taken from the arguments, and
// refuses every other command.
package com.matrixone.apps.domain.util;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

/**
 * Answers only the fixed command templates that the add-on sends, reading or writing the in-memory
 * Store and placing $1..$9 from the arguments, and throws MatrixException for any other command,
 * whereas the platform's own command interface runs whatever command it is given.
 */
public final class MqlUtil {

    private static final Pattern WHERE_CLAUSE = Pattern.compile("\\(column\\[(\\w+)\\]=='([^']*)'\\)");

    private MqlUtil() {
    }

    public static String mqlCommand(Context ctx, String command, boolean history, String... args) throws MatrixException {
        return mqlCommand(ctx, command, args);
    }

    public static String mqlCommand(Context ctx, String command, String... args) throws MatrixException {
        switch (command) {
            case "list type $1 select $2 dump":
                if (args[1].startsWith("kindof[")) {
                    return Store.isKindOf(args[0], args[1].substring(7, args[1].length() - 1)) ? "TRUE" : "FALSE";
                }
                break;
            case "list expression $1 select $2 dump":
                if ("value".equals(args[1])) {
                    return Store.expression(args[0]);
                }
                break;
            case "list page $1 select $2 dump":
                if ("content".equals(args[1])) {
                    return Store.page(args[0]);
                }
                break;
            case "print type $1 select $2 dump":
                if ("property[PublicResourceURI].value".equals(args[1])) {
                    return Store.typeProperty(args[0], "PublicResourceURI");
                }
                break;
            case "query flattablerow $1 where $2 select $3 $4 $5 json":
                return queryFlatTableRows(args);
            case "add flattablerow $1 $2 $3 $4 $5 $6 $7 $8 $9":
                Map<String, String> row = new HashMap<>();
                row.put("#table", args[0]);
                for (int i = 1; i + 1 < args.length; i += 2) {
                    row.put(args[i], args[i + 1]);
                }
                Store.addFlatTableRow(ctx, row);
                return "";
            case "temp query bus * * * where $1 ~~ $2 select $3 $4 $5 dump $6":
                return queryObjects(args);
            default:
                break;
        }
        throw new MatrixException("Command not supported by the stand-in store: " + command);
    }

    /** Rows of table $1 that match any (column[NAME]=='VALUE') clause of $2, as a JSON array. */
    private static String queryFlatTableRows(String[] args) {
        List<String[]> clauses = new ArrayList<>();
        Matcher matcher = WHERE_CLAUSE.matcher(args[1]);
        while (matcher.find()) {
            clauses.add(new String[] { matcher.group(1), matcher.group(2) });
        }
        JsonArrayBuilder result = Json.createArrayBuilder();
        synchronized (Store.class) {
            for (Map<String, String> row : Store.flatTableRows) {
                if (!args[0].equals(row.get("#table"))
                        || clauses.stream().noneMatch(c -> c[1].equals(row.get(c[0])))) {
                    continue;
                }
                var selectData = Json.createObjectBuilder();
                for (int i = 2; i < args.length; i++) {
                    String column = args[i].substring(7, args[i].length() - 1);
                    selectData.add(args[i], row.getOrDefault(column, ""));
                }
                result.add(Json.createObjectBuilder().add("selectdata", selectData));
            }
        }
        return result.build().toString();
    }

    /**
     * One line per object whose select $1 equals $2 ignoring case (the stand-in's "~~" takes no
     * wildcards), with the selects $3 $4 $5 joined by $6.
     */
    private static String queryObjects(String[] args) {
        StringBuilder lines = new StringBuilder();
        for (Store.Obj o : Store.objects()) {
            if (Store.select(o, args[0]).equalsIgnoreCase(args[1])) {
                if (lines.length() > 0) {
                    lines.append('\n');
                }
                lines.append(String.join(args[5], Store.select(o, args[2]), Store.select(o, args[3]),
                        Store.select(o, args[4])));
            }
        }
        return lines.toString();
    }
}
