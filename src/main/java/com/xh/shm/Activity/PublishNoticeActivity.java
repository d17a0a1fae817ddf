/*
 * Lets the user publish a notice with a title and content, optionally joinable with a participant
 * limit. A switch sets type to Const.NOTICE_CAN_JOIN or Const.NOTICE_CANNOT_JOIN and shows or
 * hides the number field. The submit handler validates the fields and starts PutNoticeTask. The
 * task records type when created, disables submit while running, closes the screen on success and
 * re-enables submit on any failure.
 */
package com.xh.shm.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.xh.shm.R;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PublishNoticeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    EditText title;
    EditText content;
    EditText number;
    SwitchCompat notice;
    RadioButton announce;
    Button submit;
    LinearLayout back;
    LinearLayout numberLayout;
    /**
     * Starts as not joinable; only the switch listener set in onCreate changes it.
     */
    private int type = Const.NOTICE_CANNOT_JOIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_publish);
        title = (EditText) findViewById(R.id.title_edt);
        content = (EditText) findViewById(R.id.content_edt);
        number = (EditText) findViewById(R.id.number_edt);
        notice = (SwitchCompat) findViewById(R.id.btn_notice);
        numberLayout = (LinearLayout) findViewById(R.id.number_layout);
        submit = (Button) findViewById(R.id.btn_submit);
        back = (LinearLayout) findViewById(R.id.btn_back);
        submit.setOnClickListener(this);
        notice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked makes the notice joinable and reveals the participant-count field;
                // unchecked hides the field again, and its text is then ignored on submit.
                if (isChecked) {
                    type = Const.NOTICE_CAN_JOIN;
                    numberLayout.setVisibility(View.VISIBLE);
                } else {
                    type = Const.NOTICE_CANNOT_JOIN;
                    numberLayout.setVisibility(View.GONE);
                }
            }
        });
        back.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Handles both the back button and submit, each registered with this activity as listener
        // in onCreate.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_submit:
                // Title and content are required in both modes.
                if (title.getText().toString().isEmpty() || content.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请填写完整", Toast.LENGTH_SHORT).show();
                } else {
                    // A non-joinable notice always sends 0 as the count. A joinable one needs a
                    // count that is non-empty and not the text "0": "5" sends 5, while "" or "0"
                    // shows the prompt for a number.
                    if (type == Const.NOTICE_CANNOT_JOIN) {
                        new PutNoticeTask(title.getText().toString(), content.getText().toString(), 0).execute();
                    } else if (!number.getText().toString().isEmpty()&&!"0".equals(number.getText().toString())) {
                        new PutNoticeTask(title.getText().toString(), content.getText().toString(), Integer.parseInt(number.getText().toString())).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入人数", Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        compoundButton.getId();
    }

    class PutNoticeTask extends AsyncTask<Void, Void, ReturnData> {

        @Override
        protected void onPreExecute() {
            // Blocks a second submit while the request is in flight.
            submit.setEnabled(false);
        }

        @Override
        protected ReturnData doInBackground(Void... voids) {
            String res = null;
            try {
                // Title and content are UTF-8 URL-encoded, and the arguments go in the order user
                // id, title, content, type, count to fill Const.PUT_NEW_NOTICE; if encoding
                // throws, res stays null and the null reply is reported as a network error.
                res = NetUtil.GetStrFromUrl(String.format(Const.PUT_NEW_NOTICE,
                        Const.user.getId(), URLEncoder.encode(title, "utf-8"), URLEncoder.encode(content, "utf-8"), type, num));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return Const.gson.fromJson(res, ReturnData.class);
        }

        private String title;
        private String content;
        private int num;
        /**
         * Initialized from the activity's type when the task is constructed, so flipping the
         * switch after submit does not change the pending request.
         */
        private int type = PublishNoticeActivity.this.type;

        public PutNoticeTask(String title, String content, int num) {
            this.title = title;
            this.content = content;
            this.num = num;
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            // Submit is re-enabled only on failure; on success the screen closes instead.
            if (returnData == null) {
                Toast.makeText(PublishNoticeActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                submit.setEnabled(true);
            } else if (returnData.isSuccess()) {
                Toast.makeText(PublishNoticeActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(PublishNoticeActivity.this, returnData.getMessage(), Toast.LENGTH_SHORT).show();
                submit.setEnabled(true);
            }
        }
    }
}
