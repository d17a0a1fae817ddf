/*
 * Shows one question, passed in through the intent as a serialized Problems object, lists its
 * answers and lets the current user post a new one. onCreate binds the views, fills the question
 * header, wires the input toggling and starts GetAnswerTask. That task's result fills the answer
 * list and, when the viewer owns the question, makes each answer open AnswerDetaiActivity with
 * request code 123. AnswerTask sends a typed answer and closes the screen on success. Both tasks
 * do the network call and JSON parsing in doInBackground and touch views only in onPostExecute, on
 * the UI thread, while the problem field set in onCreate is read by every later callback.
 */
package com.xh.shm.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.xh.shm.R;
import com.xh.shm.adapter.AnswerAdapter;
import com.xh.shm.javaBean.Problems;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.javaBean.Solve;
import com.xh.shm.javaBean.Users;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;
import com.xh.shm.view.ScrollListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//问题详情页
public class QuesDetailActivity extends BaseActivity {

    private LinearLayout llAnswer;
    private LinearLayout llInput;
    private ScrollView scrollView;
    private ScrollListView scrollListView;
    private EditText edtTxt_ansContent;//回答内容
    private LinearLayout btn_addAns;//增添回答按钮
    private SimpleDraweeView sdfHead;//提问人头像
    private TextView tvNickname;//提问人昵称
    private TextView tvTime;//时间
    private TextView tvPoint;
    private TextView tvTitle;
    private TextView tv_commit;
    private TextView tvContent;
    private ImageView imvSex;//性别
    private TextView tvType;
    private ArrayList<Solve> solves;
    private Intent intent;

    private Problems problem;//问题对象
    /**
     * Indexed directly by the user's sex code: 0 picks the male icon and 1 the female icon.
     */
    private final int[] SEX = {R.mipmap.male, R.mipmap.female};
    /**
     * Labels for question types, read at type + 1, so type 0 shows the second label and type -1
     * the first.
     */
    String[] questionType={"全部","学习","失物","招领","爱心传递"};

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ques_detail);

        edtTxt_ansContent = (EditText)findViewById(R.id.editText_ansContent);
        btn_addAns = (LinearLayout) findViewById(R.id.button_add_ans);
        sdfHead = (SimpleDraweeView) findViewById(R.id.head);
        tvNickname = (TextView) findViewById(R.id.stu_id);
        tvTime = (TextView) findViewById(R.id.time);
        tvPoint = (TextView) findViewById(R.id.money);
        tvTitle=(TextView)findViewById(R.id.title);
        tv_commit=(TextView)findViewById(R.id.tv_commit);
        tvContent = (TextView) findViewById(R.id.tv_content);
        imvSex = (ImageView) findViewById(R.id.sex);
        tvType=(TextView)findViewById(R.id.type);

        llInput=(LinearLayout)findViewById(R.id.ll_input);
        llAnswer=(LinearLayout)findViewById(R.id.ll_answer);
        scrollView=(ScrollView)findViewById(R.id.scroll_ques_detail);
        scrollListView=(ScrollListView)findViewById(R.id.lv_answer);

        intent=getIntent();
        // The question arrives as a Serializable extra under the key "problem", and the header,
        // the click handlers and both tasks all read from it.
        problem= (Problems)intent.getSerializableExtra("problem");

        tvType.setText(questionType[problem.getType()+1]);//判断问题的类型
        //输入框有内容时才启用提交按钮
        edtTxt_ansContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after){

            }
           @Override
            public void onTextChanged(CharSequence s,int start,int before,int count){

           }
           @Override
            public void afterTextChanged(Editable s){
                // The text label and its enclosing layout are toggled together, so the commit
                // control is disabled whenever the box becomes empty.
                if(s.toString().length()>0){
                    tv_commit.setEnabled(true);
                    btn_addAns.setEnabled(true);
                }else{
                    tv_commit.setEnabled(false);
                    btn_addAns.setEnabled(false);
                }
            }
        });

       //点击回答问题的布局，显示输入框
        llAnswer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                llAnswer.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
                edtTxt_ansContent.requestFocus();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state rather than forcing it open,
                // so it shows the keyboard only if it is hidden at that moment.
                imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//软键盘显示与隐藏的切换
            }
        });

        //返回按钮
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//释放当前活动
            }
        });

        //点击滑动视图时，回答问答层内容可见，输入框不可见，软键盘隐藏
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llAnswer.setVisibility(View.VISIBLE);
                llInput.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtTxt_ansContent.getApplicationWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // after the input bar is collapsed and the keyboard hidden.
                return false;
            }
        });
        Log.e("problemId",problem.getId()+"");
        //回答键
        btn_addAns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edtTxt_ansContent.getText().toString();
                // This check guards the click on its own, because the TextWatcher only changes the
                // enabled state after a text change has happened.
                if (content.isEmpty())
                    Toast.makeText(QuesDetailActivity.this, "请输入您的回答", Toast.LENGTH_SHORT).show();
                else {
                    // Disabling before execute keeps repeated taps from sending the same answer
                    // twice; AnswerTask re-enables it only on failure, since success closes the
                    // screen.
                    btn_addAns.setEnabled(false);
                    new AnswerTask(content, problem.getId()).execute();
                }
            }
        });


        if(problem!=null) {
            Users user = problem.getUsers();
            if (user.getPortraitUrl() != null) {
                sdfHead.setImageURI(user.getPortraitUrl());
            }
            tvNickname.setText(user.getNickname());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // getTime is wrapped in a Date, so it is treated as epoch milliseconds and shown as a
            // year-month-day string without the time of day.
            tvTime.setText(sdf.format(new Date(problem.getTime())));//时间格式化
            tvPoint.setText(problem.getGivedpoints() + "");//显示问题给出的积分

            tvTitle.setText("「" + problem.getTitle() + "」");
            tvContent.setText(problem.getContent());
            imvSex.setImageResource(SEX[user.getSex()]);//用数字表示性别 0 1

            sdfHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuesDetailActivity.this, SchoolmateDetailActivity.class);
                    intent.putExtra("userId", problem.getUsers().getId());
                    startActivity(intent);
                }
            });
            // The question's state is carried into the task so it can be forwarded to the
            // answer-detail screen.
            new GetAnswerTask(problem.getId(),problem.getState()).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 is the one used when opening an answer's detail, and a RESULT_OK from
        // that screen closes this one as well.
        if (resultCode == RESULT_OK){
            if (requestCode == 123) {
                finish();
            }
        }
    }

    //获取回答
    class GetAnswerTask extends AsyncTask<Void,Void,ReturnData>{

        private Integer problemId;
        private Integer state;

        public GetAnswerTask(Integer problemId,Integer state){
            this.problemId=problemId;
            this.state=state;
        }

        @Override
        protected ReturnData doInBackground(Void ... params){
            String res= NetUtil.GetStrFromUrl(String.format(Const.GET_ANSWER,problemId));
            // Gson returns null for a null response string, and onPostExecute reports that case as
            // a network error.
            return Const.gson.fromJson(res,ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData){
            Log.e("soul", "onPostExecute: "+returnData );
            if(returnData==null){
                Toast.makeText(QuesDetailActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
            }else if(!returnData.isSuccess()){
                Toast.makeText(QuesDetailActivity.this,returnData.getMessage(),Toast.LENGTH_SHORT).show();
            }else{
                // The data payload is parsed a second time as a list of Solve, and it is kept in a
                // field so the item click listener can index it by position.
                solves=Const.gson.fromJson(returnData.getData(),new TypeToken<ArrayList<Solve>>(){}.getType());
                if (solves.size()==0){
                    Toast.makeText(QuesDetailActivity.this,"暂无回答",Toast.LENGTH_SHORT).show();
                }else {
                    // Answers are clickable only when the signed-in user in Const.user owns the
                    // question; other viewers just see the list.
                    if(problem.getUsers().getId().equals(Const.user.getId())) {
                        scrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(QuesDetailActivity.this, AnswerDetaiActivity.class);
                                intent.putExtra("time", solves.get(position).getTime());
                                intent.putExtra("nickname", solves.get(position).getUsers().getNickname());
                                intent.putExtra("content", solves.get(position).getContent());
                                intent.putExtra("solveId", solves.get(position).getId());
                                intent.putExtra("state",state);
                                intent.putExtra("url", solves.get(position).getUsers().getPortraitUrl());
                                intent.putExtra("userId", solves.get(position).getUsers().getId());
                                // Started for a result with code 123, which onActivityResult
                                // matches in order to close this screen.
                                startActivityForResult(intent, 123);
                            }
                        });
                    }

                    // The adapter receives the asker's id along with the answers.
                    scrollListView.setAdapter(new AnswerAdapter(solves,problem.getUsers().getId(),QuesDetailActivity.this));
                }
            }
        }
    }

    //回答问题
    class AnswerTask extends AsyncTask<Void,Void,ReturnData>{
        private String content;
        private int problemId;

        public AnswerTask(String content,int problemId){
            this.content=content;
            this.problemId=problemId;
        }

        @Override
        protected ReturnData doInBackground(Void ... params){
            String res = null;
            try {
                // The answer text is URL-encoded as UTF-8 before being formatted into the request
                // URL together with the question id and the current user's id; if encoding throws,
                // res stays null and the task yields null.
                res = NetUtil.GetStrFromUrl(String.format(Const.ANSWER_QUESTION,URLEncoder.encode(content,"utf8"),problemId,Const.user.getId()));
                Log.e("answer",String.format(Const.ANSWER_QUESTION,URLEncoder.encode(content,"utf8"),problemId,Const.user.getId()));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return Const.gson.fromJson(res,ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData){
            // A null result and an unsuccessful one are reported the same way, and the button is
            // re-enabled so the user can retry with the same text.
            if(returnData==null || !returnData.isSuccess()){
                Toast.makeText(QuesDetailActivity.this,"网络连接异常，请重试",Toast.LENGTH_SHORT).show();
                btn_addAns.setEnabled(true);
            }else {
                Toast.makeText(QuesDetailActivity.this,"回答成功",Toast.LENGTH_SHORT).show();
                // On success the screen closes instead of adding the new answer to the list.
                finish();
            }
        }
    }
}
