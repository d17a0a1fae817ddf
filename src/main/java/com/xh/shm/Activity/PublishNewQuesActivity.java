/*
 * Collects a new question (title, detail, category and bounty points) and posts it to the server
 * through PutNewQuestionTask. The confirm handler checks the inputs in order and starts the task
 * only when every check passes, disabling the button until the task returns. The category number
 * is the spinner position. On success the offered points are subtracted from the cached Const.user
 * before the screen closes.
 */
package com.xh.shm.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.shm.R;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.net.URLEncoder;

public class PublishNewQuesActivity extends BaseActivity {
    private Spinner spinner_type;
    private TextView tV_actionBarTitle;
    private EditText edtTxt_quesTitle;
    private EditText edtTxt_quesDetail;
    private EditText edtTxt_pointsGiven;
    private Button btn_confirm;
    private TextView tV_currentPoints;
    private ArrayAdapter<String> adapter;
    /**
     * Spinner entries; the position of the chosen entry, 0 to 3, is the type number sent to the
     * server.
     */
    private final String[] typeArray = {"学习", "失物", "招领", "爱心传递"};
    /**
     * Kept in step with the spinner selection and reset to 0 when nothing is selected.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_new_ques);
        edtTxt_quesTitle = (EditText) findViewById(R.id.editText_quesTitle);
        edtTxt_quesDetail = (EditText) findViewById(R.id.editText_quesDetail);
        edtTxt_pointsGiven = (EditText) findViewById(R.id.editText_points);
        tV_currentPoints = (TextView) findViewById(R.id.textView_current_Points);
        // Shows the balance from Const.user, which is the upper limit the bounty check below
        // enforces.
        tV_currentPoints.setText("您现在拥有 " + Const.user.getPoints() + " 积分。");
        spinner_type = (Spinner) findViewById(R.id.spinner_type);
        btn_confirm = (Button) findViewById(R.id.button_confirm_new_ques);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty title, empty detail,
                // empty points, then a bounty above the balance. For example, 15 offered with 10
                // owned is rejected, while 10 with 10 passes.
                if (edtTxt_quesTitle.getText().toString().equals("")) {
                    Toast.makeText(PublishNewQuesActivity.this, "问题标题不能为空，请重试。", Toast.LENGTH_SHORT).show();
                } else if (edtTxt_quesDetail.getText().toString().equals("")) {
                    Toast.makeText(PublishNewQuesActivity.this, "问题详情不能为空，请重试。", Toast.LENGTH_SHORT).show();
                } else if (edtTxt_pointsGiven.getText().toString().equals("")) {
                    Toast.makeText(PublishNewQuesActivity.this, "悬赏积分不能为空，请重试。", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(edtTxt_pointsGiven.getText().toString()) > Const.user.getPoints()) {
                    Toast.makeText(PublishNewQuesActivity.this, "您悬赏的积分大于您所拥有的积分，请重试。", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled so repeated taps cannot send the question twice;
                    // PutNewQuestionTask.onPostExecute enables it again.
                    btn_confirm.setEnabled(false);
                    new PutNewQuestionTask(edtTxt_quesTitle.getText().toString(), edtTxt_quesDetail.getText().toString(), Integer.parseInt(edtTxt_pointsGiven.getText().toString()), type).execute();
                }
            }
        });

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_type.setAdapter(adapter);

        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                type = position;
                Log.e("type", "" + type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                type = 0;
            }
        });
        spinner_type.setVisibility(View.VISIBLE);

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Posts the question as URL parameters and parses the reply; the fields are copied in at
     * construction, so the request uses the values validated at click time.
     */
    class PutNewQuestionTask extends AsyncTask<Void, Void, ReturnData> {
        @Override
        protected ReturnData doInBackground(Void... voids) {
            // Arguments go in the order title, content, type, user id, points, picture id to fill
            // Const.PUT_NEW_QUESTION; title and content use the one-argument URLEncoder.encode,
            // which uses the platform default charset.
            String res = NetUtil.GetStrFromUrl(String.format(Const.PUT_NEW_QUESTION, URLEncoder.encode(title), URLEncoder.encode(content), type, Const.user.getId(), givePoints, Const.user.getPicid()));
            return Const.gson.fromJson(res, ReturnData.class);
        }

        private String title;
        private String content;
        private int givePoints;
        private int type;

        public PutNewQuestionTask(String title, String content, int givePoints, int type) {
            this.title = title;
            this.content = content;
            this.givePoints = givePoints;
            this.type = type;
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            // Re-enabled on every outcome, so a failed post can be retried.
            btn_confirm.setEnabled(true);
            if (returnData == null) {
                Toast.makeText(PublishNewQuesActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
            } else if (returnData.isSuccess()) {
                Toast.makeText(PublishNewQuesActivity.this, "提问成功", Toast.LENGTH_SHORT).show();
                // The local balance drops by the bounty (for example, 50 points minus 20 offered
                // leaves 30), so other screens show the new value without asking the server.
                Const.user.setPoints(Const.user.getPoints() - givePoints);
                finish();
            } else {
                Toast.makeText(PublishNewQuesActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
