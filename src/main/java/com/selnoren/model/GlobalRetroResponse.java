package com.selnoren.model;

import java.util.ArrayList;

/**
 * List reply of getExpenses: a response flag, a message and the rows.
 */
public class GlobalRetroResponse<T> {
    private boolean response;
    private String message;
    /**
     * modelArrayList is null, not empty, when the reply carries no such key.
     */
    private ArrayList<T> modelArrayList;

    public boolean isResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<T> getModelArrayList() {
        return modelArrayList;
    }
}
