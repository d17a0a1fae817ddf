/*
 * Exercises the notice list on MainActivity and the screens it leads to (publishing, joining,
 * member lists, deletion, my activities and network failure) against the server's three seeded
 * notices. Rows show newest first, so row 0 is notice 3, row 1 is notice 2 (30 places, published
 * by xsh) and row 2 is notice 1, and the assertions depend on these positions. Server state is
 * changed either through the UI or directly with get(Const.JOIN_ACTION, user, notice) and
 * get(Const.DELETE_NOTICE, notice). After such a change, refresh() pulls the list and waits for
 * the expected row count. Helpers that open a screen take its intent from nextStarted, which is
 * why main() first discards the intents raised while loading.
 */
package com.xh.shm;

import static com.xh.shm.TestApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.xh.shm.Activity.ActionMemberActivity;
import com.xh.shm.Activity.EnrollActivity;
import com.xh.shm.Activity.MainActivity;
import com.xh.shm.Activity.MyEnrollActivity;
import com.xh.shm.Activity.PublishNoticeActivity;
import com.xh.shm.util.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class NoticeTest extends AppTest {

    private static MainActivity main(String user) throws Exception {
        // Logs in through AppTest.login, opens the MainActivity that login starts, then waits for
        // the three seeded notices to load.
        MainActivity main = start(nextStarted(login(user, "123456")), MainActivity.class);
        waitUntil(() -> count(main) == 3);
        // Calls nextStarted until it returns null, so later nextStarted(main) calls see only
        // intents from the test's own clicks.
        while (nextStarted(main) != null) {
        }
        return main;
    }

    private static int count(Activity a) {
        // Counts items in the adapter rather than laid-out children, so rows off screen are
        // counted too.
        return ((RecyclerView) a.findViewById(R.id.list_notice)).getAdapter().getItemCount();
    }

    private static View row(Activity a, int i) {
        RecyclerView list = a.findViewById(R.id.list_notice);
        // Scrolling and then idling lays the row out; without this,
        // findViewHolderForAdapterPosition returns null for an off-screen position.
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static void refresh(Activity a, int rows) throws Exception {
        // Triggers the swipe layout's refresh; the wait fails the test if the new count never
        // appears.
        pullToRefresh(a.findViewById(R.id.srlayout_ques));
        waitUntil(() -> count(a) == rows);
    }

    private static void tap(View v, String toast) throws Exception {
        // Clears earlier toasts before the click whose toast is awaited.
        ShadowToast.reset();
        v.performClick();
        waitForToast(toast);
    }

    private static <T extends Activity> T open(Activity from, View v, Class<T> type) {
        v.performClick();
        // The click must have started the expected screen, which is then started from that same
        // intent.
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(next, type);
    }

    @Test
    public void noticeListShowsPlacesLeftAndRefreshes() throws Exception {
        MainActivity main = main("2016001");
        // Student accounts get no publish button; it is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageButton_add).getVisibility());
        View activity = row(main, 0);
        assertEquals("团日活动报名", text(activity, R.id.putitle));
        assertEquals("校团委", text(activity, R.id.pu_id));
        // Notice 3 is an activity with one place left. Notice 1 is a plain notice, so its places
        // view is GONE.
        assertEquals("1", text(activity, R.id.pnum));
        assertEquals(View.VISIBLE, shown(activity, R.id.number_left));
        assertEquals("期末考试安排通知", text(row(main, 2), R.id.putitle));
        assertEquals(View.GONE, shown(row(main, 2), R.id.number_left));

        get(Const.DELETE_NOTICE, 3);
        refresh(main, 2);
        assertEquals("迎新晚会志愿者招募", text(row(main, 0), R.id.putitle));
    }

    @Test
    public void publicAccountPublishesNoticeAndActivity() throws Exception {
        MainActivity main = main("xsh");
        View add = main.findViewById(R.id.imageButton_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        PublishNoticeActivity publish = open(main, add, PublishNoticeActivity.class);
        View submit = publish.findViewById(R.id.btn_submit);
        // Submit is refused until both the title and the content are filled.
        tap(submit, "请填写完整");
        type(publish, R.id.title_edt, "班会通知");
        tap(submit, "请填写完整");
        type(publish, R.id.content_edt, "周五开班会");
        tap(submit, "提交成功");
        assertTrue(publish.isFinishing());

        publish = open(main, add, PublishNoticeActivity.class);
        type(publish, R.id.title_edt, "篮球赛报名");
        type(publish, R.id.content_edt, "限 5 队");
        ((SwitchCompat) publish.findViewById(R.id.btn_notice)).setChecked(true);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.number_layout).getVisibility());
        submit = publish.findViewById(R.id.btn_submit);
        tap(submit, "请输入人数");
        type(publish, R.id.number_edt, "0");
        tap(submit, "请输入人数");
        type(publish, R.id.number_edt, "5");
        tap(submit, "提交成功");
        assertTrue(publish.isFinishing());

        // There are five rows after the refresh. The two new notices sit on top with the latest
        // first, and the plain one shows no places.
        refresh(main, 5);
        assertEquals("篮球赛报名", text(row(main, 0), R.id.putitle));
        assertEquals("5", text(row(main, 0), R.id.pnum));
        assertEquals("班会通知", text(row(main, 1), R.id.putitle));
        assertEquals("周五开班会", text(row(main, 1), R.id.puques_content));
        assertEquals(View.GONE, shown(row(main, 1), R.id.number_left));
    }

    @Test
    public void studentJoinsActivityAndChatsWithPublisher() throws Exception {
        MainActivity main = main("2016001");
        // Row 1 is notice 2, which has 30 places and was published by xsh. xsh is user 3, so the
        // chat targets id 3.
        EnrollActivity enroll = open(main, row(main, 1), EnrollActivity.class);
        View page = enroll.getWindow().getDecorView();
        assertEquals("迎新晚会志愿者招募", text(page, R.id.putitle));
        assertEquals("学生会", text(page, R.id.pu_id));
        assertEquals("招募晚会志愿者 30 名", text(page, R.id.puques_content));
        assertEquals("30", text(page, R.id.pnum));

        enroll.findViewById(R.id.ll_chat).performClick();
        Intent chat = nextStarted(enroll);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("rong://com.xh.shm/conversation/private?targetId=3&title=" + android.net.Uri.encode("学生会"),
                chat.getData().toString());

        // A successful join closes the screen and, after a refresh, takes one place, so 30 becomes
        // 29.
        tap(enroll.findViewById(R.id.tv_join), "报名成功");
        assertTrue(enroll.isFinishing());
        refresh(main, 3);
        assertEquals("29", text(row(main, 1), R.id.pnum));
    }

    @Test
    public void joinIsRefusedWhenJoinedFullOrWithoutPhone() throws Exception {
        get(Const.JOIN_ACTION, 1, 2);
        get(Const.JOIN_ACTION, 2, 3);
        // Before this login, user 2 took notice 3's single place, so that notice shows as full.
        // User 1 had already joined notice 2, so joining it again is refused.
        MainActivity main = main("2016001");
        assertEquals(View.GONE, shown(row(main, 0), R.id.number_left));
        EnrollActivity full = open(main, row(main, 0), EnrollActivity.class);
        // A full activity hides both the join button and the places count.
        assertEquals(View.GONE, full.findViewById(R.id.tv_join).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.number_left).getVisibility());
        EnrollActivity joined = open(main, row(main, 1), EnrollActivity.class);
        tap(joined.findViewById(R.id.tv_join), "报名失败，可能您已报名过该活动或名额已满");
        assertFalse(joined.isFinishing());

        // Account 2016002 has no phone number, so its join is refused. The places stay at 29,
        // which is 30 less user 1's earlier join.
        main = main("2016002");
        EnrollActivity enroll = open(main, row(main, 1), EnrollActivity.class);
        tap(enroll.findViewById(R.id.tv_join), "请先去个人中心填写手机号");
        assertFalse(enroll.isFinishing());
        refresh(main, 3);
        assertEquals("29", text(row(main, 1), R.id.pnum));
    }

    @Test
    public void publisherSeesMembersOfOwnActivityOnly() throws Exception {
        MainActivity main = main("xsh");
        // xsh did not publish notice 3, so tapping it shows a refusal and starts no screen.
        tap(row(main, 0), "您不是活动发起者，无法查看报名列表");
        assertNull(nextStarted(main));

        // Notice 2 belongs to xsh but has no joins yet, so the member screen shows its empty
        // toast.
        row(main, 1).performClick();
        start(nextStarted(main), ActionMemberActivity.class);
        waitForToast("暂无报名者");

        get(Const.JOIN_ACTION, 1, 2);
        get(Const.JOIN_ACTION, 2, 2);
        // Once users 1 and 2 have joined on the server, the row opens the member list with
        // noticeId 2. The list shows each member's name, number, phone and sex icon, with user 1
        // first.
        row(main, 1).performClick();
        Intent next = nextStarted(main);
        assertEquals(2, next.getIntExtra("noticeId", 0));
        ListView list = start(next, ActionMemberActivity.class).findViewById(R.id.list_member);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View member = list.getChildAt(0);
        assertEquals("张伟", text(member, R.id.tv_userid));
        assertEquals("2016001", text(member, R.id.tv_learn_number));
        assertEquals("13800000001", text(member, R.id.tv_telephone_number));
        assertEquals(R.drawable.male, icon(member, R.id.sex));
        assertEquals("李娜", text(list.getChildAt(1), R.id.tv_userid));
        assertEquals(R.drawable.female, icon(list.getChildAt(1), R.id.sex));
    }

    @Test
    public void publisherDeletesOwnNoticeByLongPress() throws Exception {
        MainActivity main = main("xsh");
        // performLongClick returns whether a listener handled the press. It is false on notice 3,
        // which xsh did not publish, and true on notice 1, which it did.
        assertFalse(row(main, 0).performLongClick());
        assertTrue(row(main, 2).performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除该通知？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        idle();
        // The row leaves the local list straight after confirmation, and the refresh then shows
        // that the server deleted it too.
        assertEquals(2, count(main));
        refresh(main, 2);
        assertEquals("迎新晚会志愿者招募", text(row(main, 1), R.id.putitle));
    }

    @Test
    public void myActivitiesListsJoinedOrPublishedAndRefreshes() throws Exception {
        get(Const.JOIN_ACTION, 1, 3);
        // User 1 joined notice 3 before this login, so My Joined starts with one row.
        MainActivity main = main("2016001");
        // The info tab must be shown first so that its ll_my_joined row exists in main's view
        // tree.
        tab(main, R.id.rdo_info, "TAG_INFO");
        MyEnrollActivity mine = open(main, main.findViewById(R.id.ll_my_joined), MyEnrollActivity.class);
        waitUntil(() -> count(mine) == 1);
        assertEquals("团日活动报名", text(row(mine, 0), R.id.putitle));
        get(Const.JOIN_ACTION, 1, 2);
        // After also joining notice 2, the pull refresh shows both notices, newest first.
        refresh(mine, 2);
        assertEquals("迎新晚会志愿者招募", text(row(mine, 1), R.id.putitle));

        main = main("xsh");
        tab(main, R.id.rdo_info, "TAG_INFO");
        // For xsh the same screen lists the notices it published, and tapping one opens that
        // notice's member list.
        MyEnrollActivity published = open(main, main.findViewById(R.id.mypublish_pu), MyEnrollActivity.class);
        waitUntil(() -> count(published) == 2);
        assertEquals("期末考试安排通知", text(row(published, 1), R.id.putitle));
        row(published, 0).performClick();
        Intent members = nextStarted(published);
        assertEquals(ActionMemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(2, members.getIntExtra("noticeId", 0));
    }

    @Test
    public void screensSayWhenTheServerCannotBeReached() throws Exception {
        MainActivity main = main("2016001");
        EnrollActivity enroll = open(main, row(main, 1), EnrollActivity.class);
        tab(main, R.id.rdo_info, "TAG_INFO");
        main.findViewById(R.id.ll_my_joined).performClick();
        Intent joined = nextStarted(main);
        // Intents are captured while the server is up, because main() needs it to log in; only the
        // screens started after this meet the outage.
        server.setDown(true);
        tap(enroll.findViewById(R.id.tv_join), "网络错误，请重试");
        assertFalse(enroll.isFinishing());
        offline(joined, MyEnrollActivity.class);

        server.setDown(false);
        main = main("xsh");
        row(main, 1).performClick();
        Intent members = nextStarted(main);
        tab(main, R.id.rdo_info, "TAG_INFO");
        main.findViewById(R.id.mypublish_pu).performClick();
        Intent published = nextStarted(main);
        server.setDown(true);
        offline(members, ActionMemberActivity.class);
        offline(published, MyEnrollActivity.class);
    }

    private static void offline(Intent intent, Class<? extends Activity> screen) throws Exception {
        // Reset first so that the awaited error toast comes from this screen's failed load.
        ShadowToast.reset();
        start(intent, screen);
        waitForToast("网络错误，请重试");
    }
}
