/*
 * Stand-in backend: ordering (getTalukaWiseOutletForOrder, getCategoriesForOrder, getProductDetailRates, placeOrder,
 * getOrderList). Outlets come from the seed's "outlets", categories and products with their pack sizes from
 * "order_categories" and "order_products"; placed orders are kept in memory with their lines. Each seeded product
 * image is a small generated PNG under /uploads/products/.
 */
package com.selnoren.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderApi {

    private final Backend backend;
    /** Placed orders, oldest first. */
    private final List<Map<String, Object>> orders = new ArrayList<>();

    OrderApi(Backend backend) throws IOException {
        this.backend = backend;
        for (JsonElement product : backend.seed.getAsJsonArray("order_products")) {
            String path = product.getAsJsonObject().get("fld_product_path").getAsString();
            if (!path.isEmpty()) {
                backend.save("products", path, Backend.png(0x2E7D32));
            }
        }
        backend.route("getTalukaWiseOutletForOrder", this::outlets);
        backend.route("getCategoriesForOrder", request -> Backend.reply(true, "Category list", backend.seed.getAsJsonArray("order_categories")));
        backend.route("getProductDetailRates", this::products);
        backend.route("placeOrder", this::placeOrder);
        backend.route("getOrderList", this::orderList);
    }

    /** The user's outlets whose name holds the search text. */
    private Object outlets(Backend.Request request) {
        List<JsonElement> found = new ArrayList<>();
        String text = request.field("searchText").toLowerCase();
        for (JsonElement element : backend.seed.getAsJsonArray("outlets")) {
            JsonObject outlet = element.getAsJsonObject();
            if (outlet.get("user_id").getAsString().equals(request.field("user_id"))
                    && outlet.get("fld_outlet_name").getAsString().toLowerCase().contains(text)) {
                found.add(outlet);
            }
        }
        return found.isEmpty() ? Backend.reply(false, "No outlet found.!", found) : Backend.reply(true, "Outlet list", found);
    }

    private Object products(Backend.Request request) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement product : backend.seed.getAsJsonArray("order_products")) {
            if (product.getAsJsonObject().get("fld_category_id").getAsString().equals(request.field("categoryId"))) {
                found.add(product);
            }
        }
        return Backend.reply(true, "Product list", found);
    }

    private JsonObject outlet(String id) {
        for (JsonElement element : backend.seed.getAsJsonArray("outlets")) {
            if (element.getAsJsonObject().get("fld_outlet_id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The product of a pack size, with the pack size as "details". */
    private JsonObject packSize(long detailsId) {
        for (JsonElement product : backend.seed.getAsJsonArray("order_products")) {
            for (JsonElement details : product.getAsJsonObject().getAsJsonArray("productDetails")) {
                if (details.getAsJsonObject().get("fld_product_details_id").getAsLong() == detailsId) {
                    JsonObject found = product.getAsJsonObject().deepCopy();
                    found.add("details", details);
                    return found;
                }
            }
        }
        return null;
    }

    private Object placeOrder(Backend.Request request) {
        List<Map<String, String>> lines = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(request.field("productJsonString")).getAsJsonArray()) {
            JsonObject row = element.getAsJsonObject();
            JsonObject product = packSize(row.get("productDetailsId").getAsLong());
            if (product == null) {
                return Backend.reply(false, "Unknown product.!", null);
            }
            Map<String, String> line = new LinkedHashMap<>();
            line.put("fld_product_path", product.get("fld_product_path").getAsString());
            line.put("fld_product_name", product.get("fld_product_name").getAsString());
            line.put("fld_packing", product.getAsJsonObject("details").get("fld_packing").getAsString());
            line.put("fld_unit", product.getAsJsonObject("details").get("fld_unit").getAsString());
            line.put("fld_qty", row.get("quantity").getAsString());
            line.put("fld_total_case_quantity", row.get("caseQuantity").getAsString());
            line.put("fld_product_amt", row.get("totalAmount").getAsString());
            lines.add(line);
        }
        if (lines.isEmpty()) {
            return Backend.reply(false, "Order should contain at least one product.!", null);
        }
        JsonObject outlet = outlet(request.field("orderTypeId"));
        Map<String, Object> order = new LinkedHashMap<>();
        synchronized (orders) {
            order.put("emp_id", request.field("empId"));
            order.put("fld_outlet_id", request.field("orderTypeId"));
            order.put("fld_outlet_name", outlet == null ? "" : outlet.get("fld_outlet_name").getAsString());
            order.put("fld_order_date", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
            order.put("fld_order_no", String.format("ORD%04d", orders.size() + 1));
            order.put("fld_total_qty", request.field("totalQuantity"));
            order.put("fld_grand_total", request.field("grandTotal"));
            order.put("fld_status", "0");
            order.put("orderDetails", lines);
            orders.add(order);
        }
        return Backend.reply(true, "Order placed successfully.!", order.get("fld_order_no"));
    }

    /** The employee's orders, newest first. */
    private Object orderList(Backend.Request request) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (orders) {
            for (Map<String, Object> order : orders) {
                if (order.get("emp_id").equals(request.field("empId"))) {
                    found.add(0, order);
                }
            }
        }
        return Backend.reply(!found.isEmpty(), found.isEmpty() ? "No orders" : "Order list", found);
    }
}
