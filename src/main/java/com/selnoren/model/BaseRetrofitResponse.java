/*
 * Holds one login reply as Gson fills it. There is no constructor or setter, so every value comes
 * from the JSON keys and the getters only read them back. A field whose key is missing stays null,
 * and inPunch stays false.
 */
package com.selnoren.model;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply: a String status and the user's login fields.
 */
public class BaseRetrofitResponse {
    /**
     * A String rather than a boolean, so callers must compare its text; it is null when the reply
     * carried no status key.
     */
    private String status;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_type")
    private String userType;
    /**
     * Has no SerializedName, so the JSON key must be exactly user_password; the fields below are
     * likewise read under their own names.
     */
    private String user_password;
    /**
     * The location limits and last coordinates arrive as text, so a caller must parse them and
     * handle null before using them as numbers.
     */
    private String minLocationRadius;
    private String minLocationCheckCount;
    private String locationTryTimeout;
    private String lastLatitude;
    private String lastLongitude;
    private boolean inPunch;

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getUser_password() {
        return user_password;
    }

    public String getMinLocationRadius() {
        return minLocationRadius;
    }

    public String getMinLocationCheckCount() {
        return minLocationCheckCount;
    }

    public String getLocationTryTimeout() {
        return locationTryTimeout;
    }

    public String getLastLatitude() {
        return lastLatitude;
    }

    public String getLastLongitude() {
        return lastLongitude;
    }

    public boolean getInPunch() {
        return inPunch;
    }
}
