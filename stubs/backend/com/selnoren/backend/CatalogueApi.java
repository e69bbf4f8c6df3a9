/*
 * Stand-in backend: the product catalogue (get_category_product_details), product enquiries (submit_enquiry_details,
 * kept in the seed's "enquiries") and the schemes of each month (getSchemes), from the seed's "catalogue" and "schemes".
 * At start it writes the files the app fetches: a small one-colour picture for each category, product and image scheme
 * (under category/, products/ and Scheme/) and a small one-page PDF for each PDF scheme (under Scheme/).
 */
package com.selnoren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CatalogueApi {

    private final Backend backend;
    private final JsonArray categories;
    private final JsonArray schemes;
    private final JsonArray enquiries;

    CatalogueApi(Backend backend) throws IOException {
        this.backend = backend;
        categories = backend.seed.getAsJsonArray("catalogue");
        schemes = backend.seed.getAsJsonArray("schemes");
        enquiries = backend.seed.getAsJsonArray("enquiries");
        for (JsonElement category : categories) {
            write("category", category.getAsJsonObject().get("fld_category_path").getAsString(), null);
            for (JsonElement product : category.getAsJsonObject().getAsJsonArray("product")) {
                write("products", product.getAsJsonObject().get("fld_product_path").getAsString(), null);
            }
        }
        for (JsonElement scheme : schemes) {
            String name = scheme.getAsJsonObject().get("fld_image").getAsString();
            write("Scheme", name, name.endsWith(".pdf") ? pdf(scheme.getAsJsonObject().get("fld_remark").getAsString()) : null);
        }
        backend.route("get_category_product_details", request -> categories);
        backend.route("submit_enquiry_details", this::submitEnquiry);
        backend.route("getSchemes", this::getSchemes);
    }

    private Object submitEnquiry(Backend.Request request) {
        JsonObject enquiry = new JsonObject();
        for (String key : new String[]{"full_name", "address", "city", "mobile_no", "email", "message", "product_id", "product_name"}) {
            enquiry.addProperty(key, request.field(key));
        }
        enquiries.add(enquiry);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        return reply;
    }

    /** The month's schemes; a dealer gets those for all outlets and his own. */
    private Object getSchemes(Backend.Request request) {
        boolean dealer = request.field("userType").equals("Dealer");
        JsonArray found = new JsonArray();
        for (JsonElement element : schemes) {
            JsonObject scheme = element.getAsJsonObject();
            String dealerId = scheme.get("dealer_id").getAsString();
            if (scheme.get("year").getAsString().equals(request.field("year"))
                    && scheme.get("month").getAsString().equals(request.field("month"))
                    && (!dealer || dealerId.isEmpty() || dealerId.equals(request.field("dealerId")))) {
                found.add(scheme);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", found.size() > 0);
        reply.addProperty("message", found.size() > 0 ? "Schemes found" : "No schemes found");
        reply.add("result", found);
        return reply;
    }

    /** Writes a file under /uploads/folder/: the given bytes, or else a 48x48 picture in a colour of its own. */
    private void write(String folder, String name, byte[] data) throws IOException {
        if (!name.trim().isEmpty()) {
            backend.save(folder, name, data != null ? data : Backend.png(name.hashCode() & 0xFFFFFF));
        }
    }

    /** A one-page PDF that shows one line of text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 20 50 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 100] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
