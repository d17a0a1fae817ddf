package com.xh.shm.javaBean;

/**
 * 服务器的统一返回格式 {success, message, data}，data 由 Retrofit 直接解析为 T。
 */
public class RxReturnData<T> {
    private boolean success;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
