/*
 * Declares a Retrofit GET to notice/join sending user and notice ids as query parameters, emitting
 * a wrapped string.
 */
package com.xh.shm.service;

import com.xh.shm.javaBean.RxReturnData;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NoticeService {
    @GET("notice/join")
    Observable<RxReturnData<String>> joinNotice(@Query("userId") Integer userId, @Query("noticeId") Integer noticeId);
}
