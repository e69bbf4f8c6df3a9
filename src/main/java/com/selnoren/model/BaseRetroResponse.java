/*
 * Generic reply wrapper that pairs a status flag and a message with a result whose type is the
 * type parameter.
 */
package com.selnoren.model;

public class BaseRetroResponse<model> {
    private String message;
    private boolean status;
    private model result;

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }

    public model getResult() {
        return result;
    }

}
