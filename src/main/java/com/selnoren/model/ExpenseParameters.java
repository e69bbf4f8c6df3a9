/*
 * Pairs an expense type's id and name with an amount and an image file name.
 */
package com.selnoren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExpenseParameters {

    @Expose
    @SerializedName("fld_exp_id")
    private String fldExpId;
    @Expose
    @SerializedName("fld_exp_name")
    private String fldExpName;
    private double Amount;
    /**
     * Unlike the other exposed fields, this one's JSON key matches the Java field name.
     */
    @Expose
    @SerializedName("fldImageName")
    private String fldImageName;

    public String getFldImageName() {
        return fldImageName;
    }

    public void setFldImageName(String fldImageName) {
        this.fldImageName = fldImageName;
    }

    public String getFldExpId() {
        return fldExpId;
    }

    public void setFldExpId(String fldExpId) {
        this.fldExpId = fldExpId;
    }

    public String getFldExpName() {
        return fldExpName;
    }

    public void setFldExpName(String fldExpName) {
        this.fldExpName = fldExpName;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }


}
