/*
 * Lists the problems the logged-in user has posted, loading them from the server through a
 * Retrofit call each time the screen resumes. The adapter shares one list that the success
 * callback refills in place.
 */
package com.xh.shm.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.xh.shm.R;
import com.xh.shm.adapter.QuestionAdapter;
import com.xh.shm.javaBean.Problems;
import com.xh.shm.service.ProblemsService;
import com.xh.shm.util.CallBack;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionActivity extends BaseActivity{
    private RecyclerView listMyQuestion;
    private List<Problems> problemsList;
    private QuestionAdapter adapter;
    private TextView textview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        listMyQuestion=(RecyclerView)findViewById(R.id.list_my_question);
        listMyQuestion.setLayoutManager(new LinearLayoutManager(this));
        textview=(TextView)findViewById(R.id.textview_without_context) ;
        // Handed to the adapter and afterwards only mutated, never reassigned, so
        // notifyDataSetChanged sees the new rows.
        problemsList=new ArrayList<>();
        adapter=new QuestionAdapter(this,problemsList);
        listMyQuestion.setAdapter(adapter);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        NetUtil.doRetrofitRequest(NetUtil.getRetrofitInstance().create(ProblemsService.class)
                .getMyProblems(Const.user.getId()), new CallBack<List<Problems>>() {
            @Override
            public void onSuccess(List<Problems> data) {
                // The rows are cleared before the scroll offset is read, and the offset is
                // restored after the adapter is told about the new data.
                problemsList.clear();
                int positionY=listMyQuestion.getScrollY();
                problemsList.addAll(data);
                adapter.notifyDataSetChanged();
                listMyQuestion.scrollTo(0, positionY);
            }

            @Override
            public void onError(Throwable throwable) {
                showToast("获取失败");
            }

            @Override
            public void onFailure(String message) {
                // A failure adds the server's message to the toast, while an error shows only the
                // fixed text; both keep the old rows.
                showToast("获取失败"+message);
            }
        });
    }
}
