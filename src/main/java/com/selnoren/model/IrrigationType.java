package com.selnoren.model;

/**
 * An irrigation type of the trial plot form's spinner, as getIrrigationTypeDetails sends it (fld_id,
 * fld_irrigation_name): the farmer form's IrrigationDetails, read by Gson.
 */
public class IrrigationType extends IrrigationDetails {

    /**
     * Only for Gson. The nulls are overwritten by the fields the reply carries.
     */
    private IrrigationType() {
        super(null, null);
    }
}
