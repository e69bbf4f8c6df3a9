/*
 * Stand-in backend: each user's farmers (getFramerList, add_farmer_details, update_farmer_detail), the lists the farmer
 * form loads (get_person_category, getCropAndIrigationDetails) and the farmers' remarks (farmer_remark_list,
 * add_remark_farmer), seeded from the seed's "farmer". Farmers get ids from here; their crop_id, acre and irrigation_id
 * are kept joined with ", " and product_id with ",", the form in which the edit screen splits them.
 */
package com.selnoren.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FarmerApi {

    public static final int PAGE_SIZE = 20;

    /** Every farmer: the FarmerDetails fields by their JSON names, plus the user_id it belongs to. */
    public final List<Map<String, String>> farmers = new ArrayList<>();
    /** Every farmer remark: farmer_id, user_id and the fields farmer_remark_list sends. */
    public final List<Map<String, String>> remarks = new ArrayList<>();
    private final Backend backend;
    private final JsonObject seed;
    private int lastId;

    FarmerApi(Backend backend) {
        this.backend = backend;
        seed = backend.seed.getAsJsonObject("farmer");
        for (JsonElement element : seed.getAsJsonArray("farmers")) {
            Map<String, String> farmer = new LinkedHashMap<>();
            element.getAsJsonObject().entrySet().forEach(e -> farmer.put(e.getKey(), e.getValue().getAsString()));
            farmers.add(farmer);
            lastId = Math.max(lastId, Integer.parseInt(farmer.get("fld_farmer_id")));
        }
        backend.route("getFramerList", this::getFramerList);
        backend.route("get_person_category", request -> seed.get("person_categories"));
        backend.route("getCropAndIrigationDetails", this::getCropAndIrigationDetails);
        backend.route("add_farmer_details", this::addFarmerDetails);
        backend.route("update_farmer_detail", this::updateFarmerDetail);
        backend.route("farmer_remark_list", this::farmerRemarkList);
        backend.route("add_remark_farmer", this::addRemarkFarmer);
    }

    /** The user's farmers whose name or a mobile number holds the text ("" for all), in the order they were stored. */
    public List<Map<String, String>> farmersOf(String userId, String text) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> farmer : farmers) {
            if (farmer.get("user_id").equals(userId) && (farmer.get("fld_farmer_name").toLowerCase().contains(text.toLowerCase())
                    || farmer.get("fld_mobile_no").contains(text) || farmer.get("fld_mobile_no2").contains(text))) {
                found.add(farmer);
            }
        }
        return found;
    }

    private Object getFramerList(Backend.Request request) {
        List<Map<String, String>> found = farmersOf(request.field("user_id"), request.field("searchText").trim());
        int start = Math.min(request.field("startLimit").isEmpty() ? 0 : Integer.parseInt(request.field("startLimit")), found.size());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", true);
        reply.put("message", found.isEmpty() ? "No farmers found" : "Farmer list");
        reply.put("result", found.subList(start, Math.min(start + PAGE_SIZE, found.size())));
        return reply;
    }

    private Object getCropAndIrigationDetails(Backend.Request request) {
        JsonObject reply = new JsonObject();
        reply.add("cropDetailsData", seed.get("crops"));
        reply.add("irrigationDetailsData", seed.get("irrigation_types"));
        reply.add("productDetailsData", seed.get("products"));
        return reply;
    }

    private Object addFarmerDetails(Backend.Request request) {
        if (backend.login.user(request.field("user_id")) == null || request.field("fld_farmer_name").isEmpty()) {
            return Map.of("status", "error");
        }
        if (mobileTaken(request.field("fld_mobile_no"), null) || mobileTaken(request.field("fld_mobile_no2"), null)) {
            return Map.of("status", "already_exists_mobile_no");
        }
        Map<String, String> farmer = new LinkedHashMap<>();
        farmer.put("fld_farmer_id", String.valueOf(++lastId));
        farmer.put("user_id", request.field("user_id"));
        fill(farmer, request, "fld_farmer_name", "fld_address", "fld_mobile_no", "fld_mobile_no2", "fld_email_id", "fld_village",
                "fld_category_id");
        farmers.add(farmer);
        return Map.of("status", "success");
    }

    private Object updateFarmerDetail(Backend.Request request) {
        Map<String, String> farmer = null;
        for (Map<String, String> stored : farmers) {
            if (stored.get("fld_farmer_id").equals(request.field("farmerID")) && stored.get("user_id").equals(request.field("user_id"))) {
                farmer = stored;
            }
        }
        if (farmer == null || request.field("farmer_name").isEmpty()) {
            return Map.of("status", "error");
        }
        if (mobileTaken(request.field("mobile_no"), farmer) || mobileTaken(request.field("mobile_no2"), farmer)) {
            return Map.of("status", "already_exists_mobile");
        }
        fill(farmer, request, "farmer_name", "address", "mobile_no", "mobile_no2", "email_id", "village", "category_id");
        if (!request.field("remark").trim().isEmpty()) {
            addRemark(farmer, request);
        }
        return Map.of("status", "success");
    }

    private Object farmerRemarkList(Backend.Request request) {
        List<Map<String, String>> data = new ArrayList<>();
        for (Map<String, String> remark : remarks) {
            if (remark.get("farmer_id").equals(request.field("farmer_id"))) {
                data.add(remark);
            }
        }
        return data.isEmpty() ? Map.of("status", "no_records") : Map.of("status", "success", "data", data);
    }

    private Object addRemarkFarmer(Backend.Request request) {
        for (Map<String, String> farmer : farmers) {
            if (farmer.get("fld_farmer_id").equals(request.field("farmer_id")) && backend.login.user(request.field("user_id")) != null
                    && !request.field("remark").trim().isEmpty()) {
                addRemark(farmer, request);
                return Map.of("status", "success");
            }
        }
        return Map.of("status", "error");
    }

    private void addRemark(Map<String, String> farmer, Backend.Request request) {
        Map<String, String> remark = new LinkedHashMap<>();
        remark.put("farmer_id", farmer.get("fld_farmer_id"));
        remark.put("user_id", request.field("user_id"));
        remark.put("fld_adm_name", backend.login.user(request.field("user_id")).get("user_name").getAsString());
        remark.put("fld_farmer_name", farmer.get("fld_farmer_name"));
        remark.put("fld_date", LocalDate.now().toString());
        remark.put("fld_time", LocalTime.now().format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)));
        remark.put("fld_remark", request.field("remark").trim());
        remarks.add(remark);
    }

    /** Whether another farmer than this one already has the mobile number. */
    private boolean mobileTaken(String mobile, Map<String, String> self) {
        for (Map<String, String> farmer : farmers) {
            if (!mobile.isEmpty() && farmer != self && (mobile.equals(farmer.get("fld_mobile_no")) || mobile.equals(farmer.get("fld_mobile_no2")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the form's fields, named by the request's parameters for name, address, mobile, mobile 2, e-mail, village
     * and category (add and update name them differently); the rest are named alike in both.
     */
    private static void fill(Map<String, String> farmer, Backend.Request request, String... names) {
        String[] keys = {"fld_farmer_name", "fld_address", "fld_mobile_no", "fld_mobile_no2", "fld_email", "village", "fld_category_id"};
        for (int i = 0; i < keys.length; i++) {
            farmer.put(keys[i], request.field(names[i]).trim());
        }
        farmer.put("state_id", request.field("state"));
        farmer.put("dist_id", request.field("district"));
        farmer.put("taluka_id", request.field("taluka"));
        farmer.put("crop_id", String.join(", ", request.field("selectedCropId").split(",")));
        farmer.put("acre", String.join(", ", request.field("selectedAcers").split(",")));
        farmer.put("irrigation_id", String.join(", ", request.field("selectedIrrigationId").split(",")));
        farmer.put("product_id", request.field("selectedProductId"));
        farmer.put("current_product_used", request.field("currentProductUsed"));
    }
}
