package com.xh.shm.javaBean;

import com.google.gson.JsonElement;

/**
 * 服务器的统一返回格式，data 留作 JSON，由调用者按需要的类型解析。
 */
public class ReturnData extends RxReturnData<JsonElement> {
}
