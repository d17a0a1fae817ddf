/*
 * Lets the signed-in user set a new password. The commit button checks that the first field is not
 * empty and matches the confirmation, then hashes it with MD5 and hands it to UpdatePasswordTask.
 * The task posts the username, the current password held in Const.user and the new hash as a form.
 * On success it writes the new hash back to Const.user and to the "login" preferences before
 * closing.
 */
package com.xh.shm.Activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.xh.shm.R;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.HttpUtil;
import com.xh.shm.util.MD5Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends BaseActivity {

    private EditText edtvNewPassword;
    private EditText edtvNewPasswordTwice;
    private Button btnCommitUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_password);
        initComponent();
    }

    //初始化操作
    public void initComponent() {
        //得到组件
        edtvNewPassword = (EditText) findViewById(R.id.new_password);
        edtvNewPasswordTwice = (EditText) findViewById(R.id.new_password_twice);
        btnCommitUpdate = (Button) findViewById(R.id.btn_commit_update);

        //为“提交修改”按钮添加响应事件
        btnCommitUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = edtvNewPassword.getText().toString();
                String makeSure = edtvNewPasswordTwice.getText().toString();

                if (newPassword.equals("")) {
                    Toast.makeText(UpdatePasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(makeSure)) {
                    Toast.makeText(UpdatePasswordActivity.this, "两次密码不一致 请检查后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the MD5 hash is passed on, so the task, Const.user and the saved
                    // preference all hold the hash rather than the typed text.
                    new UpdatePasswordTask(MD5Utils.md5(newPassword)).execute();
                }
            }
        });
    }

    //开启线程去请求服务器修改密码
    class UpdatePasswordTask extends AsyncTask<Void, Void, ReturnData> {
        private String newPassword;

        public UpdatePasswordTask(String newPassword) {
            this.newPassword = newPassword;
        }

        @Override
        protected ReturnData doInBackground(Void... params) {
            Map<String, String> form = new HashMap<>();
            form.put("userName", Const.user.getUsername());
            // The current password is taken from Const.user and is not typed on this screen.
            form.put("password", Const.user.getPassword());
            form.put("newPassword", newPassword);
            String res = null;
            try {
                // A timeout leaves res null, which Gson turns into a null result that
                // onPostExecute reports as a network error.
                res = HttpUtil.postFromToServer(Const.UPDATE_PASSWORD, form);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            }
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            if (returnData == null) {
                Toast.makeText(UpdatePasswordActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // The server's message is shown for both success and failure.
            Toast.makeText(UpdatePasswordActivity.this, returnData.getMessage(), Toast.LENGTH_SHORT).show();
            if (returnData.isSuccess()) {
                // Updating both the in-memory user and the saved "login" preference keeps
                // Const.user and the stored password in step with the server; apply writes the
                // preference asynchronously.
                Const.user.setPassword(newPassword);
                SharedPreferences mySharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("password", newPassword);
                editor.apply();
                UpdatePasswordActivity.this.finish();
            }
        }
    }
}
