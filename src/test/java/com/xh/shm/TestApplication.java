package com.xh.shm;

import com.xh.shm.util.BaseApplication;
import com.xh.shm.util.Const;

import java.io.File;

import shm.server.ShmServer;

/**
 * The app's BaseApplication for tests: starts the server stand-in once and points Const.HOST at it,
 * gives every test fresh server state and a logged-out app, and sets the native library folder that
 * Fresco's SoLoader reads and Robolectric leaves unset.
 */
public class TestApplication extends BaseApplication {
    public static ShmServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            server = ShmServer.start(0);
            System.setProperty("shm.host", server.url());
        }
        server.reset();
        Const.user = null;
        Const.LOGIN_STATE = 0;
        getApplicationInfo().nativeLibraryDir = new File(getFilesDir(), "lib").getPath();
        super.onCreate();
    }
}
