/*
 * Stand-in backend: users and login (user_login), from the seed's "users".
 */
package com.selnoren.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginApi {

    private final Backend backend;

    LoginApi(Backend backend) {
        this.backend = backend;
        backend.route("user_login", this::userLogin);
    }

    /** The seeded user with this id, or null. */
    public JsonObject user(String userId) {
        for (JsonElement element : backend.seed.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private Object userLogin(Backend.Request request) {
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonObject found = null;
        for (JsonElement element : backend.seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equals(request.field("username"))
                    && user.get("password").getAsString().equals(request.field("password"))) {
                found = user;
            }
        }
        if (found == null) {
            reply.put("status", "invalid_user");
        } else if (!found.get("active").getAsBoolean()) {
            reply.put("status", "deactive_user");
        } else {
            reply.put("status", "success");
            for (String key : new String[]{"user_id", "user_name", "user_type", "minLocationRadius",
                    "minLocationCheckCount", "locationTryTimeout", "lastLatitude", "lastLongitude"}) {
                reply.put(key, found.get(key).getAsString());
            }
            reply.put("user_password", found.get("password").getAsString());
            reply.put("inPunch", found.has("inPunch") && found.get("inPunch").getAsBoolean());
        }
        return reply;
    }
}
