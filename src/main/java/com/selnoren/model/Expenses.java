/*
 * Holds one expense entry: the date, travel mode and place visited, the amount for each expense
 * head, the daily totals, the approved amount and a status. Every value is a String with a getter
 * only, so amounts must be parsed before any sum, and unset ones read as null.
 */
package com.selnoren.model;

public class Expenses {

    String fld_expense_date, fld_travelling_mode, fld_visited_place, fld_boarding_expenses;
    String fld_lodging_expenses, fld_postage, fld_internet_expenses, fld_miscellaneous_expenses,fld_approve_amount;
    /**
     * fld_daily_tot and fld_daily_tot_paid are stored as given; nothing here computes them from
     * the individual heads.
     */
    String fld_travelling_expenses,fld_status,fld_local_convenience,fld_daily_allowance,fld_daily_tot,fld_daily_tot_paid;


    public String getFld_daily_tot_paid() {
        return fld_daily_tot_paid;
    }

    public String getFld_approve_amount() {
        return fld_approve_amount;
    }

    public String getFld_daily_tot(){
        return fld_daily_tot;
    }
    public String getFld_status(){
        return fld_status;
    }
    public String getFld_travelling_expenses() {
        return fld_travelling_expenses;
    }

    public String getFld_local_convenience() {
        return fld_local_convenience;
    }

    public String getFld_daily_allowance() {
        return fld_daily_allowance;
    }

    public String getFld_boarding_expenses() {
        return fld_boarding_expenses;
    }

    public String getFld_lodging_expenses() {
        return fld_lodging_expenses;
    }

    public String getFld_postage() {
        return fld_postage;
    }

    public String getFld_internet_expenses() {
        return fld_internet_expenses;
    }

    public String getFld_miscellaneous_expenses() {
        return fld_miscellaneous_expenses;
    }

    public String getFld_expense_date() {
        return fld_expense_date;
    }

    public String getFld_travelling_mode() {
        return fld_travelling_mode;
    }

    public String getFld_visited_place() {
        return fld_visited_place;
    }


}
