/*
 * Shows one notice passed in by the caller and lets the current user sign up for it or chat with
 * its publisher. The Notice object arrives whole as a Serializable extra and fills the views
 * directly. Joining goes through JoinActionTask, which sends the user and notice ids to the server
 * and closes the screen on success. Chat opens a RongIM private conversation keyed by the
 * publisher's user id.
 */
package com.xh.shm.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.R;
import com.xh.shm.javaBean.Notice;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.DateUtil;
import com.xh.shm.util.NetUtil;

import io.rong.imkit.RongIM;

public class EnrollActivity extends BaseActivity {

    private TextView tvName, tvTitle, tvContent, tvTime, tvJoin;// 发布者，标题，内容，发布时间，报名按钮
    private TextView tvNumberLeft;
    private LinearLayout llNumberLeft;
    private SimpleDraweeView imvAvatar;
    private Notice notice;

    private LinearLayout llChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_notice);

        tvJoin = (TextView) findViewById(R.id.tv_join);
        imvAvatar = (SimpleDraweeView) findViewById(R.id.imv_avatar);
        tvName = (TextView) findViewById(R.id.pu_id);//发布者名称
        tvTitle = (TextView) findViewById(R.id.putitle);//标题
        tvNumberLeft = (TextView) findViewById(R.id.pnum);//剩余名额
        tvContent = (TextView) findViewById(R.id.puques_content);
        llChat = (LinearLayout) findViewById(R.id.ll_chat);
        llNumberLeft = (LinearLayout) findViewById(R.id.number_left);
        tvTime = (TextView) findViewById(R.id.putime);

        // Both getExtras() and the "notice" extra must be present; the cast assumes the caller
        // stored a Notice under that key.
        notice = (Notice) (getIntent().getExtras().getSerializable("notice"));
        tvTitle.setText(notice.getTitle());
        tvName.setText(notice.getUsers().getName());
        imvAvatar.setImageURI(notice.getUsers().getPortraitUrl());
        tvTime.setText(DateUtil.formatDate(notice.getTime()));
        tvContent.setText(notice.getContent());

        // Number is the count of places left; zero or below hides both the count and the join
        // button, so a full activity cannot be joined from here.
        if (notice.getNumber() <= 0) {
            llNumberLeft.setVisibility(View.GONE);
            tvJoin.setVisibility(View.GONE);
        } else {
            llNumberLeft.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the int into text, so setText does not take
            // it as a resource id.
            tvNumberLeft.setText("" + notice.getNumber());
        }

        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joining requires a phone number on the logged-in user; without one only a hint
                // is shown and no request is sent.
                if (TextUtils.isEmpty(Const.user.getPhoneNumber())){
                    showToast("请先去个人中心填写手机号");
                }else {
                    new JoinActionTask().execute();
                    // The button stays disabled after the request whatever the result, so one
                    // visit sends at most one join request.
                    tvJoin.setEnabled(false);
                }
            }
        });

        llChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null) {
                    // The chat target id is the publisher's numeric id turned into a string, and
                    // their name is the conversation title.
                    RongIM.getInstance().startPrivateChat(EnrollActivity.this, notice.getUsers().getId() + "", notice.getUsers().getName());
                }
            }
        });

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class JoinActionTask extends AsyncTask<Void, Void, ReturnData> {
        @Override
        protected ReturnData doInBackground(Void... params) {
            // The format string takes the current user's id first and the notice id second.
            String res = NetUtil.GetStrFromUrl(String.format(Const.JOIN_ACTION, Const.user.getId(), notice.getId()));
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
              if (returnData == null) {
                  showToast("网络错误，请重试");
              } else if (returnData.isSuccess()){
                  Toast.makeText(EnrollActivity.this, returnData.getMessage(), Toast.LENGTH_SHORT).show();
                  finish();
              }else {
                  // Any unsuccessful response gets this one fixed message, which covers both the
                  // already-enrolled and the full cases, instead of the server's message.
                  showToast("报名失败，可能您已报名过该活动或名额已满");
              }
        }
    }
}
