/*
 * Shows all notices in a pull-to-refresh RecyclerView and offers a publish button. GetNoticeTask
 * fetches the notices off the main thread and runs on every resume and on each swipe. On success
 * it hands the parsed list to NoticeAdapter and redraws. The adapter starts with an empty list, so
 * the view is ready before the first fetch completes.
 */
package com.xh.shm.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xh.shm.Activity.PublishNoticeActivity;
import com.xh.shm.R;
import com.xh.shm.adapter.NoticeAdapter;
import com.xh.shm.javaBean.Notice;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends Fragment{
    private RecyclerView listNotice;
    private NoticeAdapter noticeAdapter;
    private List<Notice> noticeList;
    TextView topic;
    ImageButton publishNotice;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_notice, container, false);
        topic=view.findViewById(R.id.topbar_center_title);
        topic.setText("通知公告");
        listNotice=view.findViewById(R.id.list_notice);
        publishNotice=view.findViewById(R.id.imageButton_add);
        // The three colors cycle in the refresh spinner.
        swipeRefreshLayout = view.findViewById(R.id.srlayout_ques);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.text_orange_ff5722),
                getResources().getColor(R.color.type_yellow), getResources().getColor(R.color.myred));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                new GetNoticeTask().execute();
            }
        });
        listNotice.setLayoutManager(new LinearLayoutManager(getActivity()));
        noticeList=new ArrayList<>();
        noticeAdapter=new NoticeAdapter(getActivity(), noticeList);
        listNotice.setAdapter(noticeAdapter);

        publishNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), PublishNoticeActivity.class);
                startActivity(intent);
            }
        });

        // Only login state 2 may publish notices
        if (Const.LOGIN_STATE != 2){
            // INVISIBLE keeps the button's space in the top bar, unlike GONE.
            publishNotice.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment comes back to the foreground, including after
        // PublishNoticeActivity closes, so the list reflects the server again.
        new GetNoticeTask().execute();
    }


    class GetNoticeTask extends AsyncTask<Void, Void, ReturnData>{

        @Override
        protected ReturnData doInBackground(Void... voids) {
            String res = NetUtil.GetStrFromUrl(Const.GET_ALL_NOTICE);
            Log.e("get notice", res);
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            // The spinner is stopped before the result is checked, so it also stops on failure.
            swipeRefreshLayout.setRefreshing(false);
            if (returnData == null || !returnData.isSuccess()) {
                Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                // The TypeToken carries the generic ArrayList<Notice> type, which Gson cannot get
                // from a class literal. After this line the field and the adapter both point at
                // the same new list.
                noticeList = Const.gson.fromJson(returnData.getData(),
                        new TypeToken<ArrayList<Notice>>() {}.getType());
                noticeAdapter.setNoticeList(noticeList);
                noticeAdapter.notifyDataSetChanged();
            }
        }
    }


}
