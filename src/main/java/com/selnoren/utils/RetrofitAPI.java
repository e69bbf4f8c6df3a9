package com.selnoren.utils;

import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.BaseRetrofitResponse;
import com.selnoren.model.FarmerDetails;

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

    @FormUrlEncoded
    @POST("user_login")
    Call<BaseRetrofitResponse> userLogin(@FieldMap Map<String, String> params);

    @Multipart
    @POST("add_in_out_details")
    Call<BaseRetrofitResponse> addInOutDetails(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("getFramerList")
    Call<BaseRetroResponse<List<FarmerDetails>>> getFramerList(@FieldMap Map<String, String> params);
}
