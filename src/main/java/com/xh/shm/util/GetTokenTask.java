/*
 * Refreshes the RongIM chat token. The background step fetches a new token from the server for
 * Const.user. The main-thread step then stores it in Const.token and on the user, and reconnects.
 * Const.user must be set before execute.
 */
package com.xh.shm.util;

import android.os.AsyncTask;
import android.util.Log;

import com.xh.shm.javaBean.ReturnData;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 融云 token 无效时向服务器获取新的 token，并重新连接。
 */
public class GetTokenTask extends AsyncTask<Void, Void, ReturnData> {

    @Override
    protected ReturnData doInBackground(Void... params) {
        String res = NetUtil.GetStrFromUrl(String.format(Const.REFRESH_TOKEN, Const.user.getId()));
        // GetStrFromUrl gives null on a network error, and Gson returns null for null input, so
        // onPostExecute receives null and takes the early return.
        return Const.gson.fromJson(res, ReturnData.class);
    }

    @Override
    protected void onPostExecute(ReturnData returnData) {
        if (returnData == null || !returnData.isSuccess()) {
            Log.e("GetTokenTask", "获取 token 失败");
            return;
        }
        Const.token = returnData.getData().getAsString();
        Const.user.setToken(Const.token);
        // The callbacks only log, so a failed connect still leaves the new token stored.
        RongIM.connect(Const.token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.d("GetTokenTask", "--onTokenIncorrect");
            }

            @Override
            public void onSuccess(String userid) {
                Log.d("GetTokenTask", "--onSuccess" + userid);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("GetTokenTask", "--onError" + errorCode);
            }
        });
    }
}
