/*
 * A read-only view of one observation as Gson fills it. There is no constructor or setter, and
 * every field is a string named after its JSON key. Any key the reply lacks leaves that field
 * null, so a caller showing a field must allow for null.
 */
package com.selnoren.model;

/**
 * An observation (field visit) of a plot, as getObservationDetails sends it; fld_plot_status "1" marks the plot closed.
 */
public class Observation {
    /**
     * A string, not a number or boolean, so it must be compared by text, for example
     * "1".equals(status), which also copes with null. A plain == comparison on strings would fail.
     */
    private String fld_plot_status;
    private String fld_adm_name;
    private String fld_visit_date;
    private String fld_stage_name;
    private String fld_remark;
    /**
     * Diagnosis, recommendation and the drip, foliar and cultural texts are each held as sent,
     * with no parsing or defaults.
     */
    private String fld_diagnosis;
    private String fld_recommendation;
    private String fld_drip;
    private String fld_foliar;
    private String fld_cultural;
    private String fld_farmer_feedback;
    private String fld_vapl_feedback;
    /**
     * Four separate image slots, each null when the reply has no such key, so a caller must check
     * each one before loading it.
     */
    private String fld_image_1;
    private String fld_image_2;
    private String fld_image_3;
    private String fld_image_4;
    /**
     * Four numbered remarks, separate from fld_remark above; each is read under its own key.
     */
    private String fld_remark_1;
    private String fld_remark_2;
    private String fld_remark_3;
    private String fld_remark_4;

    public String getFld_plot_status() {
        return fld_plot_status;
    }

    public String getFld_adm_name() {
        return fld_adm_name;
    }

    public String getFld_visit_date() {
        return fld_visit_date;
    }

    public String getFld_stage_name() {
        return fld_stage_name;
    }

    public String getFld_remark() {
        return fld_remark;
    }

    public String getFld_diagnosis() {
        return fld_diagnosis;
    }

    public String getFld_recommendation() {
        return fld_recommendation;
    }

    public String getFld_drip() {
        return fld_drip;
    }

    public String getFld_foliar() {
        return fld_foliar;
    }

    public String getFld_cultural() {
        return fld_cultural;
    }

    public String getFld_farmer_feedback() {
        return fld_farmer_feedback;
    }

    public String getFld_vapl_feedback() {
        return fld_vapl_feedback;
    }

    public String getFld_image_1() {
        return fld_image_1;
    }

    public String getFld_image_2() {
        return fld_image_2;
    }

    public String getFld_image_3() {
        return fld_image_3;
    }

    public String getFld_image_4() {
        return fld_image_4;
    }

    public String getFld_remark_1() {
        return fld_remark_1;
    }

    public String getFld_remark_2() {
        return fld_remark_2;
    }

    public String getFld_remark_3() {
        return fld_remark_3;
    }

    public String getFld_remark_4() {
        return fld_remark_4;
    }
}
