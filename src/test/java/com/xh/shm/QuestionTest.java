/*
 * Robolectric tests that drive the question-and-answer screens end to end against the shared
 * in-memory test server, by clicking, typing and reading the views that users see. Most tests
 * begin by logging in through main(), which also opens the question tab and waits until its list
 * has loaded, so the list's rows are never read while still empty. From the list, detail() opens a
 * question and tapAnswer() opens one of its answers, each time starting the activity from the
 * intent that the previous screen fired. Assertions compare whole columns joined by col() into one
 * "|"-separated string, so both the rows and their order are checked at once. Some tests also
 * change the server directly through get() or setDown(), so that the app has to cope with data it
 * did not write itself.
 */
package com.xh.shm;

import static com.xh.shm.TestApplication.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.xh.shm.Activity.*;
import com.xh.shm.adapter.QuestionAdapter;
import com.xh.shm.fragment.QuestionFragment;
import com.xh.shm.javaBean.Problems;
import com.xh.shm.util.Const;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The tall screen lets every row be laid out, because findViewHolderForAdapterPosition and
 * getChildAt return nothing for rows that are off screen, and col() and row() would then fail on a
 * null view.
 */
@Config(qualifiers = "w480dp-h2000dp")
public class QuestionTest extends AppTest {
    /**
     * The four seeded titles in the order the list shows before any sorting or filtering, newest
     * first, which several assertions expect the list to return to.
     */
    private static final String NEWEST = "闲置教材免费送|食堂捡到一张校园卡|图书馆丢了一把雨伞|高数第三章习题怎么做";

    /**
     * Logs in with the shared password and starts MainActivity from the intent that the login
     * screen fired, then switches to the question tab.
     */
    private MainActivity main(String username) throws Exception {
        MainActivity main = start(nextStarted(login(username, "123456")), MainActivity.class);
        tab(main, R.id.rdo_question, "TAG_QUESTION");
        // The list fills in asynchronously from the server, so reading it straight after the tab
        // switch could see an item count of 0.
        waitUntil(() -> list(main).getAdapter().getItemCount() > 0);
        return main;
    }

    private static QuestionFragment fragment(MainActivity main) {
        return (QuestionFragment) main.getFragmentManager().findFragmentByTag("TAG_QUESTION");
    }

    private static RecyclerView list(MainActivity main) {
        return fragment(main).questionList;
    }

    /**
     * Joins the text of one view id from every row with "|"; four rows titled a, b, c and d give
     * "a|b|c|d", and an empty adapter gives "".
     */
    private static String col(RecyclerView rv, int id) {
        // Pending layout and binding must run first, otherwise view holders may be missing or
        // still show text from before the last sort or filter.
        idle();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            s.append(i > 0 ? "|" : "").append(text(rv.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return s.toString();
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        idle();
    }

    private static View row(MainActivity main, int position) {
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the question at this list position and returns its detail screen once the answers have
     * loaded.
     */
    private static QuesDetailActivity detail(MainActivity main, int position) throws Exception {
        row(main, position).performClick();
        QuesDetailActivity detail = start(nextStarted(main), QuesDetailActivity.class);
        // A question without answers never gets an adapter and only shows the "暂无回答" toast, so
        // waiting on either one lets this helper serve both cases.
        waitUntil(() -> answers(detail).getAdapter() != null || "暂无回答".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        return detail;
    }

    /**
     * The two answer screens use different ListView ids, so the id is chosen by the activity's
     * type; CheckAnswerActivity takes the list_answer branch.
     */
    private static ListView answers(Activity a) {
        return (ListView) a.findViewById(a instanceof QuesDetailActivity ? R.id.lv_answer : R.id.list_answer);
    }

    /**
     * Clicks an answer row and returns the intent this started, without starting the activity, so
     * that a test can start it or check its extras; position is used both as the child index and
     * as the item id, so it must be a row that is on screen.
     */
    private static Intent tapAnswer(Activity a, int position) {
        ListView lv = answers(a);
        lv.performItemClick(lv.getChildAt(position), position, position);
        return nextStarted(a);
    }

    @Test
    public void questionListFiltersSortsAndRefreshes() throws Exception {
        MainActivity main = main("2016001");
        RecyclerView rv = list(main);
        assertEquals(NEWEST, col(rv, R.id.title));
        // The list pads its two-character type labels with spaces, unlike the "My answers" list,
        // which shows them plain.
        assertEquals("爱心传递| 招 领 | 失 物 | 学 习 ", col(rv, R.id.type));
        assertEquals("0|0|5|10", col(rv, R.id.money));
        assertEquals("娜娜|阿伟|娜娜|阿伟", col(rv, R.id.stu_id));

        // Sort position 1 reverses the default order, 2 orders by reward from high to low, 3 from
        // low to high, and 0 restores newest first.
        select(main, R.id.spiner_sort, 1);
        assertEquals("高数第三章习题怎么做|图书馆丢了一把雨伞|食堂捡到一张校园卡|闲置教材免费送", col(rv, R.id.title));
        select(main, R.id.spiner_sort, 2);
        assertEquals("10|5|0|0", col(rv, R.id.money));
        select(main, R.id.spiner_sort, 3);
        assertEquals("0|0|5|10", col(rv, R.id.money));
        select(main, R.id.spiner_sort, 0);
        assertEquals(NEWEST, col(rv, R.id.title));

        // Type positions 2 and 4 each keep a single row (失物 and 爱心传递), and 0 shows all rows again.
        select(main, R.id.spiner_type, 2);
        assertEquals("图书馆丢了一把雨伞", col(rv, R.id.title));
        select(main, R.id.spiner_type, 4);
        assertEquals("闲置教材免费送", col(rv, R.id.title));
        select(main, R.id.spiner_type, 0);
        assertEquals(NEWEST, col(rv, R.id.title));

        get(Const.PUT_NEW_QUESTION, "new", "c", 1, 2, 20, 2);
        // The question was just added on the server without going through the app, so only a
        // pull-to-refresh can bring it in; it lands on top with a reward of 20.
        pullToRefresh(fragment(main).getView().findViewById(R.id.srlayout_ques));
        assertEquals("new|" + NEWEST, col(rv, R.id.title));
        assertEquals("20|0|0|5|10", col(rv, R.id.money));

        // With the server answering as unreachable, the refresh must show the network error toast
        // and leave the rows already shown, including the new one, unchanged.
        server.setDown(true);
        pullToRefresh(fragment(main).getView().findViewById(R.id.srlayout_ques));
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("20|0|0|5|10", col(rv, R.id.money));
    }

    @Test
    public void publishQuestionChecksInputAndDeductsReward() throws Exception {
        // User 2016001 starts with 100 points, as the publish screen states; the checks below run
        // in the order title, detail, reward, then reward against balance.
        MainActivity main = main("2016001");
        main.findViewById(R.id.imageButton_add).performClick();
        PublishNewQuesActivity pub = start(nextStarted(main), PublishNewQuesActivity.class);
        assertEquals("您现在拥有 100 积分。", text(pub.getWindow().getDecorView(), R.id.textView_current_Points));
        View ok = pub.findViewById(R.id.button_confirm_new_ques);
        ok.performClick();
        assertEquals("问题标题不能为空，请重试。", ShadowToast.getTextOfLatestToast());
        type(pub, R.id.editText_quesTitle, "TI-84 & pen?");
        ok.performClick();
        assertEquals("问题详情不能为空，请重试。", ShadowToast.getTextOfLatestToast());
        type(pub, R.id.editText_quesDetail, "exam 100%");
        ok.performClick();
        assertEquals("悬赏积分不能为空，请重试。", ShadowToast.getTextOfLatestToast());
        // 101 is one more than the 100 owned, so publishing is refused and the screen stays open.
        type(pub, R.id.editText_points, "101");
        ok.performClick();
        assertEquals("您悬赏的积分大于您所拥有的积分，请重试。", ShadowToast.getTextOfLatestToast());
        assertFalse(pub.isFinishing());

        // A reward of 30 leaves 100 − 30 = 70, which must show up both in the app's user held in
        // Const.user and in the server's record.
        type(pub, R.id.editText_points, "30");
        select(pub, R.id.spinner_type, 2);
        ok.performClick();
        waitForToast("提问成功");
        assertTrue(pub.isFinishing());
        assertEquals(70, Const.user.getPoints());
        assertTrue(get(Const.GET_PERSON_INFO, 1).contains("\"points\":70"));
        String mine = get(Const.GET_MY_QUESTION, 1);
        // Spinner position 2 must be stored as type 2.
        assertTrue(mine, mine.contains("\"title\":\"TI-84 & pen?\",\"content\":\"exam 100%\",\"type\":2"));
        assertTrue(mine.contains("\"givedpoints\":30"));
    }

    @Test
    public void questionDetailShowsAnswersAndTakesAnAnswer() throws Exception {
        // User 2016002 opens row 3, the oldest question, which was asked by 阿伟 and has a reward of
        // 10.
        QuesDetailActivity detail = detail(main("2016002"), 3);
        View d = detail.getWindow().getDecorView();
        assertEquals("阿伟", text(d, R.id.stu_id));
        // The expected date is formatted here with the JVM's default time zone, as the app does,
        // so the assertion holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1718000000000L)), text(d, R.id.time));
        assertEquals("10", text(d, R.id.money));
        assertEquals("学习", text(d, R.id.type));
        assertEquals("「高数第三章习题怎么做」", text(d, R.id.title));
        assertEquals("求教定积分换元的那几道题", text(d, R.id.tv_content));
        ListView lv = answers(detail);
        assertEquals(1, lv.getCount());
        assertEquals("先令 t = sin x，再换上下限", text(lv.getChildAt(0), R.id.tv_content));
        assertEquals("娜娜", text(lv.getChildAt(0), R.id.tv_nickname));

        detail.findViewById(R.id.ll_answer).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_input).getVisibility());
        View send = detail.findViewById(R.id.button_add_ans);
        // Sending an empty answer only shows a toast; the detail screen closes only once an answer
        // has been accepted by the server.
        send.performClick();
        assertEquals("请输入您的回答", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.editText_ansContent, "看课本例题 5.3");
        send.performClick();
        waitForToast("回答成功");
        assertTrue(detail.isFinishing());
        assertTrue(get(Const.GET_ANSWER, 1).contains("\"content\":\"看课本例题 5.3\""));
    }

    @Test
    public void askerAcceptsAnAnswerButNotOnASolvedQuestion() throws Exception {
        // 2016001 asked the question in row 3, so the answer screen lets this user accept an
        // answer.
        MainActivity main = main("2016001");
        QuesDetailActivity detail = detail(main, 3);
        assertEquals(R.mipmap.my_icon_star_default, icon(answers(detail).getChildAt(0), R.id.icon_best));
        // The same request intent is used twice: once to hand the answer screen's result back to
        // the detail screen, and later to start a second answer screen that shows the same data,
        // now out of date.
        Intent request = tapAnswer(detail, 0);
        AnswerDetaiActivity answer = start(request, AnswerDetaiActivity.class);
        assertEquals("娜娜", text(answer.getWindow().getDecorView(), R.id.tv_nickname));
        assertEquals("先令 t = sin x，再换上下限", text(answer.getWindow().getDecorView(), R.id.tv_content));
        View accept = answer.findViewById(R.id.btn_accept);
        assertTrue(accept.isEnabled());
        accept.performClick();
        waitForToast("操作成功");
        assertTrue(answer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        // Robolectric does not deliver activity results by itself; passing RESULT_OK back has to
        // make the detail screen close too.
        shadowOf(detail).receiveResult(request, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        assertTrue(detail.isFinishing());
        // The answerer, user 2, holds 60 points after receiving the question's reward of 10.
        assertTrue(get(Const.GET_PERSON_INFO, 2).contains("\"points\":60"));
        // This screen was built from the old intent, so its accept button is still enabled; the
        // server refuses the second acceptance and the screen must stay open.
        AnswerDetaiActivity stale = start(request, AnswerDetaiActivity.class);
        stale.findViewById(R.id.btn_accept).performClick();
        waitForToast("该问题已采纳过答案");
        assertFalse(stale.isFinishing());

        // Only after a refresh does the list hold the solved state, so the reopened answer shows
        // the selected star and a disabled "问题已解决" button.
        pullToRefresh(fragment(main).getView().findViewById(R.id.srlayout_ques));
        detail = detail(main, 3);
        assertEquals(R.mipmap.my_icon_star_selected, icon(answers(detail).getChildAt(0), R.id.icon_best));
        answer = start(tapAnswer(detail, 0), AnswerDetaiActivity.class);
        TextView btn = (TextView) answer.findViewById(R.id.btn_accept);
        assertFalse(btn.isEnabled());
        assertEquals("问题已解决", btn.getText().toString());
    }

    @Test
    public void ownQuestionIsDeletedByLongPressOthersOfferNoDelete() throws Exception {
        // 2016001 owns row 1 (食堂…) but not row 0 (闲置教材…, by 娜娜), so only a long press on row 1 may
        // offer the delete dialog.
        MainActivity main = main("2016001");
        row(main, 0).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        row(main, 1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除提问", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        // Deleting removes the row from the list at once and from the server's full list too.
        assertEquals("闲置教材免费送|图书馆丢了一把雨伞|高数第三章习题怎么做", col(list(main), R.id.title));
        assertFalse(get(Const.GET_ALL_QUESTION).contains("食堂捡到一张校园卡"));

        // After the deletion this is the first remaining item; it is then deleted on the server
        // behind the app's back, which leaves the app holding a question that no longer exists,
        // with id 4.
        Problems gone = ((QuestionAdapter) list(main).getAdapter()).getList().get(0);
        get(Const.DELETE_PROBLEM, gone.getId());
        // Opening the detail screen from the stale object must show the server's "not found"
        // message rather than its contents.
        start(intent(QuesDetailActivity.class).putExtra("problem", gone), QuesDetailActivity.class);
        waitForToast("问题不存在: 4");
        // Clearing the toast makes the next wait depend on a new toast from CheckAnswerActivity
        // and not on the one just shown.
        ShadowToast.reset();
        start(intent(CheckAnswerActivity.class).putExtra("problemId", 4), CheckAnswerActivity.class);
        waitForToast("问题不存在: 4");
    }

    @Test
    public void myQuestionsAndMyAnswersListOwnItems() throws Exception {
        // Logs in without using main(), because this test goes to the info tab instead of the
        // question list.
        MainActivity main = start(nextStarted(login("2016001", "123456")), MainActivity.class);
        tab(main, R.id.rdo_info, "TAG_INFO");
        main.findViewById(R.id.ll_my_question).performClick();
        MyQuestionActivity mq = start(nextStarted(main), MyQuestionActivity.class);
        RecyclerView q = (RecyclerView) mq.findViewById(R.id.list_my_question);
        waitUntil(() -> q.getAdapter().getItemCount() > 0);
        // Only the two questions that 2016001 asked, newest first.
        assertEquals("食堂捡到一张校园卡|高数第三章习题怎么做", col(q, R.id.title));

        // A second login as 2016002 replaces the first session for the "My answers" screen.
        main = start(nextStarted(login("2016002", "123456")), MainActivity.class);
        tab(main, R.id.rdo_info, "TAG_INFO");
        main.findViewById(R.id.ll_my_answer).performClick();
        MyAnswerActivity ma = start(nextStarted(main), MyAnswerActivity.class);
        RecyclerView a = (RecyclerView) ma.findViewById(R.id.list_answer);
        waitUntil(() -> a.getAdapter().getItemCount() > 0);
        assertEquals("高数第三章习题怎么做|食堂捡到一张校园卡", col(a, R.id.title));
        assertEquals("学习|招领", col(a, R.id.type));
        assertEquals("先令 t = sin x，再换上下限|是我的卡，谢谢！", col(a, R.id.tv_answer));
        // The first answer has not been accepted and the second has, so the two rows show the two
        // different star icons.
        assertEquals(R.mipmap.my_icon_star_default, icon(a.findViewHolderForAdapterPosition(0).itemView, R.id.imv_answer_state));
        assertEquals(R.mipmap.my_icon_star_selected, icon(a.findViewHolderForAdapterPosition(1).itemView, R.id.imv_answer_state));
    }

    @Test
    public void checkAnswerListsAnswersAndOpensOne() throws Exception {
        // The login is needed only for its effect on the session; the MainActivity it leads to is
        // never started, because CheckAnswerActivity is opened directly from an intent.
        login("2016001", "123456");
        CheckAnswerActivity check = start(intent(CheckAnswerActivity.class).putExtra("problemId", 1).putExtra("state", 0), CheckAnswerActivity.class);
        waitUntil(() -> answers(check).getAdapter() != null);
        idle();
        assertEquals(1, answers(check).getCount());
        assertEquals("先令 t = sin x，再换上下限", text(answers(check).getChildAt(0), R.id.tv_content));
        // The intent must carry the answer's id and author and pass on the question's state
        // exactly as it was received.
        Intent i = tapAnswer(check, 0);
        assertEquals(AnswerDetaiActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("solveId", 0));
        assertEquals("娜娜", i.getStringExtra("nickname"));
        assertEquals(0, i.getIntExtra("state", -1));
        // Passing RESULT_OK back to the list of answers must close that screen as well.
        shadowOf(check).receiveResult(i, Activity.RESULT_OK, null);
        assertTrue(check.isFinishing());

        // Problem 4 has no answers here, so the screen shows the "暂无回答" toast and leaves its list
        // empty.
        CheckAnswerActivity none = start(intent(CheckAnswerActivity.class).putExtra("problemId", 4), CheckAnswerActivity.class);
        waitForToast("暂无回答");
        assertEquals(0, answers(none).getCount());
    }

    @Test
    public void schoolmateDetailShowsProfileAndStartsChat() throws Exception {
        // Row 2 was asked by 娜娜, user id 2, whose avatar opens her profile.
        QuesDetailActivity detail = detail(main("2016001"), 2);
        detail.findViewById(R.id.head).performClick();
        Intent i = nextStarted(detail);
        assertEquals(2, i.getIntExtra("userId", 0));
        SchoolmateDetailActivity mate = start(i, SchoolmateDetailActivity.class);
        View v = mate.getWindow().getDecorView();
        // The profile loads asynchronously, so the test waits for the name before it reads the
        // other fields.
        waitUntil(() -> text(v, R.id.tv_name).equals("娜娜"));
        assertEquals("2016002", text(v, R.id.person_id));
        assertEquals("外国语学院", text(v, R.id.person_academe));
        assertEquals("英语", text(v, R.id.person_profession));
        assertEquals("10002", text(v, R.id.person_qqnumber));
        assertEquals("天天向上", text(v, R.id.person_signature));
        mate.findViewById(R.id.tv_chat).performClick();
        // Chat is opened as an ACTION_VIEW intent on a private-conversation URI, which names the
        // other user by id and uses her nickname as the title.
        Intent chat = nextStarted(mate);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        Uri uri = chat.getData();
        assertEquals("/conversation/private", uri.getPath());
        assertEquals("2", uri.getQueryParameter("targetId"));
        assertEquals("娜娜", uri.getQueryParameter("title"));
    }
}
