package com.selnoren.model;

/**
 * A trial plot of the plot list, as getPlotDetails sends it: its farmer, crop and variety and the cultivation date.
 */
public class PlotDetails {
    /**
     * Gson fills each field by its exact name. farmer_mobile has no fld_ prefix, so keep that
     * spelling if a field is renamed.
     */
    private String fld_plot_id;
    private String fld_farmer_id;
    private String fld_farmer_name;
    private String farmer_mobile;
    private String fld_crop_id;
    private String fld_crop_name;
    private String fld_variety_name;
    /**
     * The cultivation date is a String as sent, not parsed.
     */
    private String fld_cultivation_date;

    public String getFld_plot_id() {
        return fld_plot_id;
    }

    public String getFld_farmer_id() {
        return fld_farmer_id;
    }

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }

    public String getFarmer_mobile() {
        return farmer_mobile;
    }

    public String getFld_crop_id() {
        return fld_crop_id;
    }

    public String getFld_crop_name() {
        return fld_crop_name;
    }

    public String getFld_variety_name() {
        return fld_variety_name;
    }

    public String getFld_cultivation_date() {
        return fld_cultivation_date;
    }
}
