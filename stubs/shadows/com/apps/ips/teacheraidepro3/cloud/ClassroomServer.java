// Stand-in for the Google Classroom v1 server, for the app's three calls: courses.list
// (GET /v1/courses?teacherId=...&pageSize=...&pageToken=...), courses.students.list
// (GET /v1/courses/{courseId}/students) and userProfiles.guardians.list
// (GET /v1/userProfiles/{studentId}/guardians). It answers them a page at a time (30 items unless
// pageSize says otherwise) from a store that a test fills: courses with their teacher, the courses'
// students and the students' guardians. The teacherId "me" is the account the request's token is for.
package com.apps.ips.teacheraidepro3.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClassroomServer {
    private final List<JSONObject> courses = new ArrayList<>();
    private final Map<String, List<JSONObject>> students = new HashMap<>();
    private final Map<String, List<JSONObject>> guardians = new HashMap<>();

    /** A course taught by the account with this email; state is e.g. "ACTIVE" or "ARCHIVED". */
    public void addCourse(String id, String name, String state, String teacher) throws JSONException {
        courses.add(new JSONObject().put("id", id).put("name", name).put("courseState", state).put("ownerId", teacher));
    }

    public void addStudent(String courseId, String givenName, String familyName, String email) throws JSONException {
        JSONObject name = new JSONObject().put("givenName", givenName).put("familyName", familyName)
                .put("fullName", givenName + " " + familyName);
        JSONObject profile = new JSONObject().put("id", email).put("name", name).put("emailAddress", email);
        list(students, courseId).add(new JSONObject().put("courseId", courseId).put("userId", email).put("profile", profile));
    }

    public void addGuardian(String studentEmail, String fullName, String email) throws JSONException {
        JSONObject profile = new JSONObject().put("id", email).put("name", new JSONObject().put("fullName", fullName))
                .put("emailAddress", email);
        list(guardians, studentEmail).add(new JSONObject().put("studentId", studentEmail).put("guardianId", email)
                .put("guardianProfile", profile).put("invitedEmailAddress", email));
    }

    void serve(CloudServers.Call call) throws Exception {
        String[] path = call.path.split("/");
        if (call.path.equals("/v1/courses")) {
            // courseStates and studentId are ignored, so courses in every state come back, where
            // the real list filters by them; with no teacherId, all stored courses are listed.
            String teacher = call.query.get("teacherId");
            if ("me".equals(teacher)) {
                // the token is "stand-in-token:<account>:<scope>" (see GoogleAuthUtil)
                teacher = call.headers.getFirst("Authorization").split(":")[1];
            }
            List<JSONObject> taught = new ArrayList<>();
            for (JSONObject course : courses) {
                if (teacher == null || teacher.equals(course.getString("ownerId"))) {
                    taught.add(course);
                }
            }
            page(call, "courses", taught);
        } else if (path.length == 5 && path[2].equals("courses") && path[4].equals("students")) {
            // An unknown course or student gets an empty 200 page, where the real service answers
            // with an error.
            page(call, "students", list(students, path[3]));
        } else if (path.length == 5 && path[2].equals("userProfiles") && path[4].equals("guardians")) {
            page(call, "guardians", list(guardians, path[3]));
        } else {
            call.send(404, "text/plain", new byte[0]);
        }
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> lists, String key) {
        if (!lists.containsKey(key)) {
            lists.put(key, new ArrayList<JSONObject>());
        }
        return lists.get(key);
    }

    /** Answers the page that pageToken (the index of its first item) starts, with the next page's token. */
    private static void page(CloudServers.Call call, String name, List<JSONObject> items) throws Exception {
        int size = Integer.parseInt(call.query.containsKey("pageSize") ? call.query.get("pageSize") : "30");
        int from = call.query.containsKey("pageToken") ? Integer.parseInt(call.query.get("pageToken")) : 0;
        int to = Math.min(items.size(), from + (size > 0 ? size : 30));
        JSONObject answer = new JSONObject();
        if (to > from) {
            answer.put(name, new JSONArray(items.subList(from, to)));
        }
        if (to < items.size()) {
            answer.put("nextPageToken", Integer.toString(to));
        }
        call.send(200, answer);
    }
}
