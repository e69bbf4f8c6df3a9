/*
 * Groups products under one category. The constructor takes all five values, and each getter
 * returns what was given. The product list is returned as the same object, so it is shared with
 * whoever built it.
 */
package com.selnoren.model;

import java.util.ArrayList;

/**
 * A product category with its products.
 */
public class ProductCategory {
    private String fld_category_id;
    private String fld_category_name;
    private String fld_category_path;
    private String fld_category_description;
    /**
     * May be null or empty, so a caller must check it before listing the products.
     */
    private ArrayList<ProductDetails> product;

    public ProductCategory(String fld_category_id, String fld_category_name, String fld_category_path, String fld_category_description, ArrayList<ProductDetails> product) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
        this.fld_category_path = fld_category_path;
        this.fld_category_description = fld_category_description;
        this.product = product;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    public String getFld_category_path() {
        return fld_category_path;
    }

    public String getFld_category_description() {
        return fld_category_description;
    }

    public ArrayList<ProductDetails> getProduct() {
        return product;
    }
}
