/*
 * One shape serves three replies. Gson fills only the fields a given reply carries and leaves the
 * rest null, so a caller must know which reply it holds before trusting a getter.
 */
package com.selnoren.model;

import java.util.ArrayList;

/**
 * A leave type (getLeaveType), a year's allotments (getAssignedLeaveList) or an application (getLeaveDetails).
 */
public class Leave {
    String fld_leave_type_id, fld_leave_type, fld_from_date, fld_to_date, fld_remark, fld_status;
    /**
     * The per-type allotments, read under this exact key; null on replies that lack the key.
     */
    ArrayList<LeaveDetails> allocatedLeavesDetails;

    public String getFld_leave_type_id() {
        return fld_leave_type_id;
    }

    public String getFld_from_date() {
        return fld_from_date;
    }

    public String getFld_to_date() {
        return fld_to_date;
    }

    public String getFld_remark() {
        return fld_remark;
    }

    public String getFld_status() {
        return fld_status;
    }

    public ArrayList<LeaveDetails> getAllocatedLeavesDetails() {
        return allocatedLeavesDetails;
    }

    /**
     * Returns the name a spinner shows; it is null on rows that carry no fld_leave_type.
     */
    @Override
    public String toString() {
        return fld_leave_type;
    }
}
