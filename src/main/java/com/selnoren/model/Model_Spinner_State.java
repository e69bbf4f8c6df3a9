package com.selnoren.model;

/**
 * A state in a spinner: its id, and its name to show.
 */
public class Model_Spinner_State {
    private final String state_id;
    private final String state_name;

    public Model_Spinner_State(String state_id, String state_name) {
        this.state_id = state_id;
        this.state_name = state_name;
    }

    public String getState_id() {
        return state_id;
    }

    /**
     * The spinner shows only this name; the state's id is read through getState_id.
     */
    @Override
    public String toString() {
        return state_name;
    }
}
