/*
 * Shows one answer to a question and lets the asker accept it. Every displayed value (nickname,
 * content, timestamp, avatar URL) and the ids arrive as intent extras from the answer list, so
 * nothing is fetched to draw the page. Only accepting calls the server, through AcceptAnswerTask.
 * A successful accept returns RESULT_OK to the caller and closes the screen.
 */
package com.xh.shm.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.R;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnswerDetaiActivity extends BaseActivity {

    private TextView tvNickname, tvContent, tvTime;
    private Button btnAccept;
    private SimpleDraweeView sdfHead;
    private LinearLayout llBack;

    /**
     * state 1 means the question is already solved; solveId names this answer in the accept
     * request; userId is the answerer, used to open their profile.
     */
    private int state, solveId, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detai);

        btnAccept = (Button) findViewById(R.id.btn_accept);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTime = (TextView) findViewById(R.id.time);
        sdfHead = (SimpleDraweeView) findViewById(R.id.head);
        llBack = (LinearLayout) findViewById(R.id.ll_back);

        Intent intent = getIntent();
        solveId = intent.getIntExtra("solveId", 0);
        state = intent.getIntExtra("state", 0);
        userId = intent.getIntExtra("userId", 0);
        // With state 1 the accept button is disabled and relabelled before any listener is
        // attached, so an already solved question cannot be accepted again.
        if (state == 1) {
            btnAccept.setEnabled(false);
            btnAccept.setText("问题已解决");
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The extra is a millisecond epoch value; a missing extra defaults to 0 and so shows the
        // start of the epoch.
        tvTime.setText(sdf.format(new Date(intent.getLongExtra("time", 0))));
        tvNickname.setText(intent.getStringExtra("nickname"));
        tvContent.setText(intent.getStringExtra("content"));
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before the request keeps repeated taps from sending several accept
                // requests while one is still running.
                btnAccept.setEnabled(false);
                new AcceptAnswerTask().execute();
            }
        });

        String url = intent.getStringExtra("url");
        // Without a URL the avatar view keeps its default image.
        if (url != null) {
            sdfHead.setImageURI(url);
        }
        // Tapping the avatar opens the answerer's profile page, keyed by userId.
        sdfHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AnswerDetaiActivity.this, SchoolmateDetailActivity.class);
                i.putExtra("userId", userId);
                startActivity(i);
            }
        });
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class AcceptAnswerTask extends AsyncTask<Void, Void, ReturnData> {

        @Override
        protected ReturnData doInBackground(Void... params) {
            String res = NetUtil.GetStrFromUrl(String.format(Const.ACCEPT_ANSWER, solveId));
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            // Only a null result re-enables the button; a refusal from the server shows the
            // server's message and leaves the button disabled.
            if (returnData == null) {
                Toast.makeText(AnswerDetaiActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                btnAccept.setEnabled(true);
            } else if (!returnData.isSuccess()) {
                Toast.makeText(AnswerDetaiActivity.this, returnData.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AnswerDetaiActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                // The caller started this screen for result, so RESULT_OK tells it that an answer
                // was accepted and it closes as well.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
