// Stand-in for the Dropbox v2 server (api. and content.dropboxapi.com), for the calls the app's
// Dropbox client makes: it keeps files by path (case-insensitive, as Dropbox does), lists a
// folder, uploads (overwriting), downloads, and answers get_current_account for the account that a
// bearer token was issued to. Tokens are issued by signIn, which DropboxSignIn (the sign-in page's
// stand-in) calls.
package com.apps.ips.teacheraidepro3.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public final class DropboxServer {
    final Map<String, String> accountIds = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Entry> files = new TreeMap<>();
    private int lastRev;

    private static final class Entry {
        String path, id, rev, modified;
        byte[] bytes;
    }

    /** Issues a new token for the account with this email, making the account if it is new. */
    synchronized String signIn(String email) {
        if (!accountIds.containsKey(email)) {
            accountIds.put(email, String.format("dbid:AA%033d", accountIds.size() + 1));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, email);
        return token;
    }

    /** The bytes kept at this path, or null. */
    public synchronized byte[] read(String path) {
        Entry entry = files.get(path.toLowerCase(Locale.ROOT));
        return entry == null ? null : entry.bytes;
    }

    /** Keeps the bytes at this path, replacing what was there (the file keeps its id). */
    public synchronized void write(String path, byte[] bytes) {
        Entry entry = new Entry(), old = files.get(path.toLowerCase(Locale.ROOT));
        entry.path = path;
        entry.id = old == null ? "id:" + UUID.randomUUID() : old.id;
        entry.rev = String.format("%015x", ++lastRev);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        entry.modified = format.format(new Date());
        entry.bytes = bytes;
        files.put(path.toLowerCase(Locale.ROOT), entry);
    }

    synchronized void serve(CloudServers.Call call) throws Exception {
        String auth = String.valueOf(call.headers.getFirst("Authorization"));
        String email = tokens.get(auth.substring(auth.indexOf(' ') + 1));
        String arg = call.headers.getFirst("Dropbox-API-Arg");
        String path = arg == null ? "" : new JSONObject(arg).getString("path"), key = path.toLowerCase(Locale.ROOT);
        if (email == null) {
            error(call, 401, "invalid_access_token", null);
        } else if (call.path.equals("/2/users/get_current_account")) {
            String account = accountIds.get(email), user = email.substring(0, email.indexOf('@'));
            JSONObject name = new JSONObject().put("given_name", user).put("surname", "").put("familiar_name", user)
                    .put("display_name", user).put("abbreviated_name", user.substring(0, 1).toUpperCase(Locale.ROOT));
            call.send(200, new JSONObject().put("account_id", account).put("name", name).put("email", email)
                    .put("email_verified", true).put("disabled", false).put("locale", "en")
                    .put("referral_link", "https://db.tt/" + account.substring(32)).put("is_paired", false)
                    .put("account_type", new JSONObject().put(".tag", "basic"))
                    .put("root_info", new JSONObject().put(".tag", "user").put("root_namespace_id", "1")
                            .put("home_namespace_id", "1")));
        } else if (call.path.equals("/2/files/list_folder")) {
            String folder = call.json().getString("path").toLowerCase(Locale.ROOT) + "/";
            JSONArray entries = new JSONArray();
            boolean found = false;
            for (Map.Entry<String, Entry> file : files.entrySet()) {
                found |= file.getKey().startsWith(folder);
                // Only files directly under the folder are listed, with no entry of .tag "folder"
                // for a subfolder as Dropbox gives, and a folder holding no files counts as not
                // found.
                if (file.getKey().startsWith(folder) && file.getKey().indexOf('/', folder.length()) < 0) {
                    entries.put(metadata(file.getValue()));
                }
            }
            if (!found) {
                error(call, 409, "path", "not_found");
            } else {
                // The cursor is the folder path and everything comes in this one page;
                // list_folder/continue has no branch here, and a Dropbox cursor is opaque.
                call.send(200, new JSONObject().put("entries", entries).put("cursor", folder).put("has_more", false));
            }
        } else if (call.path.equals("/2/files/upload")) {
            // The mode in Dropbox-API-Arg is never read, so an upload always overwrites, whereas
            // Dropbox's default mode, add, answers a conflict when the path already holds a file.
            write(path, call.body);
            call.send(200, metadata(files.get(key)));
        } else if (call.path.equals("/2/files/download") && files.containsKey(key)) {
            call.header("Dropbox-API-Result", ascii(metadata(files.get(key)).toString()));
            call.send(200, "application/octet-stream", files.get(key).bytes);
        } else if (call.path.equals("/2/files/download")) {
            error(call, 409, "path", "not_found");
        } else {
            call.send(404, "text/plain", ("Unknown API function: " + call.path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject metadata(Entry entry) throws JSONException {
        return new JSONObject().put(".tag", "file").put("name", entry.path.substring(entry.path.lastIndexOf('/') + 1))
                .put("id", entry.id).put("path_lower", entry.path.toLowerCase(Locale.ROOT))
                .put("path_display", entry.path).put("client_modified", entry.modified)
                .put("server_modified", entry.modified).put("rev", entry.rev).put("size", entry.bytes.length);
    }

    /** A Dropbox error body: {"error": {".tag": tag, tag: {".tag": reason}}}. */
    private static void error(CloudServers.Call call, int status, String tag, String reason) throws Exception {
        JSONObject error = new JSONObject().put(".tag", tag);
        if (reason != null) {
            error.put(tag, new JSONObject().put(".tag", reason));
        }
        call.send(status, new JSONObject().put("error_summary", tag + (reason == null ? "/" : "/" + reason + "/"))
                .put("error", error));
    }

    /** JSON in an HTTP header: characters past ASCII as \\u escapes, as Dropbox sends them. */
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }
}
