/*
 * Blocking form POST over NetUtil's shared OkHttpClient; it must run off the main thread.
 */
package com.xh.shm.util;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    /**
     * 以表单 POST 到服务器，返回响应内容；超时抛出 SocketTimeoutException，其他网络错误返回 null。
     */
    public static String postFromToServer(String url, Map<String, String> form) throws SocketTimeoutException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // Try-with-resources closes the response; a non-2xx status gives null, the same as a
        // network error.
        try (Response response = NetUtil.client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
