/*
 * Collects feedback text and submits it, along with the current username, through an HTTP GET. The
 * back and submit buttons share one click handler that dispatches on view id. Empty input is
 * rejected before any request is made. The task URL-encodes the text and sends it, then closes the
 * screen on success. On failure or a null response it keeps the screen open and shows a message.
 */
package com.xh.shm.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xh.shm.R;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private Button btnFeedback;
    private LinearLayout btnBack;
    private EditText edtvFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    public void init() {
        btnFeedback = (Button) findViewById(R.id.btn_feedback);
        btnBack = (LinearLayout) findViewById(R.id.btn_back);
        edtvFeedback = (EditText) findViewById(R.id.edtv_feedback);

        btnBack.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_feedback:
                String feedback = edtvFeedback.getText().toString();
                // Only the exact empty string is rejected; whitespace-only text is still
                // submitted.
                if (feedback.equals("")){
                    Toast.makeText(this, "请输入您的反馈", Toast.LENGTH_SHORT).show();
                    break;
                }
                new FeedbackTask(feedback).execute();
                break;
        }
    }

    class FeedbackTask extends AsyncTask<Void, Void, ReturnData> {

        private String advice;

        public FeedbackTask(String advice) {
            this.advice = advice;
        }

        @Override
        protected ReturnData doInBackground(Void... params) {
            // 反馈内容作为查询参数，需要编码
            String encodedAdvice;
            try {
                // The feedback text goes into the query string, so encoding keeps characters like
                // '&' or spaces from breaking the URL. For example, "a b&c" becomes "a+b%26c".
                encodedAdvice = URLEncoder.encode(advice, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this fallback to the raw
                // text is not reached in practice.
                encodedAdvice = advice;
            }
            // Const.user must already be set, since its username is the first format argument.
            String res = NetUtil.GetStrFromUrl(String.format(Const.COMMIT_FEEDBACK, Const.user.getUsername(), encodedAdvice));
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            // A null result means the request or parsing produced nothing. That case is reported
            // separately from a server-side failure.
            if (returnData == null) {
                Toast.makeText(FeedbackActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
            } else {
                if (returnData.isSuccess()) {
                    Toast.makeText(FeedbackActivity.this, "意见已成功提交", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
