/*
 * One product line of a dispatch: the ordered, actually dispatched and pending quantities as ints,
 * which are zero when unset, plus ids, the product name and a remark.
 */
package com.selnoren.model;

public class DispatchDetailList {
    int fld_product_qty, fld_actual_dispatch_qty, fld_pending_qty;
    String fld_details_id, fld_order_id, fld_product_name, fld_remark;

    public String getFld_remark() {
        return fld_remark;
    }

    public String getFld_details_id() {
        return fld_details_id;
    }

    public String getFld_order_id() {
        return fld_order_id;
    }


    public String getFld_product_name() {
        return fld_product_name;
    }


    public int getFld_product_qty() {
        return fld_product_qty;
    }


    public int getFld_actual_dispatch_qty() {
        return fld_actual_dispatch_qty;
    }


    public int getFld_pending_qty() {
        return fld_pending_qty;
    }
}
