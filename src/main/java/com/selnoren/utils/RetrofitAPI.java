package com.selnoren.utils;

import com.selnoren.model.BaseRetrofitResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetrofitAPI {

    @FormUrlEncoded
    @POST("user_login")
    Call<BaseRetrofitResponse> userLogin(@FieldMap Map<String, String> params);
}
