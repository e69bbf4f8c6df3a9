/*
 * Declares the server's endpoints as Retrofit calls, each a POST relative to the base URL that
 * MyRetrofit uses. Plain requests send their parameters as form fields taken from a map. Uploads
 * are multipart, with text fields as RequestBody parts and photos as file parts such as
 * Utilities.prepareFilePart builds. Gson parses each reply into a wrapper type carrying the model
 * as payload, and nothing is sent until a returned Call is executed or enqueued.
 */
package com.selnoren.utils;

import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.BaseRetrofitResponse;
import com.selnoren.model.Category;
import com.selnoren.model.CropDetails;
import com.selnoren.model.DealerName;
import com.selnoren.model.ExpenseDate;
import com.selnoren.model.ExpenseParameters;
import com.selnoren.model.Expenses;
import com.selnoren.model.FarmerDetails;
import com.selnoren.model.GlobalRetroResponse;
import com.selnoren.model.IrrigationType;
import com.selnoren.model.Leave;
import com.selnoren.model.Observation;
import com.selnoren.model.OrderList;
import com.selnoren.model.PlotDetails;
import com.selnoren.model.Product;
import com.selnoren.model.ProductAutoComplete;
import com.selnoren.model.ProductCategory;
import com.selnoren.model.ProductMaster;
import com.selnoren.model.Scheme;
import com.selnoren.model.Stage;
import com.selnoren.model.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface RetrofitAPI {

    /**
     * Each map key becomes a form field name and must match what the endpoint reads; a null key or
     * value makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("user_login")
    Call<BaseRetrofitResponse> userLogin(@FieldMap Map<String, String> params);

    /**
     * Map entries become named text parts, and the image part carries its own name; Retrofit
     * leaves out a null part rather than failing.
     */
    @Multipart
    @POST("add_in_out_details")
    Call<BaseRetrofitResponse> addInOutDetails(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image);
    /**
     * The payload here is a single ExpenseDate rather than a list.
     */
    @FormUrlEncoded
    @POST("getExpensesDateStatus")
    Call<BaseRetroResponse<ExpenseDate>> getExpensesDateStatus(@FieldMap Map<String, String> params);

    /**
     * The list's entries are Vehicle objects, whose toString gives the name a list displays.
     */
    @FormUrlEncoded
    @POST("getVehicleTypeNew")
    Call<BaseRetroResponse<ArrayList<Vehicle>>> getVehicleTypeNew(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getExpenseParameters")
    Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> getExpenseParameters(@FieldMap Map<String, String> params);

    /**
     * Any number of photos go in one list, each part named as it was built; an empty list sends
     * only the text parts.
     */
    @Multipart
    @POST("add_expense_details")
    Call<BaseRetroResponse<String>> add_expense_details(@PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> pictures);

    /**
     * This reply alone uses GlobalRetroResponse as its wrapper.
     */
    @FormUrlEncoded
    @POST("getExpenses")
    Call<GlobalRetroResponse<Expenses>> getExpenses(@FieldMap Map<String, String> params);

    @POST("getLeaveType")
    Call<BaseRetroResponse<ArrayList<Leave>>> getLeaveType();

    @FormUrlEncoded
    @POST("getAssignedLeaveList")
    Call<BaseRetroResponse<ArrayList<Leave>>> getAssignedLeaveList(@FieldMap Map<String, String> params);

    /**
     * A raw BaseRetroResponse: the payload has no declared type, so only the wrapper's own fields
     * are typed.
     */
    @FormUrlEncoded
    @POST("addLeaveDetails")
    Call<BaseRetroResponse> addLeaveDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getLeaveDetails")
    Call<BaseRetroResponse<ArrayList<Leave>>> getLeaveDetails(@FieldMap Map<String, String> params);
    /**
     * Like most calls here, the payload is a list of the model type.
     */
    @FormUrlEncoded
    @POST("getSchemes")
    Call<BaseRetroResponse<ArrayList<Scheme>>> getSchemes(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("getTalukaWiseOutletForOrder")
    Call<BaseRetroResponse<ArrayList<DealerName>>> getTalukaWiseOutletForOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getCategoriesForOrder")
    Call<BaseRetroResponse<ArrayList<ProductCategory>>> getCategoriesForOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductDetailRates")
    Call<BaseRetroResponse<ArrayList<ProductMaster>>> getProductDetailRates(@FieldMap Map<String, String> params);

    /**
     * Unlike the list calls, the payload here is a String.
     */
    @FormUrlEncoded
    @POST("placeOrder")
    Call<BaseRetroResponse<String>> placeOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getOrderList")
    Call<BaseRetroResponse<ArrayList<OrderList>>> getOrderList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductsForStock")
    Call<BaseRetroResponse<ArrayList<Category>>> getProductsForStock(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductStock")
    Call<BaseRetroResponse<ArrayList<Product>>> getProductStock(@FieldMap Map<String, String> params);

    /**
     * Answers with a String payload, as placeOrder does.
     */
    @FormUrlEncoded
    @POST("addStock")
    Call<BaseRetroResponse<String>> addStock(@FieldMap Map<String, String> params);

    /**
     * This path differs from getFarmerList below, and each path string is sent exactly as written;
     * this one is declared with List rather than ArrayList.
     */
    @FormUrlEncoded
    @POST("getFramerList")
    Call<BaseRetroResponse<List<FarmerDetails>>> getFramerList(@FieldMap Map<String, String> params);

    // trial plots and their observations
    @POST("getCropDetails")
    Call<BaseRetroResponse<ArrayList<CropDetails>>> getCropDetails();

    @FormUrlEncoded
    @POST("getFarmerList")
    Call<BaseRetroResponse<ArrayList<FarmerDetails>>> getFarmerList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getPlotDetails")
    Call<BaseRetroResponse<ArrayList<PlotDetails>>> getPlotDetails(@FieldMap Map<String, String> params);

    /**
     * No fields are sent, as with getCropDetails, getLeaveType and getStageDetails.
     */
    @POST("getIrrigationTypeDetails")
    Call<BaseRetroResponse<ArrayList<IrrigationType>>> getIrrigationTypeDetails();

    /**
     * Four photo parts in a fixed order; null ones are left out, so a plot with fewer photos sends
     * fewer parts.
     */
    @Multipart
    @POST("submitPlotsDetails")
    Call<BaseRetroResponse<String>> submitPlotsDetails(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image1,
            @Part MultipartBody.Part image2, @Part MultipartBody.Part image3, @Part MultipartBody.Part image4);

    @FormUrlEncoded
    @POST("getObservationDetails")
    Call<BaseRetroResponse<ArrayList<Observation>>> getObservationDetails(@FieldMap Map<String, String> params);

    /**
     * Raw wrapper again: the count in the reply has no declared type.
     */
    @FormUrlEncoded
    @POST("getFarmerVisitCount")
    Call<BaseRetroResponse> getFarmerVisitCount(@FieldMap Map<String, String> params);

    @POST("getStageDetails")
    Call<BaseRetroResponse<ArrayList<Stage>>> getStageDetails();

    @FormUrlEncoded
    @POST("getProductsForSearch")
    Call<BaseRetroResponse<ArrayList<ProductAutoComplete>>> getProductsForSearch(@FieldMap Map<String, String> params);

    /**
     * Six photo parts, with null ones skipped just as in submitPlotsDetails.
     */
    @Multipart
    @POST("submitObservationsDetails")
    Call<BaseRetroResponse<String>> submitObservationsDetails(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image1,
            @Part MultipartBody.Part image2, @Part MultipartBody.Part image3, @Part MultipartBody.Part image4,
            @Part MultipartBody.Part image5, @Part MultipartBody.Part image6);
}
