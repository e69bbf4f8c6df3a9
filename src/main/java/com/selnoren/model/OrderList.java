/*
 * One order header plus its lines, filled by Gson from nested JSON. The getters hand back the
 * stored values, the line list included, so changing the returned list changes this order.
 */
package com.selnoren.model;

import java.util.ArrayList;

/**
 * A placed order in the order history, with its lines.
 */
public class OrderList {
    private String fld_outlet_name;
    private String fld_order_date;
    private String fld_order_no;
    /**
     * The totals arrive as strings from the server, and nothing here checks them against the
     * lines.
     */
    private String fld_total_qty;
    private String fld_grand_total;
    private String fld_status;
    private ArrayList<OrderDetailList> orderDetails;

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    public String getFld_order_date() {
        return fld_order_date;
    }

    public String getFld_order_no() {
        return fld_order_no;
    }

    public String getFld_total_qty() {
        return fld_total_qty;
    }

    public String getFld_grand_total() {
        return fld_grand_total;
    }

    public String getFld_status() {
        return fld_status;
    }

    public ArrayList<OrderDetailList> getOrderDetails() {
        return orderDetails;
    }
}
