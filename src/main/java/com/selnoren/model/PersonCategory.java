package com.selnoren.model;

/**
 * A person category of a farmer; toString gives the name the spinner shows.
 */
public class PersonCategory {
    private final String fld_category_id;
    private final String fld_category_name;

    public PersonCategory(String fld_category_id, String fld_category_name) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    /**
     * The spinner shows the name; the chosen category's id is read through getFld_category_id.
     */
    @Override
    public String toString() {
        return fld_category_name;
    }
}
