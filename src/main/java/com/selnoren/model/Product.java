package com.selnoren.model;

/**
 * One pack size of a product with its rate and the dealer's last closing stock, for the stock entry.
 */
public class Product {
    /**
     * Ids are longs here, while ProductDetails holds the product id as a String; convert one of
     * them when matching the two.
     */
    private long fld_product_id;
    private long fld_product_details_id;
    private String fld_product_name;
    private String fld_packing;
    private String fld_unit;
    // as shown, e.g. "1,250.00", or "-" when there is none
    private String fld_rate;
    /**
     * The stock values are primitives, so a missing key reads as 0, the same as a real zero stock.
     */
    private float fld_closing_stock;
    private float fld_closing_stock_units;
    private float fld_closing_stock_cases;
    /**
     * Units per case is a float here but an int in ProductDetails.
     */
    private float fld_units_per_case;

    public long getFld_product_id() {
        return fld_product_id;
    }

    public long getFld_product_details_id() {
        return fld_product_details_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_packing() {
        return fld_packing;
    }

    public String getFld_unit() {
        return fld_unit;
    }

    public String getFld_rate() {
        return fld_rate;
    }

    public float getFld_closing_stock() {
        return fld_closing_stock;
    }

    public float getFld_closing_stock_units() {
        return fld_closing_stock_units;
    }

    public float getFld_closing_stock_cases() {
        return fld_closing_stock_cases;
    }

    public float getFld_units_per_case() {
        return fld_units_per_case;
    }
}
