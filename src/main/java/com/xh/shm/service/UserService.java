/*
 * Declares Retrofit calls for user login and lookup, each returning an RxJava Observable of an
 * RxReturnData that wraps Users.
 */
package com.xh.shm.service;

import com.xh.shm.javaBean.RxReturnData;
import com.xh.shm.javaBean.Users;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserService {

    /**
     * Sends userName and password as form fields.
     */
    @FormUrlEncoded
    @POST("users/login")
    Observable<RxReturnData<Users>> login(
            @Field("userName") String userName,
            @Field("password") String password);

    /**
     * Passes userId as a query parameter.
     */
    @GET("users/getUser")
    Observable<RxReturnData<Users>> getUser(
            @Query("userId") String userId);
}
