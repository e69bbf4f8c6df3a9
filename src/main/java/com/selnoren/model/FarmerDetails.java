/*
 * Carries one farmer between screens. Gson fills the private fields from the server's keys. The
 * Parcelable members copy the same 24 strings into a Parcel and back, so the object can ride in an
 * Intent. The Parcel constructor and writeToParcel must list the fields in the same order, because
 * a Parcel keeps no names; a new field has to go in at the same place in both. Nothing changes a
 * field after creation, since only getters are offered.
 */
package com.selnoren.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A farmer of the user's list, as the server sends it (Gson reads the fields by name); crop_id, acre and irrigation_id
 * hold one entry per crop joined with ", ", product_id the product ids joined with ",". Handed to the edit form as a
 * Parcelable.
 */
public class FarmerDetails implements Parcelable {
    /**
     * Each field name is also its JSON key, so renaming one stops Gson from filling it unless a
     * SerializedName keeps the old key.
     */
    private String fld_farmer_id;
    private String fld_contact_person_name;
    private String fld_farmer_name;
    private String fld_address;
    private String fld_mobile_no;
    private String fld_mobile_no2;
    private String fld_email;
    private String state_id;
    private String dist_id;
    private String taluka_id;
    private String village;
    /**
     * crop_id, acre and irrigation_id are parallel lists split on ", ". The nth entry of each
     * belongs to the same crop, so all three must give the same count; for example "3, 5" with
     * "2.5, 1" puts crop 3 on 2.5 acres.
     */
    private String crop_id;
    private String fld_other_crop_name;
    private String acre;
    private String current_product_used;
    private String irrigation_id;
    /**
     * Unlike the crop lists, this one is joined with a bare ",", so it must be split without the
     * space.
     */
    private String product_id;
    private String fld_meeting_location;
    private String fld_category_id;
    private String fld_aadhaar_no;
    private String fld_market_nearby;
    private String fld_cattle_id;
    private String fld_cattle_count;
    private String fld_farmer_dob;

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. A field written as
     * null reads back as null, so an unset field stays unset across the trip.
     */
    protected FarmerDetails(Parcel in) {
        fld_farmer_id = in.readString();
        fld_contact_person_name = in.readString();
        fld_farmer_name = in.readString();
        fld_address = in.readString();
        fld_mobile_no = in.readString();
        fld_mobile_no2 = in.readString();
        fld_email = in.readString();
        state_id = in.readString();
        dist_id = in.readString();
        taluka_id = in.readString();
        village = in.readString();
        crop_id = in.readString();
        fld_other_crop_name = in.readString();
        acre = in.readString();
        current_product_used = in.readString();
        irrigation_id = in.readString();
        product_id = in.readString();
        fld_meeting_location = in.readString();
        fld_category_id = in.readString();
        fld_aadhaar_no = in.readString();
        fld_market_nearby = in.readString();
        fld_cattle_id = in.readString();
        fld_cattle_count = in.readString();
        fld_farmer_dob = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fld_farmer_id);
        dest.writeString(fld_contact_person_name);
        dest.writeString(fld_farmer_name);
        dest.writeString(fld_address);
        dest.writeString(fld_mobile_no);
        dest.writeString(fld_mobile_no2);
        dest.writeString(fld_email);
        dest.writeString(state_id);
        dest.writeString(dist_id);
        dest.writeString(taluka_id);
        dest.writeString(village);
        dest.writeString(crop_id);
        dest.writeString(fld_other_crop_name);
        dest.writeString(acre);
        dest.writeString(current_product_used);
        dest.writeString(irrigation_id);
        dest.writeString(product_id);
        dest.writeString(fld_meeting_location);
        dest.writeString(fld_category_id);
        dest.writeString(fld_aadhaar_no);
        dest.writeString(fld_market_nearby);
        dest.writeString(fld_cattle_id);
        dest.writeString(fld_cattle_count);
        dest.writeString(fld_farmer_dob);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Android looks this up by name to rebuild the object from an Intent or Bundle, so it must
     * stay public static final and be called CREATOR.
     */
    public static final Creator<FarmerDetails> CREATOR = new Creator<FarmerDetails>() {
        @Override
        public FarmerDetails createFromParcel(Parcel in) {
            return new FarmerDetails(in);
        }

        @Override
        public FarmerDetails[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract needs
            // for typed arrays.
            return new FarmerDetails[size];
        }
    };

    /**
     * Unlike the other getters, this one drops the fld_ prefix from its name; it still returns
     * fld_farmer_id.
     */
    public String getFarmerId() {
        return fld_farmer_id;
    }

    public String getFld_contact_person_name() {
        return fld_contact_person_name;
    }

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }

    public String getFld_address() {
        return fld_address;
    }

    public String getFld_mobile_no() {
        return fld_mobile_no;
    }

    public String getFld_mobile_no2() {
        return fld_mobile_no2;
    }

    public String getFld_email() {
        return fld_email;
    }

    public String getState_id() {
        return state_id;
    }

    public String getDist_id() {
        return dist_id;
    }

    public String getTaluka_id() {
        return taluka_id;
    }

    public String getVillage() {
        return village;
    }

    public String getCrop_id() {
        return crop_id;
    }

    public String getFld_other_crop_name() {
        return fld_other_crop_name;
    }

    public String getAcre() {
        return acre;
    }

    public String getCurrent_product_used() {
        return current_product_used;
    }

    public String getIrrigation_id() {
        return irrigation_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getFld_meeting_location() {
        return fld_meeting_location;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_aadhaar_no() {
        return fld_aadhaar_no;
    }

    public String getFld_market_nearby() {
        return fld_market_nearby;
    }

    public String getFld_cattle_id() {
        return fld_cattle_id;
    }

    public String getFld_cattle_count() {
        return fld_cattle_count;
    }

    public String getFldFarmerDob() {
        return fld_farmer_dob;
    }

    /** The name, as the farmer searches' dropdowns show it. */
    @Override
    public String toString() {
        return fld_farmer_name;
    }
}
