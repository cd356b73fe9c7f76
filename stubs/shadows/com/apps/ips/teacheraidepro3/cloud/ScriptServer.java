// Stand-in for the Apps Script v1 server running the add-on's script, for the app's one call:
// scripts.run of getSelectedCells (POST /v1/scripts/{scriptId}:run {"function", "devMode",
// "sessionState"}). It keeps the sheets open in the Sheets app (which fills the store), each with
// its cells and the user's selection; the session state that the Sheets app hands the add-on names
// the sheet ({"documentId": ...}). The answer is the selected cells, row by row, as the script's
// result, or the script's error, as Apps Script reports one.
package com.apps.ips.teacheraidepro3.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class ScriptServer {
    private final Map<String, String[][]> sheets = new HashMap<>();
    private final Map<String, int[]> selections = new HashMap<>();

    /**
     * Opens a sheet with these cells, selects rows top..bottom and columns left..right (from 0,
     * inclusive), and gives the session state that names it.
     */
    public String select(String documentId, String[][] cells, int top, int left, int bottom, int right) throws JSONException {
        sheets.put(documentId, cells);
        selections.put(documentId, new int[]{top, left, bottom, right});
        return new JSONObject().put("documentId", documentId).toString();
    }

    void serve(CloudServers.Call call) throws Exception {
        // Neither the Authorization header nor devMode is read, while Apps Script requires an
        // OAuth token and runs the latest saved code only when devMode is true.
        if (!"POST".equals(call.method) || !call.path.matches("/v1/scripts/[^/]+:run")) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        JSONObject request = call.json();
        String function = request.getString("function");
        String session = request.optString("sessionState");
        String documentId = session.startsWith("{") ? new JSONObject(session).optString("documentId") : session;
        if (!function.equals("getSelectedCells")) {
            call.send(200, error("Script function not found: " + function));
        } else if (!sheets.containsKey(documentId)) {
            call.send(200, error("No open sheet: " + documentId));
        } else {
            String[][] cells = sheets.get(documentId);
            int[] range = selections.get(documentId);
            JSONArray rows = new JSONArray();
            for (int r = range[0]; r <= range[2]; r++) {
                JSONArray row = new JSONArray();
                for (int c = range[1]; c <= range[3]; c++) {
                    row.put(r < cells.length && c < cells[r].length ? cells[r][c] : "");
                }
                rows.put(row);
            }
            call.send(200, new JSONObject().put("done", true).put("response", new JSONObject()
                    .put("@type", "type.googleapis.com/google.apps.script.v1.ExecutionResponse").put("result", rows)));
        }
    }

    private static JSONObject error(String message) throws JSONException {
        JSONObject detail = new JSONObject().put("@type", "type.googleapis.com/google.apps.script.v1.ExecutionError")
                .put("errorType", "ScriptError").put("errorMessage", message);
        return new JSONObject().put("done", true).put("error", new JSONObject().put("code", 3)
                .put("message", "ScriptError").put("details", new JSONArray().put(detail)));
    }
}
