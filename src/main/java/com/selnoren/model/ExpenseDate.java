/*
 * Holds two int values, allow_day and exp_status, each with a getter and setter and each zero by
 * default.
 */
package com.selnoren.model;

public class ExpenseDate {
    int allow_day;
    int exp_status;

    public int getExp_status() {
        return exp_status;
    }

    public void setExp_status(int exp_status) {
        this.exp_status = exp_status;
    }

    public int getAllow_day() {
        return allow_day;
    }

    public void setAllow_day(int allow_day) {
        this.allow_day = allow_day;
    }
}
