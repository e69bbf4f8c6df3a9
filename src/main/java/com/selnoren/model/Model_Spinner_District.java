/*
 * Built in code through its constructor and never changed afterwards, since all three fields are
 * final. A spinner calls toString for the label, and the caller reads the id and the talukas of
 * the chosen item.
 */
package com.selnoren.model;

import java.util.ArrayList;

/**
 * A district in a spinner: its id, its name to show and its talukas.
 */
public class Model_Spinner_District {
    private final String district_id;
    private final String district_name;
    private final ArrayList<Model_Spinner_Taluka> talukaList;

    public Model_Spinner_District(String district_id, String district_name, ArrayList<Model_Spinner_Taluka> talukaList) {
        this.district_id = district_id;
        this.district_name = district_name;
        // Keeps the caller's list object itself rather than a copy, so later changes to that list
        // show here too.
        this.talukaList = talukaList;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public ArrayList<Model_Spinner_Taluka> getTalukaList() {
        return talukaList;
    }

    @Override
    public String toString() {
        return district_name;
    }
}
