/*
 * Gson maps the snake_case keys onto camelCase fields through SerializedName, and the getters only
 * read them.
 */
package com.selnoren.model;

import com.google.gson.annotations.SerializedName;

/**
 * One leave type's allotment and pending balance for the year.
 */
public class LeaveDetails {
    @SerializedName("fld_leave_type")
    private String fldLeaveType;
    @SerializedName("fld_allo_leaves")
    private String fldAlloLeaves;
    /**
     * A float, so fractional balances such as 1.5 fit. A missing key leaves 0, not null.
     */
    @SerializedName("fld_pending_leaves")
    private float fldPendingLeaves;

    public String getFldLeaveType() {
        return fldLeaveType;
    }

    public String getFldAlloLeaves() {
        return fldAlloLeaves;
    }

    public float getFldPendingLeaves() {
        return fldPendingLeaves;
    }
}
