/*
 * Holds two kinds of data in one object. The six-argument constructor sets the catalogue text. The
 * pack-size fields (details id, packing, unit, rate, units per case) are set by no constructor, so
 * they keep their defaults unless Gson fills them. Only the last three fields have setters: the
 * app writes the chosen cases, amount and units there, and nothing here keeps them consistent with
 * each other or with the rate.
 */
package com.selnoren.model;

/**
 * A product of the catalogue, and one pack size (variant) of a product with its rate when ordering.
 */
public class ProductDetails {
    private String fld_product_id;
    private String fld_product_name;
    private String fld_product_path;
    private String fld_product_contents;
    private String fld_product_dosage;
    private String fld_product_short_details;

    /**
     * Pack-size fields. On an object built by either constructor they stay 0 or null.
     */
    private long fld_product_details_id;
    private String fld_packing;
    private String fld_unit;
    private float fld_rate_with_gst;
    private int fld_units_per_case;

    // chosen in the app: cases, their amount and units
    private int quantity;
    /**
     * Set by the caller and not computed here. After setQuantity, totalAmount and totalQuantity
     * keep their old values until they are set as well.
     */
    private float totalAmount;
    private int totalQuantity;

    public ProductDetails(String fld_product_id, String fld_product_name, String fld_product_path, String fld_product_contents, String fld_product_dosage, String fld_product_short_details) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
        this.fld_product_path = fld_product_path;
        this.fld_product_contents = fld_product_contents;
        this.fld_product_dosage = fld_product_dosage;
        this.fld_product_short_details = fld_product_short_details;
    }

    /**
     * Sets only the id and name and leaves every other field at its default: null strings and 0
     * numbers. Subclasses such as ProductAutoComplete call it with nulls before Gson fills them.
     */
    public ProductDetails(String fld_product_id, String fld_product_name) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }

    public String getFld_product_contents() {
        return fld_product_contents;
    }

    public String getFld_product_short_details() {
        return fld_product_short_details;
    }

    public long getFld_product_details_id() {
        return fld_product_details_id;
    }

    public String getFld_packing() {
        return fld_packing;
    }

    public String getFld_unit() {
        return fld_unit;
    }

    public float getFld_rate_with_gst() {
        return fld_rate_with_gst;
    }

    public int getFld_units_per_case() {
        return fld_units_per_case;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Stores any int, negative included; there is no range check.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }
}
