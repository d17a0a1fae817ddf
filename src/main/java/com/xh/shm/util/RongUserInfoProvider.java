/*
 * Gives Rong IM user names and portraits by fetching the user from the server through Retrofit.
 * getUserInfo always returns null at once. When the request succeeds, the result is pushed into
 * Rong's cache with refreshUserInfoCache, so the display updates later. Failures and errors are
 * dropped.
 */
package com.xh.shm.util;

import android.net.Uri;

import com.xh.shm.javaBean.Users;
import com.xh.shm.service.UserService;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import retrofit2.Retrofit;

public class RongUserInfoProvider implements RongIM.UserInfoProvider {
    @Override
    public UserInfo getUserInfo(String s) {
        Retrofit retrofit = NetUtil.getRetrofitInstance();
        final UserService netService = retrofit.create(UserService.class);
        NetUtil.doRetrofitRequest(netService.getUser(s), new CallBack<Users>() {
            @Override
            public void onSuccess(Users data) {
                UserInfo userInfo;
                // A null portrait URL becomes a null Uri instead of being parsed.
                if(data.getPortraitUrl()==null){
                    // Rong identifies the user by the numeric id turned into a string.
                    userInfo = new UserInfo(data.getId()+"",data.getNickname(),null);
                } else {
                    userInfo = new UserInfo(data.getId()+"",data.getNickname(), Uri.parse(data.getPortraitUrl()));
                }
                RongIM.getInstance().refreshUserInfoCache(userInfo);
            }

            @Override
            public void onFailure(String errMessage) {

            }

            @Override
            public void onError(Throwable t) {

            }
        });
        return null;
    }
}
