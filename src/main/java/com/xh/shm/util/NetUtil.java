/*
 * Network entry points over one shared OkHttpClient. They cover a lazily built Retrofit with Gson
 * conversion and RxJava2 calls, and a helper that runs such calls on an io thread and reports on
 * the main thread. There is also a blocking GET. HttpUtil reuses the same client for form posts.
 */
package com.xh.shm.util;

import com.xh.shm.javaBean.RxReturnData;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求：Retrofit 接口与简单的 GET。
 */
public class NetUtil {
    /**
     * Package-private so that HttpUtil shares it; one client means one connection pool and one
     * configuration.
     */
    static final OkHttpClient client = new OkHttpClient();
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            newInstance();
        }
        return retrofit;
    }

    /**
     * Replaces the cached instance on every call, so callers keep whatever Retrofit they already
     * took; Const.HOST and Const.gson are read at this moment.
     */
    public static void newInstance() {
        retrofit = new Retrofit.Builder()
                .baseUrl(Const.HOST)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Const.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 在 io 线程请求，结果回到主线程：成功时 onSuccess(data)，服务器拒绝时 onFailure(message)，出错时 onError。
     */
    public static <T> void doRetrofitRequest(Observable<RxReturnData<T>> observable, final CallBack<T> callBack) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxReturnData<T>>() {
                    @Override
                    public void accept(RxReturnData<T> returnData) {
                        // There are three outcomes. Success hands over data, a refusal hands over
                        // the server's message, and any exception in the request or in parsing
                        // reaches onError.
                        if (returnData.isSuccess()) {
                            callBack.onSuccess(returnData.getData());
                        } else {
                            callBack.onFailure(returnData.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callBack.onError(throwable);
                    }
                });
    }

    /**
     * GET 请求，返回响应内容；网络错误时返回 null。
     */
    public static String GetStrFromUrl(String url) {
        // Blocks the calling thread, so it must run off the main thread, as GetTokenTask does in
        // doInBackground.
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
