/*
 * Receives an asynchronous result: a value, a failure message, or a thrown error.
 */
package com.xh.shm.util;

public interface CallBack<T> {
    void onSuccess(T result);
    void onFailure(String string);
    void onError(Throwable throwable);
}
