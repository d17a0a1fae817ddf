/*
 * Logs a user in by username and MD5-hashed password through a Retrofit UserService call. Before
 * sending the request it saves the auto-login choice to the "login" SharedPreferences. On success
 * it stores the returned user globally in Const and sets the login state from the user's sex
 * field. It then connects to RongIM with the user's token and opens MainActivity in a fresh task.
 * Errors and server failures are shown as toasts.
 */
package com.xh.shm.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xh.shm.R;
import com.xh.shm.javaBean.Users;
import com.xh.shm.service.UserService;
import com.xh.shm.util.CallBack;
import com.xh.shm.util.Const;
import com.xh.shm.util.GetTokenTask;
import com.xh.shm.util.MD5Utils;
import com.xh.shm.util.NetUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import retrofit2.Retrofit;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {
    private EditText edtTvUserName, edtTvPassword;
    private TextView login;
    /**
     * When checked, the username and the hashed password are saved for automatic login.
     */
    private CheckBox cbAutoLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initComponent();
    }

    /**
     * 初始化控件
     */
    public void initComponent() {
        login = (TextView) findViewById(R.id.login);
        edtTvUserName = (EditText) findViewById(R.id.login_username);
        edtTvPassword = (EditText) findViewById(R.id.login_password);
        cbAutoLogin = (CheckBox) findViewById(R.id.remenber_password);

        /**
         * 登陆按钮监听
         */
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are written on every tap, before the server answers, so a failed
                // login still updates them.
                setAutoLogin();

                String username = edtTvUserName.getText().toString();
                // Only the MD5 hash is sent; it is final so the callback can store it on the user
                // object.
                final String password = MD5Utils.md5(edtTvPassword.getText().toString());

                Log.e("on", "onclick");
                Retrofit retrofit = NetUtil.getRetrofitInstance();

                UserService service = retrofit.create(UserService.class);

                NetUtil.doRetrofitRequest(service.login(username, password), new CallBack<Users>() {
                    @Override
                    public void onSuccess(Users user) {
                        //存储密码
                        user.setPassword(password);
                        Log.e("rxresult", user.toString());
                        // Const.user is the shared logged-in user that other screens read, for
                        // example for its id and phone number.
                        Const.user = user;
                        // A sex value of 2 selects login state 2; every other value, 0 included,
                        // gives state 1.
                        if (user.getSex() == 2) {
                            Const.LOGIN_STATE = 2;
                        } else {
                            Const.LOGIN_STATE = 1;
                        }

                        // connect runs asynchronously, so the code below continues without waiting
                        // for the chat connection.
                        RongIM.connect(user.getToken(), new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                // executeOnExecutor with the thread pool runs the token fetch in
                                // parallel instead of queuing it behind other AsyncTasks on the
                                // default serial executor.
                                new GetTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                Log.d("LoginActivity", "--onTokenIncorrect");
                            }

                            @Override
                            public void onSuccess(String userid) {
                                Log.d("LoginActivity", "--onSuccess" + userid);
                                NetUtil.newInstance();
                                // By the time this callback runs, the block below may already have
                                // finished the activity; this check then stops a second
                                // MainActivity launch.
                                if (!isFinishing()) {
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    finish();
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                                Log.d("LoginActivity", "--onError" + errorCode);
                            }
                        });

                        if (!isFinishing()) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // NEW_TASK combined with CLEAR_TASK empties the back stack, so Back
                            // from MainActivity does not return to the login screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The throwable covers transport or parsing errors; onFailure below
                        // carries a message supplied by the server.
                        LoginActivity.this.showToast(throwable.getMessage());
                    }

                    @Override
                    public void onFailure(String message) {
                        LoginActivity.this.showToast(message);
                    }
                });
            }

        });
    }

    /**
     * 保存自动登录设置及登录信息
     */
    public void setAutoLogin() {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "login", MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Unchecking writes only autoLogin as false and leaves any username and password saved
        // earlier in place.
        if (cbAutoLogin.isChecked()) {
            editor.putBoolean("autoLogin", true);
            editor.putString("username", edtTvUserName.getText().toString());
            editor.putString("password", MD5Utils.md5(edtTvPassword.getText().toString()));
        } else {
            editor.putBoolean("autoLogin", false);
        }
        // apply writes asynchronously, so the tap handler is not blocked on disk.
        editor.apply();
    }

}
