/*
 * Lists the answers to one question and opens any of them in AnswerDetaiActivity. GetAnswerTask
 * fetches the list on every onResume, so coming back from the detail screen reloads it. The
 * clicked Solve is copied field by field into intent extras, together with the question's state,
 * and the detail screen is started for result. When that screen reports an accepted answer, this
 * screen finishes too.
 */
package com.xh.shm.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xh.shm.R;
import com.xh.shm.adapter.AnswerAdapter;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.javaBean.Solve;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.util.ArrayList;

public class CheckAnswerActivity extends BaseActivity {

    private ListView solveList;
    private int problemId;
    /**
     * Replaced by each fetch; item clicks index into it, so it must match the adapter currently
     * shown.
     */
    private ArrayList<Solve> solves;
    /**
     * Question state taken from the intent and forwarded unchanged to each detail screen.
     */
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_answer);

        state = getIntent().getIntExtra("state", 0);
        solveList = (ListView) findViewById(R.id.list_answer);
        // The listener is set before any data exists; solves stays null until the first successful
        // fetch fills the list.
        solveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CheckAnswerActivity.this, AnswerDetaiActivity.class);
                intent.putExtra("time", solves.get(position).getTime());
                intent.putExtra("nickname", solves.get(position).getUsers().getNickname());
                intent.putExtra("content", solves.get(position).getContent());
                intent.putExtra("solveId", solves.get(position).getId());
                intent.putExtra("state", state);
                intent.putExtra("url", solves.get(position).getUsers().getPortraitUrl());
                intent.putExtra("userId", solves.get(position).getUsers().getId());
                // Request code 123 is the one onActivityResult checks for.
                startActivityForResult(intent, 123);
            }
        });
        problemId = getIntent().getIntExtra("problemId", 0);

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        // Running the task here rather than in onCreate refreshes the answers each time the screen
        // returns to the foreground.
        super.onResume();
        new GetAnswerTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match; a cancelled or other result leaves
        // the list open.
        if (resultCode == RESULT_OK){
            if (requestCode == 123) {
                finish();
            }
        }
    }

    class GetAnswerTask extends AsyncTask<Void, Void, ReturnData> {

        @Override
        protected ReturnData doInBackground(Void... params) {
            String res = NetUtil.GetStrFromUrl(String.format(Const.GET_ANSWER, problemId));
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            if (returnData == null) {
                Toast.makeText(CheckAnswerActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            } else if (!returnData.isSuccess()) {
                Toast.makeText(CheckAnswerActivity.this, returnData.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                solves = Const.gson.fromJson(returnData.getData(), new TypeToken<ArrayList<Solve>>() {
                }.getType());
                // The adapter receives the current user's id along with the answers.
                solveList.setAdapter(new AnswerAdapter(solves, Const.user.getId(), CheckAnswerActivity.this));
                if (solves.size() == 0) {
                    Toast.makeText(CheckAnswerActivity.this, "暂无回答", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
