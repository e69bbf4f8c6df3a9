/*
 * Stand-in backend: each user's notifications (getNotificationList) and the About us / Contact us HTML
 * (getAboutContactUs), from the seed's "info".
 */
package com.selnoren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class InfoApi {

    private final JsonObject info;
    /** user id → that user's notifications */
    private final Map<String, JsonArray> notifications = new HashMap<>();

    InfoApi(Backend backend) {
        info = backend.seed.getAsJsonObject("info");
        for (Map.Entry<String, JsonElement> entry : info.getAsJsonObject("notifications").entrySet()) {
            notifications.put(entry.getKey(), entry.getValue().getAsJsonArray());
        }
        backend.route("getNotificationList", this::getNotificationList);
        backend.route("getAboutContactUs", request -> info.get("pages"));
    }

    private Object getNotificationList(Backend.Request request) {
        JsonArray list = notifications.get(request.field("userId"));
        return list == null ? new JsonArray() : list;
    }
}
