/*
 * Bundles the details of one product complaint: product, pack size, batch, quantity, invoice and
 * manufacture data, and picture parts ready for a multipart upload. All values are passed to the
 * constructor and exposed only through getters.
 */
package com.selnoren.model;

import okhttp3.MultipartBody;

public class CustomerComplaint {

    String productName, packSize, batchNo, goodsPurchasedAgainstInvoice, qty, mfgDate;
    String invoiceDate, invoiceAttach;

    public CustomerComplaint(String productName, String packSize, String batchNo, String goodsPurchasedAgainstInvoice, String qty, String mfgDate, String invoiceDate, String invoiceAttach, MultipartBody.Part[] multiplePictures) {
        this.productName = productName;
        this.packSize = packSize;
        this.batchNo = batchNo;
        this.goodsPurchasedAgainstInvoice = goodsPurchasedAgainstInvoice;
        this.qty = qty;
        this.mfgDate = mfgDate;
        this.invoiceDate = invoiceDate;
        this.invoiceAttach = invoiceAttach;
        // The array is stored as given, so later changes the caller makes to its elements show
        // through getMultiplePictures.
        this.multiplePictures = multiplePictures;
    }


    /**
     * Returns the stored array itself, not a copy, so a caller can replace its parts in place.
     */
    public MultipartBody.Part[] getMultiplePictures() {
        return multiplePictures;
    }

    MultipartBody.Part[] multiplePictures;

    public String getInvoiceAttach() {
        return invoiceAttach;
    }


    public String getProductName() {
        return productName;
    }

    public String getPackSize() {
        return packSize;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getGoodsPurchasedAgainstInvoice() {
        return goodsPurchasedAgainstInvoice;
    }

    public String getQty() {
        return qty;
    }

    public String getMfgDate() {
        return mfgDate;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }
}
