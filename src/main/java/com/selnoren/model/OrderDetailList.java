/*
 * Gson fills these seven strings from one order line. There is no constructor or setter, and each
 * getter returns the text as sent, or null when its key is absent.
 */
package com.selnoren.model;

/**
 * One line (pack size) of a placed order.
 */
public class OrderDetailList {
    private String fld_product_path;
    private String fld_product_name;
    private String fld_packing;
    private String fld_unit;
    /**
     * The quantity, case count and amount stay as strings, so any sum must parse them first and
     * handle null.
     */
    private String fld_qty;
    private String fld_total_case_quantity;
    private String fld_product_amt;

    public String getFld_product_path() {
        return fld_product_path;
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

    public String getFld_qty() {
        return fld_qty;
    }

    public String getFld_total_case_quantity() {
        return fld_total_case_quantity;
    }

    public String getFld_product_amt() {
        return fld_product_amt;
    }
}
