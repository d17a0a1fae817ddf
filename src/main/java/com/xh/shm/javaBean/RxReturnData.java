package com.xh.shm.javaBean;

/**
 * 与 ReturnData 相同的返回格式，data 由 Retrofit 直接解析为 T。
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
