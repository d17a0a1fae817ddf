/*
 * Declares two Retrofit GET calls returning Observables of a wrapped Users: login sends user name
 * and password as query parameters, and getUser sends the user id as a String.
 */
package com.xh.shm.service;

import com.xh.shm.javaBean.RxReturnData;
import com.xh.shm.javaBean.Users;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserService {

    @GET("users/login")
    Observable<RxReturnData<Users>> login(
            @Query("userName") String userName,
            @Query("password") String password);

    @GET("users/getUser")
    Observable<RxReturnData<Users>> getUser(
            @Query("userId") String userId);
}
