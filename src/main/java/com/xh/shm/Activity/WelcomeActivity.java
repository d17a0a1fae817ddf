/*
 * Shows the welcome layout for two seconds, then opens MainActivity and finishes itself. While it
 * waits, it may log in on its own: when the "login" preferences have "autoLogin" set, it sends the
 * stored username and password through a Retrofit login call. On success it keeps the user in
 * Const.user and sets Const.LOGIN_STATE from the user's sex field. It then registers a RongIM user
 * info provider and connects with the returned token. The timer does not wait for the login, so
 * MainActivity can open before the login reply arrives.
 */
package com.xh.shm.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.xh.shm.R;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.javaBean.Users;
import com.xh.shm.service.UserService;
import com.xh.shm.util.CallBack;
import com.xh.shm.util.Const;
import com.xh.shm.util.GetTokenTask;
import com.xh.shm.util.NetUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Retrofit;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Kept as a field so onDestroy can cancel the pending jump to MainActivity.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //自动登录
        SharedPreferences preferences=getSharedPreferences("login",MODE_PRIVATE);
        // Defaults to false, so a device with no saved preferences skips the login and only waits
        // for the timer.
        boolean isAutoLogin=preferences.getBoolean("autoLogin",false);
        Log.e("isautolog",""+isAutoLogin);
        if(isAutoLogin){
            // Missing credentials become empty strings and are still sent to the login call.
            final String username=preferences.getString("username","");
            final String password=preferences.getString("password","");
            Retrofit retrofit= NetUtil.getRetrofitInstance();
            UserService userService=retrofit.create(UserService.class);
            NetUtil.doRetrofitRequest(userService.login(username, password), new CallBack<Users>() {
                @Override
                public void onSuccess(Users t) {
                    // Copies the stored password onto the returned user before it becomes
                    // Const.user.
                    t.setPassword(password);
                    Const.user=t;
                    // The role comes from the sex field: value 2 gives state 2 (admin) and any
                    // other value gives 1, while 0 elsewhere means no one is logged in.
                    if (t.getSex() == 2) {
                        Const.LOGIN_STATE = 2;//管理员
                    } else {
                        Const.LOGIN_STATE = 1;//一般用户
                    }
                    //设置融云，然后融云的连接
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String s) {
                            // Returns null at once and loads the profile on the thread pool; the
                            // task later pushes the result into RongIM's cache, so this callback
                            // never blocks on the network.
                            new ProvideUserInfoTask(s).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            return null;
                        }
                    },true);
                    RongIM.connect(t.getToken(), new RongIMClient.ConnectCallback() {
                        /**
                         * Token 错误，重新获取 Token
                         */
                        @Override
                        public void onTokenIncorrect() {
                            Log.d("LoginActivity", "--onTokenIncorrect");
                            // Runs GetTokenTask on the thread pool when the token is rejected.
                            new GetTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        /**
                         * 连接融云成功
                         * @param userid 当前用户 id
                         */
                        @Override
                        public void onSuccess(String userid) {
                            Log.d("LoginActivity", "--onSuccess" + userid);
                        }

                        /**
                         * 连接融云失败
                         * @param errorCode 错误码
                         */
                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Log.d("LoginActivity", "--onError" + errorCode);

                        }
                    });
                }

                @Override
                public void onError(Throwable t) {
                    // A login error only shows a toast; the timer below still moves on to
                    // MainActivity as a guest.
                    showToast(t.getMessage());
                }

                @Override
                public void onFailure(String message) {
                    showToast(message);
                }
            });
        }
        timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                Intent intent=new Intent(WelcomeActivity.this,MainActivity.class);
                startActivity(intent);
                WelcomeActivity.this.finish();
            }
        };
        // Fires after 2000 ms, independent of the asynchronous login above.
        timer.schedule(timerTask,2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops the scheduled task if the activity is destroyed within the two seconds,
        // so MainActivity is not started from a finished activity.
        timer.cancel();
    }
    /**
     * 获取用户信息
     */
    class ProvideUserInfoTask extends AsyncTask<Void, Void, ReturnData> {
        private String userId;

        public ProvideUserInfoTask(String userId) {
            this.userId = userId;
        }

        @Override
        protected ReturnData doInBackground(Void... params) {
            // The id must be a decimal integer; any other string throws NumberFormatException in
            // the background.
            int id = Integer.parseInt(userId);
            String res = NetUtil.GetStrFromUrl(String.format(Const.GET_PERSON_INFO, id));
            // Gson returns null for a null response, and onPostExecute checks for that.
            return Const.gson.fromJson(res, ReturnData.class);


        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            if (returnData != null && returnData.isSuccess()) {
                // The payload is itself a JSON string, so it is parsed a second time into Users.
                Users members = Const.gson.fromJson(returnData.getData(), Users.class);
                UserInfo userInfo = null;
                // With no portrait URL, the UserInfo is built with a null image Uri rather than
                // parsing null.
                if (members.getPortraitUrl() == null) {
                    userInfo = new UserInfo("" + members.getId(), members.getNickname(), null);
                } else {
                    userInfo = new UserInfo("" + members.getId(), members.getNickname(), Uri.parse(members.getPortraitUrl()));
                }
                // Updates the cached profile so views that got null from the provider can show the
                // user.
                RongIM.getInstance().refreshUserInfoCache(userInfo);
            }
        }
    }
}
