/*
 * Stand-in backend: dealers' closing stock (getProductsForStock, getProductStock, addStock). The categories and their
 * products (one row per pack size, with units per case and rate) come from the seed's "order_categories" and
 * "order_products"; each product's last closing stock for a dealer, on or before the asked date, comes from the
 * stocks kept in "stocks" (seeded from the seed's "stock"), where each submitted stock is added with its rows.
 */
package com.selnoren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StockApi {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final Backend backend;
    /** Stocks, oldest first: empId, dealerId, categoryId, stockDate, digitalSignature, ... and rows (keys of the app's rows). */
    public final List<JsonObject> stocks = new ArrayList<>();

    StockApi(Backend backend) {
        this.backend = backend;
        for (JsonElement stock : backend.seed.getAsJsonArray("stock")) {
            stocks.add(stock.getAsJsonObject());
        }
        backend.route("getProductsForStock", request -> Backend.reply(true, "Category list", backend.seed.getAsJsonArray("order_categories")));
        backend.route("getProductStock", this::productStock);
        backend.route("addStock", this::addStock);
    }

    /** Each pack size of the category's products, with the dealer's last closing stock of it. */
    private Object productStock(Backend.Request request) {
        LocalDate date = LocalDate.parse(request.field("stockDate"), DATE);
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonElement element : backend.seed.getAsJsonArray("order_products")) {
            JsonObject product = element.getAsJsonObject();
            if (!product.get("fld_category_id").getAsString().equals(request.field("categoryId"))) {
                continue;
            }
            for (JsonElement details : product.getAsJsonArray("productDetails")) {
                JsonObject size = details.getAsJsonObject();
                JsonObject last = lastRow(request.field("dealerId"), size.get("fld_product_details_id").getAsLong(), date);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("fld_product_id", product.get("fld_product_id").getAsLong());
                row.put("fld_product_details_id", size.get("fld_product_details_id").getAsLong());
                row.put("fld_product_name", product.get("fld_product_name").getAsString());
                row.put("fld_packing", size.get("fld_packing").getAsString());
                row.put("fld_unit", size.get("fld_unit").getAsString());
                row.put("fld_rate", String.format(Locale.US, "%,.2f", size.get("fld_rate_with_gst").getAsDouble()));
                row.put("fld_units_per_case", size.get("fld_units_per_case").getAsInt());
                row.put("fld_closing_stock", last == null ? 0 : last.get("closingStock").getAsFloat());
                row.put("fld_closing_stock_units", last == null ? 0 : last.get("closingStockUnits").getAsFloat());
                row.put("fld_closing_stock_cases", last == null ? 0 : last.get("closingStockCases").getAsFloat());
                found.add(row);
            }
        }
        return Backend.reply(true, "Product list", found);
    }

    /** The product's row in the dealer's latest stock dated on or before the date, or null. */
    private JsonObject lastRow(String dealerId, long detailsId, LocalDate date) {
        JsonObject last = null;
        LocalDate lastDate = null;
        synchronized (stocks) {
            for (JsonObject stock : stocks) {
                LocalDate stockDate = LocalDate.parse(stock.get("stockDate").getAsString(), DATE);
                if (!stock.get("dealerId").getAsString().equals(dealerId) || stockDate.isAfter(date)
                        || (lastDate != null && stockDate.isBefore(lastDate))) {
                    continue;
                }
                for (JsonElement row : stock.getAsJsonArray("rows")) {
                    if (row.getAsJsonObject().get("productDetailsId").getAsLong() == detailsId) {
                        last = row.getAsJsonObject();
                        lastDate = stockDate;
                    }
                }
            }
        }
        return last;
    }

    private Object addStock(Backend.Request request) {
        JsonArray rows = JsonParser.parseString(request.field("productsJson")).getAsJsonArray();
        if (rows.isEmpty()) {
            return Backend.reply(false, "Please add stock for at least one item.!", null);
        }
        JsonObject stock = new JsonObject();
        for (String field : new String[]{"empId", "dealerId", "categoryId", "stockDate", "latitude", "longitude", "geoAddress", "digitalSignature"}) {
            stock.addProperty(field, request.field(field));
        }
        stock.add("rows", rows);
        synchronized (stocks) {
            stocks.add(stock);
        }
        return Backend.reply(true, "Stock saved successfully.!", String.valueOf(stocks.size()));
    }
}
