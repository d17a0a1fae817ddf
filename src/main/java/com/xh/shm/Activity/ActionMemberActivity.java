/*
 * Shows the people enrolled in one notice's activity. onCreate reads the notice id from the
 * launching intent and starts GetActionMemberTask at once. The task fetches the enrollments on a
 * background thread, parses them, and binds them to the ListView through MemberAdapter on the UI
 * thread. The back button only finishes the screen.
 */
package com.xh.shm.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xh.shm.R;
import com.xh.shm.adapter.MemberAdapter;
import com.xh.shm.javaBean.Enroll;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.util.ArrayList;

public class ActionMemberActivity extends BaseActivity implements View.OnClickListener {

    private ListView listMember;
    private int noticeId;
    private LinearLayout btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_member);

        listMember = (ListView) findViewById(R.id.list_member);
        // Falls back to 0 when the caller passes no "noticeId" extra, so the request is then made
        // for id 0.
        noticeId = getIntent().getIntExtra("noticeId", 0);
        new GetActionMemberTask().execute();

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Inner, non-static class so it can read noticeId and the list view of the enclosing activity.
     */
    class GetActionMemberTask extends AsyncTask<Void, Void, ReturnData> {

        @Override
        protected ReturnData doInBackground(Void... params) {
            // The notice id is substituted into the Const.GET_ACTION_MEMBER format string to build
            // the request URL.
            String res =NetUtil.GetStrFromUrl(String.format(Const.GET_ACTION_MEMBER, noticeId));
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {

            // A null result counts as a network error; a response whose success flag is false
            // shows nothing and leaves the list empty.
            if (returnData == null) {
                Toast.makeText(ActionMemberActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            } else if (returnData.isSuccess()) {
                // The data payload is parsed a second time into a typed list; the anonymous
                // TypeToken subclass keeps the generic Enroll element type that a plain class
                // literal would lose.
                ArrayList<Enroll> enrolls = Const.gson.fromJson(returnData.getData(), new TypeToken<ArrayList<Enroll>>() {
                }.getType());

                listMember.setAdapter(new MemberAdapter(ActionMemberActivity.this, enrolls));
                if (enrolls.isEmpty()){
                    Toast.makeText(ActionMemberActivity.this, "暂无报名者", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
