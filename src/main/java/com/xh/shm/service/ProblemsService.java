/*
 * Declares a Retrofit GET to problems/getMine that sends the user id as a query parameter and
 * emits a wrapped list of Problems.
 */
package com.xh.shm.service;

import com.xh.shm.javaBean.Problems;
import com.xh.shm.javaBean.RxReturnData;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ProblemsService {
    @GET("problems/getMine")
    Observable<RxReturnData<List<Problems>>> getMyProblems(
            @Query("userId") Integer userId);
}
