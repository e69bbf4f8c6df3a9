/*
 * Describes one dispatch: its order id, number, date and time, outlet, transport details, total
 * ordered and dispatched quantities, and its product lines in dispatchDetails. Only the dispatch
 * mode, fld_lr_no and the two transportation fields have setters; the rest are read-only here.
 */
package com.selnoren.model;

import java.util.ArrayList;

public class DispatchList {

    String fld_dispatch_order_id, fld_dispatch_date, fld_dispatch_no, fld_dispatch_time,
            fld_outlet_name, fld_dispatch_mode, fld_lr_no, fld_transportation_date, fld_transportation_name;
    /**
     * The totals are ints that default to zero; nothing here checks that they equal the sums over
     * dispatchDetails.
     */
    int fld_total_qty, fld_total_dispatch_qty;
    /**
     * Null when never set, so callers that loop over the lines should check for a missing list.
     */
    ArrayList<DispatchDetailList> dispatchDetails;

    public int getFld_total_qty() {
        return fld_total_qty;
    }

    public int getFld_total_dispatch_qty() {
        return fld_total_dispatch_qty;
    }

    public ArrayList<DispatchDetailList> getDispatchDetails() {
        return dispatchDetails;
    }

    public String getFld_dispatch_order_id() {
        return fld_dispatch_order_id;
    }

    public String getFld_dispatch_date() {
        return fld_dispatch_date;
    }

    public String getFld_dispatch_no() {
        return fld_dispatch_no;
    }

    public String getFld_dispatch_time() {
        return fld_dispatch_time;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    public String getFld_dispatch_mode() {
        return fld_dispatch_mode;
    }

    public void setFld_dispatch_mode(String fld_dispatch_mode) {
        this.fld_dispatch_mode = fld_dispatch_mode;
    }

    public String getFld_lr_no() {
        return fld_lr_no;
    }

    public void setFld_lr_no(String fld_lr_no) {
        this.fld_lr_no = fld_lr_no;
    }

    public String getFld_transportation_date() {
        return fld_transportation_date;
    }

    public void setFld_transportation_date(String fld_transportation_date) {
        this.fld_transportation_date = fld_transportation_date;
    }

    public String getFld_transportation_name() {
        return fld_transportation_name;
    }

    public void setFld_transportation_name(String fld_transportation_name) {
        this.fld_transportation_name = fld_transportation_name;
    }
}
