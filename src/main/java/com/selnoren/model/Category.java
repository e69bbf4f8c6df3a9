/*
 * Holds a category's id, name, image path and description along with its subcategories and
 * products. toString returns only the name, so any String conversion of a Category shows just that
 * name.
 */
package com.selnoren.model;

import java.util.ArrayList;

public class Category {

    String fld_category_id;
    String fld_category_name;
    String fld_category_path;

    String fld_category_description;

    /**
     * Neither the constructor nor any setter assigns products, so getProducts returns null for a
     * Category built through the constructor.
     */
    ArrayList<ProductDetails> products;



    public String getFld_category_path() {
        return fld_category_path;
    }

    public String getFld_category_description() {
        return fld_category_description;
    }

    ArrayList<Subcategory> subcategories;

    /**
     * Takes every field except products.
     */
    public Category(String fld_category_id, String fld_category_name, String fld_category_path, String fld_category_description, ArrayList<Subcategory> subcategories) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
        this.fld_category_path = fld_category_path;
        this.fld_category_description = fld_category_description;
        this.subcategories = subcategories;
    }

    public ArrayList<ProductDetails> getProducts() {
        return products;
    }

    public ArrayList<Subcategory> getSubcategories() {
        return subcategories;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    @Override
    public String toString() {
        return fld_category_name;
    }
}
