package com.selnoren.model;

/**
 * A product found by getProductsForSearch for the observation form's product fields; toString gives the name the
 * dropdown shows and puts in the field.
 */
public class ProductAutoComplete extends ProductDetails {

    /**
     * Only for Gson. The nulls are replaced by whatever fields the reply carries.
     */
    private ProductAutoComplete() {
        super(null, null);
    }

    @Override
    public String toString() {
        return getFld_product_name();
    }
}
