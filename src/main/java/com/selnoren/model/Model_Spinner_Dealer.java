package com.selnoren.model;

/**
 * A dealer row of the other-expense spinner; the spinner shows the second value ("Select Dealer" on the placeholder).
 */
public class Model_Spinner_Dealer {
    String fld_outlet_id, fld_outlet_person, fld_outlet_name, fld_outlet_city;

    /**
     * The arguments go in field order: id, person, name, city.
     */
    public Model_Spinner_Dealer(String fld_outlet_id, String fld_outlet_person, String fld_outlet_name, String fld_outlet_city) {
        this.fld_outlet_id = fld_outlet_id;
        this.fld_outlet_person = fld_outlet_person;
        this.fld_outlet_name = fld_outlet_name;
        this.fld_outlet_city = fld_outlet_city;
    }

    public String getFld_outlet_id() {
        return fld_outlet_id;
    }

    /**
     * Shows the person, not fld_outlet_name. The placeholder row carries "Select Dealer" in this
     * position.
     */
    @Override
    public String toString() {
        return fld_outlet_person;
    }
}
