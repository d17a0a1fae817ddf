/*
 * Sets up Fresco and the Rong IM client when the process starts, then registers the provider Rong
 * asks for user names and portraits.
 */
package com.xh.shm.util;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.rong.imkit.RongIM;

public class BaseApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        //用于加载SimpleDraweeView
        Fresco.initialize(this);
        RongIM.init(this);
        RongIM.setUserInfoProvider(new RongUserInfoProvider(),true);
    }
}
