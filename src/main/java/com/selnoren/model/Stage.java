package com.selnoren.model;

/**
 * A crop stage of the observation form's spinner; toString gives its name.
 */
public class Stage {
    /**
     * There are no setters, so both fields hold what the reply gave, or null.
     */
    private String fld_stage_id;
    private String fld_stage_name;

    public String getFld_stage_id() {
        return fld_stage_id;
    }

    @Override
    public String toString() {
        return fld_stage_name;
    }
}
