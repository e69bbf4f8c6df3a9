/*
 * Describes one crop entry with an id, a name, an area, another crop name, an irrigation id and a
 * check-name string; toString returns the crop name alone.
 */
package com.selnoren.model;

public class CropDetails {

    String fld_crop_id;
    String fld_crop_name;
    String acer;
    String other_crop_name;
    /**
     * Starts as an empty string rather than null, unlike every other field, so getIscheck_name
     * returns non-null until it is set to null.
     */
    String ischeck_name ="";

    public void setFld_crop_id(String fld_crop_id) {
        this.fld_crop_id = fld_crop_id;
    }

    public void setFld_crop_name(String fld_crop_name) {
        this.fld_crop_name = fld_crop_name;
    }

    String fld_irrigation_id;

    public String getIscheck_name() {
        return ischeck_name;
    }

    public void setIscheck_name(String ischeck_name) {
        this.ischeck_name = ischeck_name;
    }

    /**
     * Leaves every field except ischeck_name null, to be filled through the setters.
     */
    public CropDetails() {
    }

    /**
     * Sets only the id and name; the area, irrigation and other-crop values stay null.
     */
    public CropDetails(String fld_crop_id, String fld_crop_name) {
        this.fld_crop_id = fld_crop_id;
        this.fld_crop_name = fld_crop_name;
    }

    public String getOther_crop_name() {
        return other_crop_name;
    }

    public void setOther_crop_name(String other_crop_name) {
        this.other_crop_name = other_crop_name;
    }

    public String getFld_irrigation_id() {
        return fld_irrigation_id;
    }

    public void setFld_irrigation_id(String fld_irrigation_id) {
        this.fld_irrigation_id = fld_irrigation_id;
    }

    public String getAcer() {
        return acer;
    }

    public void setAcer(String acer) {
        this.acer = acer;
    }

    public String getFld_crop_id() {
        return fld_crop_id;
    }

    public String getFld_crop_name() {
        return fld_crop_name;
    }

    @Override
    public String toString() {
        return fld_crop_name;
    }
}
