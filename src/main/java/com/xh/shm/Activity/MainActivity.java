/*
 * Hosts three bottom tabs (question, notice and information) as fragments in one container. It
 * switches tabs by hiding every tab fragment and then adding or showing the chosen one in a single
 * transaction. The radio group listener maps each button to a tab index for ShowFragmentTab, and
 * onCreate ends by checking the notice button. Fragments are created lazily and tagged, so
 * onCreate can find them again by tag after recreation. The back key must be pressed twice within
 * two seconds to close the app, and each resume refreshes the logged-in user's points from the
 * server.
 */
package com.xh.shm.Activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.xh.shm.R;
import com.xh.shm.fragment.InformationFragment;
import com.xh.shm.fragment.LoginInfoFragment;
import com.xh.shm.fragment.NoticeFragment;
import com.xh.shm.fragment.PublicInfoFragment;
import com.xh.shm.fragment.QuestionFragment;
import com.xh.shm.javaBean.Users;
import com.xh.shm.service.UserService;
import com.xh.shm.util.CallBack;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

public class MainActivity extends BaseActivity{

    private FragmentManager fragmentManager;
    private RadioGroup bottomRg;
    private RadioButton rdoInfo;
    private RadioButton rdoNotice;
    /**
     * These fragment fields stay null until their tab is first shown or onCreate finds them by
     * tag, and HideFragment and ShowFragmentTab treat null as meaning the tab has not been added
     * yet.
     */
    private Fragment informationFragment;
    private Fragment noticeFragment;
    private Fragment questionFragment;
    private RadioButton rdoQuestion;
    /**
     * Holds the time in milliseconds of the last back press that showed the exit hint; starting at
     * 0 makes the first press fall outside the two-second window.
     */
    private long exitTime = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BundleComponent();

        fragmentManager = getFragmentManager();


        // After recreation the system restores the added fragments itself, so they are looked up
        // by the tags that ShowFragmentTab uses; otherwise the null fields would make
        // ShowFragmentTab add second copies into the container.
        if(savedInstanceState != null){
            informationFragment = fragmentManager.findFragmentByTag("TAG_INFO");
            noticeFragment = fragmentManager.findFragmentByTag("TAG_NOTICE");
            questionFragment = fragmentManager.findFragmentByTag("TAG_QUESTION");
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Hiding every restored fragment first means that only the tab selected next becomes
        // visible.
        HideFragment(fragmentTransaction);

        fragmentTransaction.commit();

        // When this changes the group's selection, it goes through the group listener to
        // ShowFragmentTab(1), so notice is the starting tab.
        rdoNotice.setChecked(true);

    }

    public void BundleComponent(){

        bottomRg = (RadioGroup)findViewById(R.id.rg_tab);
        rdoInfo = (RadioButton)findViewById(R.id.rdo_info);
        rdoNotice = (RadioButton)findViewById(R.id.rdo_notice);
        rdoQuestion = (RadioButton)findViewById(R.id.rdo_question);
        bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The indexes match the cases in ShowFragmentTab: question is 0, notice is 1 and
                // info is 2.
                switch (checkedId){
                    case R.id.rdo_question:
                        ShowFragmentTab(0);
                        break;
                    case R.id.rdo_notice:
                        ShowFragmentTab(1);
                        break;
                    case R.id.rdo_info:
                        ShowFragmentTab(2);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * Only queues hides on the given transaction, and the caller must commit it; null fields are
     * skipped because those tabs were never added.
     */
    public void HideFragment(FragmentTransaction fragmentTransaction){
        if(informationFragment != null){
            fragmentTransaction.hide(informationFragment);
        }

        if(noticeFragment != null){
            fragmentTransaction.hide(noticeFragment);
        }
        if(questionFragment != null){
            fragmentTransaction.hide(questionFragment);
        }
    }


    public void ShowFragmentTab(int index){

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        // Hiding all tabs before showing or adding one keeps at most one tab visible after each
        // commit.
        HideFragment(fragmentTransaction);

        switch(index){

            case 0:
                // The kind of fragment is chosen only when it is created, from Const.LOGIN_STATE:
                // state 0 gives the login fragment and any other state the question fragment. Once
                // it is added, a later login change does not replace it, and the existing fragment
                // is just shown.
                if(questionFragment == null){
                    if(Const.LOGIN_STATE == 0){
                        questionFragment = new LoginInfoFragment();
                    }else {
                        questionFragment = new QuestionFragment();
                    }
                    fragmentTransaction.add(R.id.layout_container,questionFragment,"TAG_QUESTION");
                }else{
                    fragmentTransaction.show(questionFragment);
                }
                break;
            case 1:
                if(noticeFragment == null){
                    noticeFragment = new NoticeFragment();
                    fragmentTransaction.add(R.id.layout_container,noticeFragment,"TAG_NOTICE");
                }else{
                    fragmentTransaction.show(noticeFragment);
                }
                break;
            case 2:
                if(informationFragment == null){
                    // State 0 gives the login fragment, 1 the information fragment, and any other
                    // value the public information fragment; like the question tab, this choice is
                    // made only once.
                    if(Const.LOGIN_STATE == 0){
                        informationFragment = new LoginInfoFragment();
                    }else if(Const.LOGIN_STATE == 1){
                        informationFragment = new InformationFragment();
                    }else {
                        informationFragment = new PublicInfoFragment();
                    }
                    fragmentTransaction.add(R.id.layout_container,informationFragment,"TAG_INFO");
                }else{
                    fragmentTransaction.show(informationFragment);
                }
                break;
            default:
                break;


        }


        fragmentTransaction.commit();
    }

    /**
     * 监听返回键
     * @param keyCode 键盘码
     * @param event 按键事件
     * @return 是否消耗事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isConsume;

        // Example: with exitTime at 0, a press at 10000 ms shows the hint and stores 10000. A
        // press at 11500 is 1500 ms later and exits, while one at 12500 is 2500 ms later and shows
        // the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            isConsume = true;

            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        } else {
            // Other keys keep the default handling of the base class.
            isConsume = super.onKeyDown(keyCode, event);
        }

        return isConsume;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the points of the shared user object are copied from the fetched record, and the id
        // is sent as a string; errors and failures are ignored, so the old points remain.
        if(Const.user != null) {
            NetUtil.doRetrofitRequest(NetUtil.getRetrofitInstance().create(UserService.class)
                    .getUser("" + Const.user.getId()), new CallBack<Users>() {
                @Override
                public void onSuccess(Users data) {
                    Const.user.setPoints(data.getPoints());
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onFailure(String message) {

                }
            });
        }
    }
}
