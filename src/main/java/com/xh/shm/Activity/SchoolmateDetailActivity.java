/*
 * Loads and displays another user's profile, whose id comes in as the "userId" int extra, and
 * offers a private chat with that user. onCreate binds views through initComponent, then starts
 * GetUserInfoTask only for a nonzero id. The task fetches and parses the profile off the UI thread
 * and fills the views in onPostExecute. Only then does it enable the chat button, whose listener
 * captures the loaded user.
 */
package com.xh.shm.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.R;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.javaBean.Users;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import io.rong.imkit.RongIM;

public class SchoolmateDetailActivity extends BaseActivity {
    private LinearLayout btnBack;//返回
    private TextView tvMood;//签名
    private SimpleDraweeView imvAvatar;//头像
    private ImageView imvSex;//性别
    private TextView tvName;//名字
    private TextView tvAcademe;//学院
    private TextView tvProfession;//专业
    private TextView tvId;//学号
    private TextView tvQQ;//QQ号
    private TextView btnMessage;//发信息

    /**
     * Zero means no id was supplied, since it is the default used when reading the intent;
     * GetUserInfoTask builds its request from this field.
     */
    private int userId;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolmate_detail);
        initComponent();
        Intent intent=getIntent();
        userId=intent.getIntExtra("userId",0);
        //获取目标用户信息
        if (userId!=0){
            new GetUserInfoTask().execute();
        }
    }
    public void initComponent() {
        //获得控件
        btnBack = (LinearLayout) findViewById(R.id.person_back);
        tvMood = (TextView) findViewById(R.id.person_signature);
        imvAvatar = (SimpleDraweeView) findViewById(R.id.person_pic);
        imvSex = (ImageView) findViewById(R.id.person_sex);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAcademe = (TextView) findViewById(R.id.person_academe);
        tvProfession = (TextView) findViewById(R.id.person_profession);
        tvId = (TextView) findViewById(R.id.person_id);
        tvQQ = (TextView) findViewById(R.id.person_qqnumber);
        btnMessage = (TextView) findViewById(R.id.tv_chat);

        //注册监听器
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolmateDetailActivity.this.finish();
            }
        });

    }
    //获取目标用户信息
    class GetUserInfoTask extends AsyncTask<Void,Void,ReturnData> {
        @Override
        protected ReturnData doInBackground(Void... params) {
            // Reads the outer userId field, which onCreate sets before calling execute.
            String res = NetUtil.GetStrFromUrl(String.format(Const.GET_PERSON_INFO, userId));
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            if (returnData != null && returnData.isSuccess()) {
                final Users user = Const.gson.fromJson(returnData.getData(), Users.class);
                if (user.getPortraitUrl() != null) {
                    imvAvatar.setImageURI(user.getPortraitUrl());
                } else {
                    imvAvatar.setImageURI("res:///" + R.drawable.users_default);
                }
                tvAcademe.setText(user.getAcademe());

                if (user.getSignature() != null) {
                    tvMood.setText(user.getSignature());
                }

                // Sex code 0 shows the male icon, and any other value shows the female icon.
                if (user.getSex() == 0) {
                    imvSex.setImageResource(R.mipmap.male);
                } else {
                    imvSex.setImageResource(R.mipmap.female);
                }

                tvProfession.setText(user.getProfession());

                tvName.setText(user.getNickname());

                // The QQ number is written only when present, and it is concatenated with an empty
                // string to turn it into text.
                if (user.getQqnumber() != null)
                    tvQQ.setText(user.getQqnumber() + "");
                tvId.setText(user.getUsername());

                // The chat button is enabled only after a successful load, so its listener always
                // has a loaded user whose nickname it can use.
                btnMessage.setEnabled(true);
                btnMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // The chat target is the incoming id as a string, with the nickname as the
                    // conversation title; nothing happens if RongIM has no instance.
                    if(RongIM.getInstance()!=null)
                        //发起单聊
                        RongIM.getInstance().startPrivateChat(SchoolmateDetailActivity.this,userId+"",user.getNickname()+"");

                    }
                });
            } else {
                // Both a null result, from a failed request or an empty response, and an
                // unsuccessful one end here.
                Toast.makeText(SchoolmateDetailActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
