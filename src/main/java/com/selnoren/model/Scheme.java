package com.selnoren.model;

import com.google.gson.annotations.SerializedName;

/**
 * A sales scheme of a month: its file (an image, or a PDF when the name ends in .pdf), a remark and the outlet it is for
 * (blank for all).
 */
public class Scheme {
    @SerializedName("fld_image")
    private String fldImage;
    @SerializedName("fld_remark")
    private String fldRemark;
    /**
     * A blank value means the scheme is for all outlets; a missing key gives null, not blank.
     */
    @SerializedName("fld_outlet_name")
    private String fldOutletName;

    public String getFldImage() {
        return fldImage;
    }

    public String getFldRemark() {
        return fldRemark;
    }

    public String getFldOutletName() {
        return fldOutletName;
    }
}
