package com.selnoren.model;

import java.util.ArrayList;

/**
 * A product of a category when ordering, with its pack sizes (variants) and rates.
 */
public class ProductMaster {
    private long fld_product_id;
    private String fld_product_name;
    private String fld_product_short_details;
    private String fld_category_id;
    private String fld_product_path;
    /**
     * Null when the reply has no productDetails key. An empty list leaves no pack size to show.
     */
    private ArrayList<ProductDetails> productDetails;

    // chosen in the app: the pack size shown on the product's row
    private int selectedProductPosition;

    public long getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_product_short_details() {
        return fld_product_short_details;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }

    public ArrayList<ProductDetails> getProductDetails() {
        return productDetails;
    }

    /**
     * Starts at 0, the first pack size. As a position in productDetails, it must stay below that
     * list's size.
     */
    public int getSelectedProductPosition() {
        return selectedProductPosition;
    }

    public void setSelectedProductPosition(int selectedProductPosition) {
        this.selectedProductPosition = selectedProductPosition;
    }
}
