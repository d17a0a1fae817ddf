/*
 * Builds the information center screen. It shows Const.user's avatar and name, wires each entry
 * row to its screen, opens the RongIM private conversation list, and checks for an app update
 * through UpdateTask. Listeners are set once in onCreateView through setOnClickListener. onResume
 * then refreshes the unread message badge and reloads the avatar and nickname each time the
 * fragment comes back.
 */
package com.xh.shm.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.Activity.FeedbackActivity;
import com.xh.shm.Activity.MyEnrollActivity;
import com.xh.shm.Activity.PublicInfoActivity;
import com.xh.shm.R;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.javaBean.Versionupdate;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;
import com.xh.shm.util.UpdateManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class PublicInfoFragment extends Fragment{
    private LinearLayout mypublish_btn,feedback_btn,update_btn,puinfo_btn,llMyMail;
    private SimpleDraweeView sdvAvatar;
    private TextView tvTitle, tvBadge, tvName;
    private ImageButton btnAdd;
    /**
     * Types passed to RongIM's conversation list; only PRIVATE is put in, with the value false.
     */
    private Map<String, Boolean> supportedConversation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_public_info, container, false);
        tvTitle=view.findViewById(R.id.topbar_center_title);
        tvBadge=view.findViewById(R.id.tv_badge);
        btnAdd=view.findViewById(R.id.imageButton_add);
        mypublish_btn=view.findViewById(R.id.mypublish_pu);
        feedback_btn=view.findViewById(R.id.feedback_pu);
        llMyMail = view.findViewById(R.id.ll_my_mail);
        update_btn=view.findViewById(R.id.update_pu);
        puinfo_btn=view.findViewById(R.id.puinfor);
        tvName = view.findViewById(R.id.tv_name);
        sdvAvatar = view.findViewById(R.id.imv_avatar);
        supportedConversation = new HashMap<>();
        supportedConversation.put(Conversation.ConversationType.PRIVATE.getName(), false);

        // Const.user is dereferenced here without a check, so a signed-in user is required before
        // this view is built.
        sdvAvatar.setImageURI(Const.user.getPortraitUrl());
        tvTitle.setText("信息中心");
        // The name is set from getName here; onResume overwrites it with getNickname whenever
        // Const.user is set.
        tvName.setText(Const.user.getName());
        setOnClickListener();
        return view;
    }

    /**
     * Each control gets its own anonymous listener rather than a shared switch on the view id.
     */
    public void setOnClickListener() {
        mypublish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyEnrollActivity.class));
            }
        });
        feedback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is made for each tap, since an AsyncTask instance executes only
                // once.
                new UpdateTask().execute();
            }
        });
        puinfo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublicInfoActivity.class);
                startActivity(intent);
            }
        });

        // The avatar opens the same PublicInfoActivity screen as the info row.
        sdvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublicInfoActivity.class);
                startActivity(intent);
            }
        });

        llMyMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when RongIM has no instance.
                if (RongIM.getInstance() != null){
                    RongIM.getInstance().startConversationList(getActivity(), supportedConversation);
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The total comes back asynchronously: a positive count shows the badge, zero hides it,
        // and onError leaves the badge unchanged.
        RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if (integer > 0) {
                    tvBadge.setVisibility(View.VISIBLE);
                } else {
                    tvBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        if (Const.user != null) {
            sdvAvatar.setImageURI(Const.user.getPortraitUrl());
            tvName.setText(Const.user.getNickname());
        }
    }

    /**
     * Fetches VERSION_UPDATE off the main thread, then on the main thread chooses between a toast
     * and UpdateManager.
     */
    class UpdateTask extends AsyncTask<Void, Void, ReturnData>{

        @Override
        protected ReturnData doInBackground(Void... params) {
            String res = NetUtil.GetStrFromUrl(Const.VERSION_UPDATE);
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            if (returnData != null && returnData.isSuccess()){
                // A null Versionupdate, which Gson returns when the data is missing, means the app
                // is already current.
                Versionupdate versionupdate = Const.gson.fromJson(returnData.getData(), Versionupdate.class);
                if (versionupdate == null){
                    Toast.makeText(getActivity(), "已经是最新版本了~", Toast.LENGTH_SHORT).show();
                }else {
                    UpdateManager.Update(versionupdate, getActivity());
                }
            } else {
                // Any null or unsuccessful reply is shown as a network error.
                Toast.makeText(getActivity(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
