/*
 * Collects picture paths one at a time while a form is filled. Each setter stores one path with no
 * check, and a getter returns null for any slot not yet set. A caller sending the observation must
 * therefore test each slot for null before reading a file.
 */
package com.selnoren.model;

/**
 * The pictures of the observation in progress: four treated-plot images, the farmer's and the employee's photo; each
 * path is null until one is chosen.
 */
public class ObservationAttachmentPath {
    /**
     * Four numbered slots are kept as separate fields, not as a list, so the caller picks the
     * getter and setter by number.
     */
    String observationalImage1;
    String observationalImage2;
    String observationalImage3;
    String observationalImage4;
    String farmerImage;
    String employeeImage;

    public String getObservationalImage1() {
        return observationalImage1;
    }

    public void setObservationalImage1(String observationalImage1) {
        this.observationalImage1 = observationalImage1;
    }

    public String getObservationalImage2() {
        return observationalImage2;
    }

    public void setObservationalImage2(String observationalImage2) {
        this.observationalImage2 = observationalImage2;
    }

    public String getObservationalImage3() {
        return observationalImage3;
    }

    public void setObservationalImage3(String observationalImage3) {
        this.observationalImage3 = observationalImage3;
    }

    public String getObservationalImage4() {
        return observationalImage4;
    }

    public void setObservationalImage4(String observationalImage4) {
        this.observationalImage4 = observationalImage4;
    }

    public String getFarmerImage() {
        return farmerImage;
    }

    public void setFarmerImage(String farmerImage) {
        this.farmerImage = farmerImage;
    }

    public String getEmployeeImage() {
        return employeeImage;
    }

    /**
     * Passing null clears the slot again, and nothing checks that the path points to an existing
     * file.
     */
    public void setEmployeeImage(String employeeImage) {
        this.employeeImage = employeeImage;
    }
}
