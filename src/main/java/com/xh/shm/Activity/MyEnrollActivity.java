/*
 * Shows the activities tied to the logged-in user in a pull-to-refresh list. Users whose sex value
 * is 2 get the activities they published, with clickable rows; all other users get the activities
 * they joined. Each load runs an AsyncTask that fills a Const URL template with the user id,
 * fetches it and parses the wrapper with Gson in the background. Back on the main thread, the task
 * stops the spinner and hands the decoded notice list to the adapter.
 */
package com.xh.shm.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xh.shm.R;
import com.xh.shm.adapter.NoticeAdapter;
import com.xh.shm.javaBean.Notice;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class MyEnrollActivity extends BaseActivity {
    private RecyclerView listNotice;
    private NoticeAdapter noticeAdapter;
    private List<Notice> noticeList;
    private TextView textview;
    String urlStr;
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_enroll);

        listNotice=(RecyclerView)findViewById(R.id.list_notice);
        listNotice.setLayoutManager(new LinearLayoutManager(this));


        noticeList=new ArrayList<>();
        // The third argument starts the rows as unclickable, and onCreate enables clicks only in
        // the sex value 2 case.
        noticeAdapter=new NoticeAdapter(this,noticeList,false);
        listNotice.setAdapter(noticeAdapter);

        textview=(TextView) findViewById(R.id.textview_without_context);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.srlayout_ques) ;
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the same choice as onCreate, so a pull reloads the same kind of
                // list.
                if(Const.user.getSex()==2){
                    new GetMyPublishedActionTask().execute();
                }else{
                    new GetMyActionTask().execute();
                }
            }
        });

        //如果是负责人。则可点击
        if(Const.user.getSex()==2){
            noticeAdapter.setClickable(true);
            new GetMyPublishedActionTask().execute();
        }else{
            new GetMyActionTask().execute();
        }
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }


        });

    }
    class GetMyPublishedActionTask extends AsyncTask<Void,Void,ReturnData>{
        @Override
        protected ReturnData doInBackground(Void... voids) {
            // The user id is formatted into the template and fetched off the main thread. Gson
            // returns null for null or empty input, and onPostExecute reports that case as a
            // network error.
            String res=NetUtil.GetStrFromUrl(String.format(Const.GET_MY_PUBLISHED_ACTION,Const.user.getId()));
            return Const.gson.fromJson(res,ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            // The spinner is stopped before any branch, so it ends on every outcome.
            swipeRefreshLayout.setRefreshing(false);
            // Null means there was no parsable response, while a false success flag shows the
            // server's own message instead.
            if(returnData==null){
                Toast.makeText(MyEnrollActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }else if(!returnData.isSuccess()){
                Toast.makeText(MyEnrollActivity.this, returnData.getMessage(), Toast.LENGTH_SHORT).show();
            }else{
                // The field is replaced with a freshly decoded list and given to the adapter
                // through setNoticeList, instead of being copied into the list passed to the
                // constructor.
                noticeList=Const.gson.fromJson(returnData.getData(),
                        new TypeToken<ArrayList<Notice>>(){}.getType());
                noticeAdapter.setNoticeList(noticeList);
                noticeAdapter.notifyDataSetChanged();
                Log.e("tag",""+noticeList.size());
                // GetMyActionTask sets the same empty-state text when its result is empty.
                if(noticeList.size()==0){
                    textview.setText("同学，你还没有参与活动哦，快去积极参与吧~");
                }
            }
        }
    }
    /**
     * Follows the same flow as the published task, but uses the joined-activities template and
     * does not log the count.
     */
    class GetMyActionTask extends AsyncTask<Void,Void,ReturnData>{
        @Override
        protected ReturnData doInBackground(Void... voids) {
            String res= NetUtil.GetStrFromUrl(String.format(Const.GET_MY_ACTION, Const.user.getId()));
            return Const.gson.fromJson(res,ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            swipeRefreshLayout.setRefreshing(false);
            if(returnData==null){
                Toast.makeText(MyEnrollActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }else if(!returnData.isSuccess()){
                Toast.makeText(MyEnrollActivity.this, returnData.getMessage(), Toast.LENGTH_SHORT).show();
            }else{
                noticeList=Const.gson.fromJson(returnData.getData(),
                        new TypeToken<ArrayList<Notice>>(){}.getType());
                noticeAdapter.setNoticeList(noticeList);
                noticeAdapter.notifyDataSetChanged();
                // The empty-state text is set only when the decoded list has no rows.
                if(noticeList.size()==0){
                    textview.setText("同学，你还没有参与活动哦，快去积极参与吧~");
                }
            }
        }
    }
}
