/*
 * Stand-in backend: trial plots (getPlotDetails, submitPlotsDetails) and their observations (getObservationDetails,
 * submitObservationsDetails, getFarmerVisitCount: an employee's observations of a farmer, sent as text), and the lists
 * their screens load: getCropDetails, getIrrigationTypeDetails and getFarmerList (all users' farmers by name) from the
 * farmers' stand-in, getStageDetails from the seed's "plots", getProductsForSearch over the catalogue's products.
 * Uploaded photos are kept under /uploads/plot_images/; an observation with yield ticked closes the plot
 * (fld_plot_status "1").
 */
package com.selnoren.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlotApi {

    /** Every plot: what submitPlotsDetails sent, plus the PlotDetails fields and fld_image_1..4. */
    public final List<Map<String, String>> plots = new ArrayList<>();
    /** Every observation: what submitObservationsDetails sent, plus the Observation fields. */
    public final List<Map<String, String>> observations = new ArrayList<>();
    private final Backend backend;
    private final JsonObject seed;
    private final JsonObject farmerSeed;

    PlotApi(Backend backend) {
        this.backend = backend;
        seed = backend.seed.getAsJsonObject("plots");
        farmerSeed = backend.seed.getAsJsonObject("farmer");
        for (JsonElement element : seed.getAsJsonArray("plots")) {
            plots.add(strings(element.getAsJsonObject()));
        }
        backend.route("getCropDetails", request -> Backend.reply(true, "Crop list", farmerSeed.get("crops")));
        backend.route("getIrrigationTypeDetails", request -> Backend.reply(true, "Irrigation types", farmerSeed.get("irrigation_types")));
        backend.route("getStageDetails", request -> Backend.reply(true, "Stages", seed.get("stages")));
        backend.route("getFarmerList", this::getFarmerList);
        backend.route("getPlotDetails", this::getPlotDetails);
        backend.route("submitPlotsDetails", this::submitPlotsDetails);
        backend.route("getObservationDetails", this::getObservationDetails);
        backend.route("getFarmerVisitCount", this::getFarmerVisitCount);
        backend.route("getProductsForSearch", this::getProductsForSearch);
        backend.route("submitObservationsDetails", this::submitObservationsDetails);
    }

    private Object getFarmerList(Backend.Request request) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> farmer : backend.farmers.farmers) {
            if (farmer.get("fld_farmer_name").toLowerCase().contains(request.field("farmerName").trim().toLowerCase())) {
                found.add(farmer);
            }
        }
        return Backend.reply(!found.isEmpty(), found.isEmpty() ? "Farmer not found" : "Farmer list", found);
    }

    private Object getPlotDetails(Backend.Request request) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> plot : plots) {
            if (plot.get("user_id").equals(request.field("userId")) && matches(plot.get("fld_farmer_id"), request.field("farmerId"))
                    && matches(plot.get("fld_crop_id"), request.field("cropId"))) {
                found.add(plot);
            }
        }
        return Backend.reply(!found.isEmpty(), found.isEmpty() ? "No plots found" : "Plot list", found);
    }

    private Object submitPlotsDetails(Backend.Request request) throws IOException {
        Map<String, String> farmer = farmer(request.field("farmerId"));
        JsonObject crop = null;
        for (JsonElement element : farmerSeed.getAsJsonArray("crops")) {
            if (element.getAsJsonObject().get("fld_crop_id").getAsString().equals(request.field("cropId"))) {
                crop = element.getAsJsonObject();
            }
        }
        if (backend.login.user(request.field("userId")) == null || farmer == null || crop == null || request.field("remark").isEmpty()) {
            return Backend.reply(false, "Plot details incomplete", "");
        }
        Map<String, String> plot = fields(request);
        plot.put("fld_plot_id", String.valueOf(plots.size() + 1));
        plot.put("user_id", request.field("userId"));
        plot.put("fld_farmer_id", farmer.get("fld_farmer_id"));
        plot.put("fld_farmer_name", farmer.get("fld_farmer_name"));
        plot.put("farmer_mobile", farmer.get("fld_mobile_no"));
        plot.put("fld_crop_id", crop.get("fld_crop_id").getAsString());
        plot.put("fld_crop_name", crop.get("fld_crop_name").getAsString());
        plot.put("fld_variety_name", request.field("variety").trim());
        plot.put("fld_cultivation_date", request.field("cultivationDate"));
        saveImages(request, plot, 4);
        plots.add(plot);
        return Backend.reply(true, "Plot added successfully", "");
    }

    private Object getObservationDetails(Backend.Request request) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> observation : observations) {
            if (observation.get("farmerId").equals(request.field("farmerId"))) {
                found.add(observation);
            }
        }
        return Backend.reply(!found.isEmpty(), found.isEmpty() ? "No observations found" : "Observation list", found);
    }

    private Object getFarmerVisitCount(Backend.Request request) {
        int count = 0;
        for (Map<String, String> observation : observations) {
            if (observation.get("userId").equals(request.field("empId")) && observation.get("farmerId").equals(request.field("farmerId"))) {
                count++;
            }
        }
        return Backend.reply(true, "Visit count", String.valueOf(count));
    }

    private Object getProductsForSearch(Backend.Request request) {
        List<Map<String, String>> found = new ArrayList<>();
        for (JsonElement category : backend.seed.getAsJsonArray("catalogue")) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("product")) {
                Map<String, String> product = new LinkedHashMap<>();
                product.put("fld_product_id", element.getAsJsonObject().get("fld_product_id").getAsString());
                product.put("fld_product_name", element.getAsJsonObject().get("fld_product_name").getAsString());
                if (product.get("fld_product_name").toLowerCase().contains(request.field("searchText").toLowerCase())) {
                    found.add(product);
                }
            }
        }
        return Backend.reply(!found.isEmpty(), found.isEmpty() ? "No products found" : "Product list", found);
    }

    private Object submitObservationsDetails(Backend.Request request) throws IOException {
        Map<String, String> plot = null;
        for (Map<String, String> stored : plots) {
            if (stored.get("fld_plot_id").equals(request.field("plotId")) && stored.get("fld_farmer_id").equals(request.field("farmerId"))) {
                plot = stored;
            }
        }
        String stage = null;
        for (JsonElement element : seed.getAsJsonArray("stages")) {
            if (element.getAsJsonObject().get("fld_stage_id").getAsString().equals(request.field("stageId"))) {
                stage = element.getAsJsonObject().get("fld_stage_name").getAsString();
            }
        }
        JsonObject user = backend.login.user(request.field("userId"));
        if (user == null || plot == null || stage == null || request.field("remark").isEmpty()) {
            return Backend.reply(false, "Observation details incomplete", "");
        }
        Map<String, String> observation = fields(request);
        observation.put("fld_adm_name", user.get("user_name").getAsString());
        observation.put("fld_visit_date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        observation.put("fld_stage_name", stage);
        observation.put("fld_remark", request.field("remark"));
        observation.put("fld_diagnosis", request.field("diagnosis"));
        observation.put("fld_recommendation", productName(request.field("recommendation")));
        observation.put("fld_drip", productName(request.field("drip")));
        observation.put("fld_foliar", productName(request.field("foliar")));
        observation.put("fld_cultural", request.field("cultural"));
        observation.put("fld_farmer_feedback", request.field("farmerFeedback"));
        observation.put("fld_vapl_feedback", request.field("vaplFeedback"));
        for (int i = 1; i <= 4; i++) {
            observation.put("fld_remark_" + i, request.field("description" + i));
        }
        saveImages(request, observation, 6);
        observation.put("fld_plot_status", request.field("yield").equals("1") ? "1" : "0");
        observations.add(observation);
        return Backend.reply(true, "Observation added successfully", "");
    }

    private Map<String, String> farmer(String farmerId) {
        for (Map<String, String> farmer : backend.farmers.farmers) {
            if (farmer.get("fld_farmer_id").equals(farmerId)) {
                return farmer;
            }
        }
        return null;
    }

    /** The catalogue name of a product id; "" when none was picked. */
    private String productName(String productId) {
        for (JsonElement category : backend.seed.getAsJsonArray("catalogue")) {
            for (JsonElement product : category.getAsJsonObject().getAsJsonArray("product")) {
                if (product.getAsJsonObject().get("fld_product_id").getAsString().equals(productId)) {
                    return product.getAsJsonObject().get("fld_product_name").getAsString();
                }
            }
        }
        return "";
    }

    /** Keeps the uploaded upload_image1..count under plot_images/, their names as fld_image_1..count. */
    private void saveImages(Backend.Request request, Map<String, String> into, int count) throws IOException {
        for (int i = 1; i <= count; i++) {
            List<Backend.Part> parts = request.files.get("upload_image" + i);
            if (parts != null) {
                into.put("fld_image_" + i, backend.save("plot_images", parts.get(0)));
            }
        }
    }

    private static boolean matches(String value, String filter) {
        return filter.isEmpty() || filter.equals(value);
    }

    private static Map<String, String> fields(Backend.Request request) {
        Map<String, String> map = new LinkedHashMap<>();
        request.fields.forEach((name, values) -> map.put(name, values.get(values.size() - 1)));
        return map;
    }

    private static Map<String, String> strings(JsonObject object) {
        Map<String, String> map = new LinkedHashMap<>();
        object.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        return map;
    }

}
