/*
 * Builds a new Retrofit client on every call, using ClassGlobal.Base_Url as it stands at that
 * moment and Gson for replies.
 */
package com.selnoren.utils;

import com.selnoren.ClassGlobal;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyRetrofit {

    public static RetrofitAPI getRetrofitAPI() {
        return new Retrofit.Builder()
                .baseUrl(ClassGlobal.Base_Url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RetrofitAPI.class);
    }
}
