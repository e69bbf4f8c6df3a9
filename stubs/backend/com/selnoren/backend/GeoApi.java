/*
 * Stand-in backend: states, and each state's districts with their talukas (get_state, get_district_taluka), from the
 * seed's "states".
 */
package com.selnoren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GeoApi {

    private final Backend backend;

    GeoApi(Backend backend) {
        this.backend = backend;
        backend.route("get_state", this::getState);
        backend.route("get_district_taluka", this::getDistrictTaluka);
    }

    private Object getState(Backend.Request request) {
        JsonArray states = new JsonArray();
        for (JsonElement element : backend.seed.getAsJsonArray("states")) {
            JsonObject state = new JsonObject();
            state.add("fld_state_id", element.getAsJsonObject().get("fld_state_id"));
            state.add("fld_name", element.getAsJsonObject().get("fld_name"));
            states.add(state);
        }
        return states.toString();
    }

    private Object getDistrictTaluka(Backend.Request request) {
        for (JsonElement element : backend.seed.getAsJsonArray("states")) {
            if (element.getAsJsonObject().get("fld_state_id").getAsString().equals(request.field("state_id"))) {
                return element.getAsJsonObject().get("districts").toString();
            }
        }
        return "[]";
    }
}
