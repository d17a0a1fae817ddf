/*
 * Builds the personal center screen for the signed-in user. It shows Const.user's avatar and
 * nickname, sends taps on each entry row to its activity, opens the RongIM conversation list for
 * mail, and runs UpdateTask to check for a new version. onResume touches the views that
 * onCreateView looks up, so onCreateView must run first. Each resume refreshes the unread badge
 * from RongIM and reloads the avatar and nickname from Const.user.
 */
package com.xh.shm.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.Activity.FeedbackActivity;
import com.xh.shm.Activity.MyAnswerActivity;
import com.xh.shm.Activity.MyEnrollActivity;
import com.xh.shm.Activity.MyQuestionActivity;
import com.xh.shm.Activity.PersonalInfoActivity;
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

public class InformationFragment extends Fragment implements View.OnClickListener {

    private View view;
    private LinearLayout llMyJoined, llMyAnswer, llMyQuestion, llMyInfo, llMyMail, llFeedback, llUpdate;
    private SimpleDraweeView imvAvatar;
    private TextView tvBadge;
    private TextView tvName;

    /**
     * Conversation types handed to RongIM's conversation list; only PRIVATE is registered, with
     * the value false.
     */
    private Map<String, Boolean> supportedConversation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        llMyJoined = view.findViewById(R.id.ll_my_joined);
        llMyAnswer = view.findViewById(R.id.ll_my_answer);
        llMyQuestion = view.findViewById(R.id.ll_my_question);
        llMyInfo = view.findViewById(R.id.ll_my_info);
        llMyMail = view.findViewById(R.id.ll_my_mail);
        llFeedback = view.findViewById(R.id.ll_feedback);
        llUpdate = view.findViewById(R.id.ll_update);
        imvAvatar = view.findViewById(R.id.imv_avatar);
        tvBadge = view.findViewById(R.id.tv_badge);
        tvName = view.findViewById(R.id.tv_name);
        // Unlike onResume, this line dereferences Const.user without a null check, so a user must
        // be signed in before the view is created.
        imvAvatar.setImageURI(Const.user.getPortraitUrl());
        tvName.setText(Const.user.getNickname());
        setOnClickListener();
        supportedConversation = new HashMap<>();
        supportedConversation.put(Conversation.ConversationType.PRIVATE.getName(), false);
        return view;
    }

    /**
     * Points every entry row and the avatar at the single onClick below, which dispatches on the
     * view id.
     */
    public void setOnClickListener() {
        llMyJoined.setOnClickListener(this);
        llMyAnswer.setOnClickListener(this);
        llMyQuestion.setOnClickListener(this);
        llMyMail.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        llMyInfo.setOnClickListener(this);

        imvAvatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the info row fall through to the same personal info screen.
            case R.id.imv_avatar:
            case R.id.ll_my_info:
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                break;
            case R.id.ll_my_joined:
                startActivity(new Intent(getActivity(), MyEnrollActivity.class));
                break;
            case R.id.ll_my_answer:
                startActivity(new Intent(getActivity(), MyAnswerActivity.class));
                break;
            case R.id.ll_my_question:
                startActivity(new Intent(getActivity(), MyQuestionActivity.class));
                break;
            case R.id.ll_my_mail:
                // The mail row does nothing when RongIM has no instance.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startConversationList(getActivity(), supportedConversation);
                }
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.ll_update:
                // A new task is created for each tap, because an AsyncTask instance can execute
                // only once.
                new UpdateTask().execute();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count arrives asynchronously: a count above zero shows the badge, zero hides it, and
        // onError leaves the badge as it was.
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
        // Reloads the avatar and name so that any change to Const.user since the view was built is
        // shown.
        if (Const.user != null) {
            imvAvatar.setImageURI(Const.user.getPortraitUrl());
            tvName.setText(Const.user.getNickname());
        }
    }


    class UpdateTask extends AsyncTask<Void, Void, ReturnData> {

        @Override
        protected ReturnData doInBackground(Void... params) {
            // Runs off the main thread; Gson returns null when the response string is null.
            String res = NetUtil.GetStrFromUrl(Const.VERSION_UPDATE);
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            if (returnData != null && returnData.isSuccess()) {
                // The data payload is parsed a second time, now as a Versionupdate. A null result
                // means the app is already current; otherwise UpdateManager takes over with the
                // hosting activity.
                Versionupdate versionupdate = Const.gson.fromJson(returnData.getData(), Versionupdate.class);
                if (versionupdate == null) {
                    Toast.makeText(getActivity(), "已经是最新版本了~", Toast.LENGTH_SHORT).show();
                } else {
                    UpdateManager.Update(versionupdate, getActivity());
                }
            } else {
                // A null or unsuccessful reply shows the network error toast.
                Toast.makeText(getActivity(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
