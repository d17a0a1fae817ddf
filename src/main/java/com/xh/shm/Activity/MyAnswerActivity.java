/*
 * Lists the answers the logged-in user has given. Each row shows the asked problem's author,
 * title, time and type label, plus the answer text and a star for the answer's state. The adapter
 * is bound to one list that onResume refills from the server, so the rows reload every time the
 * screen becomes visible.
 */
package com.xh.shm.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.R;
import com.xh.shm.adapter.CommonRecyclerAdapter;
import com.xh.shm.adapter.CommonRecyclerViewHolder;
import com.xh.shm.javaBean.Solve;
import com.xh.shm.service.SolveService;
import com.xh.shm.util.CallBack;
import com.xh.shm.util.Const;
import com.xh.shm.util.DateUtil;
import com.xh.shm.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAnswerActivity extends BaseActivity {
    private RecyclerView solveList;
    /**
     * Shared with the adapter: it is filled in place and never reassigned, so the adapter always
     * reads the current rows.
     */
    private List<Solve> list;
    private CommonRecyclerAdapter<Solve> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_answer_task);
        solveList=(RecyclerView) findViewById(R.id.list_answer);
        solveList.setLayoutManager(new LinearLayoutManager(this));
        list=new ArrayList<>();
        adapter=new CommonRecyclerAdapter<Solve>(this,R.layout.listview_item_my_answer,list) {
            @Override
            public void doBusiness(CommonRecyclerViewHolder holder, Solve item) {

                ((TextView)holder.getView(R.id.stu_id)).setText(item.getProblems().getUsers().getNickname());
                ((TextView)holder.getView(R.id.title)).setText(item.getProblems().getTitle());
                Log.e("solveTime",item.getProblems().getTime()+"");
                ((TextView)holder.getView(R.id.time)).setText(DateUtil.formatDate(item.getProblems().getTime()));

                ((SimpleDraweeView)holder.getView(R.id.head)).setImageURI(item.getProblems().getUsers().getPortraitUrl());


                String type;
                // Problem types 0 to 3 map to fixed labels, and any other value falls to the
                // default label, so unknown types still show text.
                switch (item.getProblems().getType()){
                    case 0:
                        type="学习";
                        break;
                    case 1:
                        type="失物";
                        break;
                    case 2:
                        type="招领";
                        break;
                    case 3:
                        type="爱心传递";
                        break;
                    default:
                        type="其他";
                }
                ((TextView)holder.getView(R.id.type)).setText(type);
                // State 1 shows the selected star, and any other state shows the default star.
                if(item.getState()==1){
                    ((ImageView)holder.getView(R.id.imv_answer_state)).setImageResource(R.mipmap.my_icon_star_selected);
                }else {
                    ((ImageView)holder.getView(R.id.imv_answer_state)).setImageResource(R.mipmap.my_icon_star_default);
                }
                ((TextView)holder.getView(R.id.tv_answer)).setText(item.getContent());
            }
        };
        solveList.setAdapter(adapter);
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
        NetUtil.doRetrofitRequest(NetUtil.getRetrofitInstance().create(SolveService.class)
                .getMyAnswer(Const.user.getId()), new CallBack<ArrayList<Solve>>() {
            @Override
            public void onSuccess(ArrayList<Solve> data) {
                // The vertical scroll offset is read before the refill and applied again after the
                // adapter is notified, so a reload tries to keep the view in place.
                int positionY=solveList.getScrollY();
                list.clear();
                list.addAll(data);
                adapter.notifyDataSetChanged();
                solveList.scrollTo(0, positionY);
            }

            @Override
            public void onError(Throwable throwable) {
                // Both failure paths show the same toast and leave the previous rows untouched;
                // only the error path also logs the throwable.
                showToast("获取失败");
                Log.e("myanswer",throwable.toString());
            }

            @Override
            public void onFailure(String message) {
                showToast("获取失败");
            }
        });

    }
}
