/*
 * Stand-in backend: the attendance punch (add_in_out_details). Punches are kept per user with their selfie; the user's
 * inPunch and last location follow the latest punch, and user_login reports them.
 */
package com.selnoren.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttendanceApi {

    public final List<Map<String, String>> punches = new ArrayList<>();
    private final Backend backend;

    AttendanceApi(Backend backend) {
        this.backend = backend;
        backend.route("add_in_out_details", this::addInOutDetails);
    }

    private Object addInOutDetails(Backend.Request request) throws Exception {
        JsonObject user = backend.login.user(request.field("user_id"));
        String status = request.field("in_out_status");
        if (user == null || !(status.equals("1") || status.equals("2")) || !request.files.containsKey("image")) {
            return Map.of("status", "error");
        }
        Map<String, String> punch = new LinkedHashMap<>();
        for (String key : request.fields.keySet()) {
            punch.put(key, request.field(key));
        }
        punch.put("image", backend.save("selfie", request.files.get("image").get(0)));
        punches.add(punch);
        user.addProperty("inPunch", status.equals("1"));
        user.addProperty("lastLatitude", request.field("latitude"));
        user.addProperty("lastLongitude", request.field("longitude"));
        return Map.of("status", "success");
    }
}
