/*
 * Holds one travel mode as the getVehicleTypeNew call returns it. Gson fills the fields by their
 * names, the getters hand the values to the expense code, and the mode's name appears only through
 * toString.
 */
package com.selnoren.model;

/**
 * A travel mode of the daily expense (getVehicleTypeNew); fld_opening_closing_km "0" is public transport.
 */
public class Vehicle {
    /**
     * Package-private with no setters: Gson writes these by field name, so renaming one stops it
     * being filled from the response.
     */
    String fld_vehicle_type_id, fld_vehicle_type, fld_opening_closing_km, fld_vehicle_rate_admin;
    String fld_starting_km, fld_closing_km, fld_vehicle_type_id_admin, vehicle_type_id;

    public String getFld_vehicle_type_id() {
        return fld_vehicle_type_id;
    }

    public String getFld_opening_closing_km() {
        return fld_opening_closing_km;
    }

    public String getFld_vehicle_rate_admin() {
        return fld_vehicle_rate_admin;
    }

    public String getFld_starting_km() {
        return fld_starting_km;
    }

    public String getFld_closing_km() {
        return fld_closing_km;
    }

    public String getFld_vehicle_type_id_admin() {
        return fld_vehicle_type_id_admin;
    }

    public String getVehicle_type_id() {
        return vehicle_type_id;
    }

    @Override
    public String toString() {
        // The name is the only field without a getter; a list that shows objects by toString
        // displays it, or null when the response left it out.
        return fld_vehicle_type;
    }
}
