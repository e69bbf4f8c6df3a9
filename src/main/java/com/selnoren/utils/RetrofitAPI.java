package com.selnoren.utils;

import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.BaseRetrofitResponse;
import com.selnoren.model.Scheme;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetrofitAPI {

    @FormUrlEncoded
    @POST("user_login")
    Call<BaseRetrofitResponse> userLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getSchemes")
    Call<BaseRetroResponse<ArrayList<Scheme>>> getSchemes(@FieldMap Map<String, String> params);
}
