// Stand-in for the Google Drive v3 server, for the calls the app's Drive client makes: it keeps
// files and folders (id, name, mimeType, parents, trashed, bytes) in memory, answers the list
// queries by what their q says (name, mimeType, '<id>' in parents, trashed, joined by "and"),
// creates folders, takes resumable uploads, serves a file's bytes and deletes.
package com.apps.ips.teacheraidepro3.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DriveServer {
    /** One clause of a list query, with the "and" that joins it to the next. */
    private static final Pattern CLAUSE = Pattern.compile("\\s*(?:(name|mimeType|trashed)\\s*=\\s*(?:'((?:[^'\\\\]|\\\\.)*)'"
            + "|(true|false))|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents)\\s*(?:and\\s+|$)");
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int lastId;

    /** A file or folder as Drive keeps it. */
    public static final class Item {
        public String id, name, mimeType;
        public List<String> parents;
        public boolean trashed;
        public byte[] bytes;
    }

    private static final class Upload {
        JSONObject metadata;
        String type;
        long length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    /** Every kept item with this name, in the order they were made. */
    public synchronized List<Item> named(String name) {
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.name.equals(name)) {
                found.add(item);
            }
        }
        return found;
    }

    public synchronized Item add(String name, String mimeType, String parent, byte[] bytes) {
        Item item = new Item();
        item.id = "drive" + ++lastId;
        item.name = name;
        item.mimeType = mimeType;
        item.parents = Collections.singletonList(parent);
        item.bytes = bytes;
        items.put(item.id, item);
        return item;
    }

    synchronized void serve(CloudServers.Call call) throws Exception {
        // Any header that starts with "Bearer " passes, whatever the token follows; Drive answers
        // 401 to a token it did not issue or that has expired.
        if (!String.valueOf(call.headers.getFirst("Authorization")).startsWith("Bearer ")) {
            error(call, 401, "Login Required");
        } else if (call.method.equals("GET") && call.path.equals("/drive/v3/files")) {
            JSONArray files = new JSONArray();
            for (Item item : items.values()) {
                if (matches(item, call.query.get("q"))) {
                    files.put(describe(item, call.query.get("fields")));
                }
            }
            // Every match comes in one answer with no nextPageToken, whereas Drive splits a list
            // into pages of pageSize files.
            call.send(200, new JSONObject().put("files", files));
        } else if (call.method.equals("POST") && call.path.equals("/drive/v3/files")) {
            call.send(200, describe(create(call.json(), null, new byte[0]), call.query.get("fields")));
        } else if (call.method.equals("POST") && call.path.equals("/upload/drive/v3/files")) {
            Upload upload = new Upload();
            upload.metadata = call.json();
            upload.type = call.headers.getFirst("X-Upload-Content-Type");
            upload.length = Long.parseLong(call.headers.getFirst("X-Upload-Content-Length"));
            String uploadId = "upload" + ++lastId;
            uploads.put(uploadId, upload);
            call.header("Location", "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable&upload_id="
                    + uploadId + "&fields=" + call.query.get("fields"));
            call.send(200, "text/plain", new byte[0]);
        } else if (call.method.equals("PUT") && uploads.containsKey(call.query.get("upload_id"))) {
            Upload upload = uploads.get(call.query.get("upload_id"));
            upload.bytes.write(call.body);
            if (upload.bytes.size() < upload.length) {
                call.header("Range", "bytes=0-" + (upload.bytes.size() - 1));
                call.send(308, "text/plain", new byte[0]);
                return;
            }
            uploads.remove(call.query.get("upload_id"));
            call.send(200, describe(create(upload.metadata, upload.type, upload.bytes.toByteArray()), call.query.get("fields")));
        } else if (call.path.startsWith("/drive/v3/files/") && items.containsKey(call.path.substring(16))) {
            Item item = items.get(call.path.substring(16));
            if (call.method.equals("DELETE")) {
                // Only this item is removed and the items whose parent it was stay kept, whereas
                // Drive deleting a folder also deletes what it holds.
                items.remove(item.id);
                call.send(204, null, new byte[0]);
            } else if ("media".equals(call.query.get("alt"))) {
                call.send(200, item.mimeType, item.bytes);
            } else {
                call.send(200, describe(item, call.query.get("fields")));
            }
        } else {
            error(call, 404, "File not found: " + call.path);
        }
    }

    private Item create(JSONObject metadata, String uploadType, byte[] bytes) throws JSONException {
        JSONArray parents = metadata.optJSONArray("parents");
        return add(metadata.getString("name"), metadata.optString("mimeType", uploadType),
                parents == null ? "root" : parents.getString(0), bytes);
    }

    /** True when the item meets every clause of the query; a clause it can't read fails the call. */
    private static boolean matches(Item item, String q) {
        boolean meets = true;
        Matcher m = CLAUSE.matcher(q == null ? "" : q.trim());
        for (int at = 0; at < m.regionEnd(); at = m.end()) {
            if (!m.region(at, m.regionEnd()).lookingAt()) {
                // Drive answers a query it can't read with an HTTP 400 error, but here the
                // exception is thrown out of serve.
                throw new IllegalArgumentException("Invalid query: " + q);
            }
            String value = m.group(2) != null ? unescape(m.group(2)) : m.group(3);
            meets &= m.group(4) != null ? item.parents.contains(unescape(m.group(4)))
                    : m.group(1).equals("name") ? item.name.equals(value)
                    : m.group(1).equals("mimeType") ? item.mimeType.equals(value)
                    : String.valueOf(item.trashed).equals(value);
        }
        return meets;
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    /** The item's fields that the request's "fields" names (all when it names none). */
    private static JSONObject describe(Item item, String fields) throws JSONException {
        // kind and id are put in whatever fields names, while Drive returns only the fields asked
        // for.
        JSONObject json = new JSONObject().put("kind", "drive#file").put("id", item.id);
        String[] keys = {"name", "mimeType", "parents", "trashed", "size"};
        Object[] values = {item.name, item.mimeType, new JSONArray(item.parents), item.trashed,
                item.mimeType.endsWith(".folder") ? null : String.valueOf(item.bytes.length)};
        for (int i = 0; i < keys.length; i++) {
            if (fields == null || fields.contains(keys[i])) {
                json.putOpt(keys[i], values[i]);
            }
        }
        return json;
    }

    private static void error(CloudServers.Call call, int status, String message) throws Exception {
        call.send(status, new JSONObject().put("error", new JSONObject().put("code", status).put("message", message)));
    }
}
