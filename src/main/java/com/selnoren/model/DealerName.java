/*
 * Describes an outlet with an id, name, code, contact person, state, address, registration type
 * and contact mobile, each mapped by Gson from a fld_-prefixed JSON key.
 */
package com.selnoren.model;

import com.google.gson.annotations.SerializedName;

public class DealerName {

    /**
     * The JSON key fld_outlet_id fills outlet_id; this is the only field whose name differs from
     * its key.
     */
    @SerializedName("fld_outlet_id")
    String outlet_id;

    @SerializedName("fld_outlet_name")
    String fld_outlet_name;

    @SerializedName("fld_code")
    String fld_code;

    @SerializedName("fld_outlet_person")
    String fld_outlet_person;

    @SerializedName("fld_outlet_state")
    String fld_outlet_state;

    @SerializedName("fld_outlet_address")
    String fld_outlet_address;

    @SerializedName("fld_registration_type")
    String fld_registration_type;

    @SerializedName("fld_outletper_mobile")
    String fld_outletper_mobile;

    public String getFld_outletper_mobile() {
        return fld_outletper_mobile;
    }

    public String getFld_code() {
        return fld_code;
    }

    public String getFld_outlet_address() {
        return fld_outlet_address;
    }

    public String getFld_registration_type() {
        return fld_registration_type;
    }

    public String getFld_outlet_state() {
        return fld_outlet_state;
    }

    public String getOutlet_id() {
        return outlet_id;
    }


    public String getFld_outlet_person() {
        return fld_outlet_person;
    }


    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    /**
     * Joins the name and the person. For example, name Alpha Stores and person Owner give Alpha
     * Stores ( Owner ), and a null part appears as the text null.
     */
    @Override
    public String toString() {
        return (fld_outlet_name + " ( " + fld_outlet_person + " )");
    }

}
