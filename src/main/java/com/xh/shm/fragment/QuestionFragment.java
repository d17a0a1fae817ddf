/*
 * Shows a pull-to-refresh list of questions fetched from the server, filtered by a type spinner
 * and ordered by a sort spinner. GetQuestionTask downloads the whole list on each resume or swipe
 * and replaces problemList. It then rebuilds the four per-type lists with splitList, hands the
 * list matching choosed to the adapter, and re-runs the sort listener so the new data keeps the
 * chosen order. The type listener also swaps the adapter's list and re-invokes the sort listener,
 * so both spinners work on the adapter's current list. An add button opens the publishing screen
 * unless the login state is 2.
 */
package com.xh.shm.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xh.shm.Activity.PublishNewQuesActivity;
import com.xh.shm.R;
import com.xh.shm.adapter.QuestionAdapter;
import com.xh.shm.javaBean.Problems;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuestionFragment extends Fragment {
    private static final int REFRESHING = 0;
    private static final int REFRESH_COMPLETED = 1;

    private Spinner spinnerSort;
    private Spinner spinnerType;

    private Handler handler;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Index of the type spinner's last selection, from 0 for all questions through 4 for the last
     * category. It starts at 0, and setList uses it to pick the same category again after a
     * reload.
     */
    private int choosed;

    public RecyclerView questionList;
    private List<Problems> problemList;
    /**
     * Per-type subsets of problemList, refilled by splitList after every successful load.
     */
    private List<Problems> studyList=new ArrayList<>();
    private List<Problems> lostList=new ArrayList<>();
    private List<Problems> foundList=new ArrayList<>();
    private List<Problems> lovePassingList=new ArrayList<>();
    private QuestionAdapter questionAdapter;

    private TextView tV_actionTitleBar;

    // 右上角添加按钮
    private ImageButton imgBtn_add;

    private boolean refreshed=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);

        // 排序方式与问题类型的下拉框
        spinnerSort = (Spinner) view.findViewById(R.id.spiner_sort);
        spinnerType = (Spinner) view.findViewById(R.id.spiner_type);
        String[] sortMethod = {"按时间降序", "按时间升序","按积分降序","按积分升序"};
        String[] questionType = {"全部", "学习","失物","招领","爱心传递"};
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, sortMethod);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, questionType);
        spinnerSort.setAdapter(sortAdapter);
        spinnerType.setAdapter(typeAdapter);
        // Picks the adapter's source list from the type position, then fires the sort listener by
        // hand with the current sort position, so a newly shown category keeps the order already
        // chosen.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        questionAdapter.setList(problemList);
                        choosed=0;
                        break;
                    case 1:
                        questionAdapter.setList(studyList);
                        choosed=1;
                        break;
                    case 2:
                        questionAdapter.setList(lostList);
                        choosed=2;
                        break;
                    case 3:
                        questionAdapter.setList(foundList);
                        choosed=3;
                        break;
                    case 4:
                        questionAdapter.setList(lovePassingList);
                        choosed=4;
                        break;
                }
                questionAdapter.notifyDataSetChanged();
                // The sort listener never reads its view argument, so passing null is enough here.
                spinnerSort.getOnItemSelectedListener().onItemSelected(spinnerSort, null, spinnerSort.getSelectedItemPosition(), 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("spinnerType", "null");
            }
        });
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sorts whichever list the adapter currently holds, in place, and then redraws;
                // position 0 to 3 selects the comparator.
                List<Problems> list=questionAdapter.getList();
                switch (position) {
                    case 0:
                        Collections.sort(list, new Comparator<Problems>() {
                            @Override
                            public int compare(Problems lhs, Problems rhs) {
                                // Newest first: the larger time compares as -1 and moves ahead,
                                // e.g. times 200 and 100 give -1, so 200 is listed first.
                                return (lhs.getTime()>rhs.getTime())? -1:((lhs.getTime()==rhs.getTime())? 0:1);
                            }
                        });
                        break;
                    case 1:
                        Collections.sort(list, new Comparator<Problems>() {
                            @Override
                            public int compare(Problems lhs, Problems rhs) {
                                return (lhs.getTime()>rhs.getTime())? 1:((lhs.getTime()==rhs.getTime())? 0:-1);
                            }
                        });
                        break;
                    case 2:
                        Collections.sort(list, new Comparator<Problems>() {
                            @Override
                            public int compare(Problems lhs, Problems rhs) {
                                // Points descending by subtraction: lhs 5 and rhs 10 give 10-5=5,
                                // a positive result, so the 10-point question comes first.
                                return (rhs.getGivedpoints())-(lhs.getGivedpoints());
                            }
                        });
                        break;
                    case 3:
                        Collections.sort(list, new Comparator<Problems>() {
                            @Override
                            public int compare(Problems lhs, Problems rhs) {
                                // Mirror of the previous case: lhs 5 and rhs 10 give -5, so the
                                // 5-point question comes first.
                                return (lhs.getGivedpoints())-(rhs.getGivedpoints());
                            }
                        });
                        break;
                }
                questionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("spinnerSort", "null");
            }

        });

        // 下拉刷新控件
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlayout_ques);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.text_orange_ff5722), getResources().getColor(R.color.type_yellow), getResources().getColor(R.color.myred));
        // A swipe starts a fresh download; onPostExecute turns the indicator off again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                new GetQuestionTask().execute();
            }
        });

        // 问题列表
        questionList = (RecyclerView) view.findViewById(R.id.list_question);
        questionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty so the adapter has a list to show before the first download finishes.
        problemList=new ArrayList<>();

        questionAdapter = new QuestionAdapter(getActivity(), problemList);
        questionList.setAdapter(questionAdapter);

        // 标题栏
        tV_actionTitleBar = (TextView)view. findViewById(R.id.topbar_center_title);
        tV_actionTitleBar.setText("同学帮帮忙");

        // 添加按钮
        imgBtn_add = (ImageButton)view. findViewById(R.id.imageButton_add);
        imgBtn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), PublishNewQuesActivity.class);
                startActivity(intent);
            }
        });

        // Hides the add button when Const.LOGIN_STATE is 2.
        if (Const.LOGIN_STATE ==2) {
            imgBtn_add.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Rebuilds the four category lists from problemList by type codes 0 to 3, e.g. a question of
     * type 2 goes into foundList. The lists are cleared first so repeated loads don't duplicate
     * entries; questions with any other type appear only in the full list.
     */
    public void splitList(){
        studyList.clear();
        lostList.clear();
        foundList.clear();
        lovePassingList.clear();
        for (int i=0;i<problemList.size();i++){

            Problems tmp=problemList.get(i);
            switch (tmp.getType()){
                case 0: studyList.add(tmp); break;
                case 1: lostList.add(tmp); break;
                case 2: foundList.add(tmp); break;
                case 3: lovePassingList.add(tmp); break;
            }
        }
    }

    /**
     * Points the adapter back at the list selected by choosed; it must run after splitList so the
     * category lists hold the new data, and it does not redraw by itself.
     */
    private void setList(){
        switch (choosed) {
            case 0:
                questionAdapter.setList(problemList);
                break;
            case 1:
                questionAdapter.setList(studyList);
                break;
            case 2:
                questionAdapter.setList(lostList);
                break;
            case 3:
                questionAdapter.setList(foundList);
                break;
            case 4:
                questionAdapter.setList(lovePassingList);
                break;
        }
    }


    String[] returnStrArr;

    @Override
    public void onResume() {
        super.onResume();
        swipeRefreshLayout.setRefreshing(true);
        new GetQuestionTask().execute();
    }

    /**
     * Fetches on a background thread, then updates the views in onPostExecute on the UI thread.
     */
    class GetQuestionTask extends AsyncTask<Void, Void, ReturnData> {

        @Override
        protected ReturnData doInBackground(Void... params) {
            // Downloads the JSON and parses only the outer wrapper here; the question array inside
            // it is decoded in onPostExecute.
            String res = NetUtil.GetStrFromUrl(Const.GET_ALL_QUESTION);
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            // The indicator stops on every outcome; a null result shows a toast, and an
            // unsuccessful one changes nothing else.
            swipeRefreshLayout.setRefreshing(false);
            if (returnData == null) {
                Toast.makeText(getActivity(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
            } else if (returnData.isSuccess()) {
                // 刷新问题列表
                problemList = Const.gson.fromJson(returnData.getData(), new TypeToken<ArrayList<Problems>>() {
                }.getType());

                // Shows the full list first; setList below then switches to the selected category.
                questionAdapter.setList(problemList);
                questionAdapter.notifyDataSetChanged();

                // Order matters: the category lists must be rebuilt before setList picks one, and
                // sorting comes last so it applies to the list actually shown.
                splitList();
                setList();
                // 按所选的排序方式排列新列表
                spinnerSort.getOnItemSelectedListener().onItemSelected(spinnerSort, null, spinnerSort.getSelectedItemPosition(), 0);
            }
        }
    }

}
