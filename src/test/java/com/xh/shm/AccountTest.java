/*
 * Drives the account screens end to end under Robolectric against the test server: logging in with
 * right and wrong passwords, auto-login on relaunch when remember is ticked, fetching a missing
 * chat token, logging out from either info screen, changing the password, and MainActivity's tab
 * and back-key behaviour. Most steps go through the real views by typing and clicking, then read
 * back Const.user, Const.LOGIN_STATE, toasts and the queue of started activities. The helpers keep
 * that queue in order: last() drains it, so each login or relaunch clears old intents first and
 * the next open() sees only the newest one. LOGIN_STATE is 0 after logout, 1 for the student
 * account 2016001 and 2 for the account xsh.
 */
package com.xh.shm;

import static com.xh.shm.TestApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xh.shm.Activity.LoginActivity;
import com.xh.shm.Activity.MainActivity;
import com.xh.shm.Activity.PersonalInfoActivity;
import com.xh.shm.Activity.PublicInfoActivity;
import com.xh.shm.Activity.UpdatePasswordActivity;
import com.xh.shm.Activity.WelcomeActivity;
import com.xh.shm.fragment.InformationFragment;
import com.xh.shm.fragment.LoginInfoFragment;
import com.xh.shm.fragment.PublicInfoFragment;
import com.xh.shm.fragment.QuestionFragment;
import com.xh.shm.util.Const;
import com.xh.shm.util.MD5Utils;
import com.xh.shm.util.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /** The last activity the app started, dropping any earlier ones still queued. */
    private static Intent last() {
        Intent intent, last = null;
        // Each getNextStartedActivity call removes the intent it returns, so the loop empties the
        // queue and keeps the final one. With nothing started it returns null, which the
        // wrong-password case relies on.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    private static <T extends Activity> T open(Class<T> activity) {
        // If nothing was started, next is null and the component lookup throws rather than failing
        // the assertion.
        Intent next = last();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return start(next, activity);
    }

    private static LoginActivity logIn(String username, String password, boolean remember) throws Exception {
        // Reset first so the wait below can't be satisfied by a toast left over from an earlier
        // step.
        ShadowToast.reset();
        // Drains intents from before this login so a following open() finds only the one this
        // login starts.
        last();
        LoginActivity activity = start(LoginActivity.class);
        ((CheckBox) activity.findViewById(R.id.remenber_password)).setChecked(remember);
        type(activity, R.id.login_username, username);
        type(activity, R.id.login_password, password);
        activity.findViewById(R.id.login).performClick();
        // Success finishes LoginActivity and failure shows a toast; waiting for either lets
        // callers check on the returned activity which one happened.
        waitUntil(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    /** A new launch of the app: a fresh process has no user, WelcomeActivity opens MainActivity. */
    private static Intent relaunch() throws Exception {
        // Clearing both statics mimics a new process, so any user seen afterwards must come from
        // WelcomeActivity's remembered login.
        Const.user = null;
        Const.LOGIN_STATE = 0;
        last();
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // peek leaves the intent queued, so the last() call below can still return it.
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return last();
    }

    @Test
    public void logInOpensTheAccountsTabsAndAWrongPasswordIsRefused() throws Exception {
        // A wrong password leaves no user, keeps the login screen open and starts nothing.
        LoginActivity wrong = logIn("2016001", "654321", false);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(Const.user);
        assertFalse(wrong.isFinishing());
        assertNull(last());

        logIn("2016001", "123456", false);
        MainActivity student = open(MainActivity.class);
        assertEquals(1, Const.LOGIN_STATE);
        // The info tab depends on the kind of account: the student gets InformationFragment
        // showing its nickname, and xsh below gets PublicInfoFragment.
        Fragment info = tab(student, R.id.rdo_info, "TAG_INFO");
        assertTrue(info instanceof InformationFragment);
        assertEquals("阿伟", ((TextView) info.getView().findViewById(R.id.tv_name)).getText().toString());
        assertTrue(tab(student, R.id.rdo_question, "TAG_QUESTION") instanceof QuestionFragment);

        logIn("xsh", "123456", false);
        MainActivity office = open(MainActivity.class);
        assertEquals(2, Const.LOGIN_STATE);
        assertTrue(tab(office, R.id.rdo_info, "TAG_INFO") instanceof PublicInfoFragment);
    }

    @Test
    public void rememberMeLogsInOnTheNextLaunchOnlyWhenTicked() throws Exception {
        logIn("2016001", "123456", true);
        Intent next = relaunch();
        // Const.user may still be null when relaunch returns, so the test waits for the remembered
        // login to set it.
        waitUntil(() -> Const.user != null);
        assertEquals("2016001", Const.user.getUsername());
        assertEquals(1, Const.LOGIN_STATE);
        assertTrue(tab(start(next, MainActivity.class), R.id.rdo_info, "TAG_INFO") instanceof InformationFragment);

        // Logging in again with remember unticked drops the stored login, so the next launch has
        // no user.
        logIn("2016001", "123456", false);
        relaunch();
        assertNull(Const.user);
    }

    @Test
    public void logInWithoutAChatTokenFetchesOneAndConnectsAgain() throws Exception {
        // Account 2016002 starts without a chat token. MainActivity must obtain one and save it
        // both locally and on the server, and its prefix carries the user id 2 that serverUser
        // reads.
        logIn("2016002", "123456", false);
        open(MainActivity.class);
        waitUntil(() -> !Const.user.getToken().isEmpty());
        assertTrue(Const.token.startsWith("token-2-"));
        assertEquals(Const.token, Const.user.getToken());
        assertEquals(Const.token, serverUser(2).getToken());
    }

    private static void assertLoggedOut() throws Exception {
        assertNull(Const.user);
        assertEquals(0, Const.LOGIN_STATE);
        // Masking with both flags and comparing to both requires NEW_TASK and CLEAR_TASK to be set
        // together, so the screen after logout replaces the whole back stack.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getFlags() & clear);
        // The peek above left the intent queued for open().
        MainActivity main = open(MainActivity.class);
        assertTrue(tab(main, R.id.rdo_info, "TAG_INFO") instanceof LoginInfoFragment);
        assertTrue(tab(main, R.id.rdo_question, "TAG_QUESTION") instanceof LoginInfoFragment);
        // Logout must also forget the remembered login, so a relaunch finds no user.
        relaunch();
        assertNull(Const.user);
    }

    @Test
    public void logOutFromEitherInfoScreenEndsTheSessionAndAutoLogin() throws Exception {
        logIn("2016001", "123456", true);
        MainActivity main = open(MainActivity.class);
        // The student reaches the quit button through ll_my_info on the info tab; xsh below goes
        // through puinfor.
        tab(main, R.id.rdo_info, "TAG_INFO").getView().findViewById(R.id.ll_my_info).performClick();
        PersonalInfoActivity person = open(PersonalInfoActivity.class);
        person.findViewById(R.id.btn_quit).performClick();
        assertLoggedOut();

        logIn("xsh", "123456", true);
        main = open(MainActivity.class);
        tab(main, R.id.rdo_info, "TAG_INFO").getView().findViewById(R.id.puinfor).performClick();
        PublicInfoActivity office = open(PublicInfoActivity.class);
        office.findViewById(R.id.btn_quit).performClick();
        assertLoggedOut();
    }

    private static void submit(UpdatePasswordActivity activity, String password, String again) {
        type(activity, R.id.new_password, password);
        type(activity, R.id.new_password_twice, again);
        activity.findViewById(R.id.btn_commit_update).performClick();
    }

    @Test
    public void changePasswordStoresTheNewOneEverywhere() throws Exception {
        logIn("2016001", "123456", true);
        UpdatePasswordActivity update = start(UpdatePasswordActivity.class);
        // Empty and mismatched entries each get their own toast and keep the screen open.
        submit(update, "", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(update, "654321", "654312");
        assertEquals("两次密码不一致 请检查后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        submit(update, "654321", "654321");
        waitForToast("修改成功");
        assertTrue(update.isFinishing());
        // The password is stored as its MD5 hash, both in Const.user and on the server.
        String md5 = MD5Utils.md5("654321");
        assertEquals(md5, Const.user.getPassword());
        assertEquals(md5, serverUser(1).getPassword());

        // The remembered login must carry the new hash. After that the old password is refused and
        // the new one accepted.
        relaunch();
        waitUntil(() -> Const.user != null);
        assertEquals(md5, Const.user.getPassword());
        assertFalse(logIn("2016001", "123456", false).isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn("2016001", "654321", false).isFinishing());
        // The recorded requests must hold neither the new hash nor the old one; passing the log as
        // the message prints it on failure.
        String log = server.requests().toString();
        assertFalse(log, log.contains(md5) || log.contains(MD5Utils.md5("123456")));
    }

    @Test
    public void mainKeepsItsTabsRefreshesPointsAndHintsBeforeExit() throws Exception {
        logIn("2016001", "123456", false);
        // Built through a controller rather than start() so the test can pause and resume
        // MainActivity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, last()).setup();
        MainActivity main = controller.get();
        // The notice tab is shown on start, so its fragment exists before any tab is clicked.
        Fragment notice = main.getFragmentManager().findFragmentByTag("TAG_NOTICE");
        Fragment question = tab(main, R.id.rdo_question, "TAG_QUESTION");
        Fragment info = tab(main, R.id.rdo_info, "TAG_INFO");
        assertTrue(question.isHidden());
        // Switching back returns the same fragment objects: tabs are hidden and shown rather than
        // rebuilt, and only the current one is visible.
        assertSame(notice, tab(main, R.id.rdo_notice, "TAG_NOTICE"));
        assertSame(question, tab(main, R.id.rdo_question, "TAG_QUESTION"));
        assertSame(info, main.getFragmentManager().findFragmentByTag("TAG_INFO"));
        assertFalse(question.isHidden());
        assertTrue(notice.isHidden() && info.isHidden());

        // The question is posted straight to the server without going through the app. The points
        // change reaches Const.user only after the pause and resume below make MainActivity reload
        // it.
        NetUtil.GetStrFromUrl(String.format(Const.PUT_NEW_QUESTION, "t", "c", 0, 1, 30, 0));
        controller.pause().resume();
        waitUntil(() -> Const.user.getPoints() == 70);
        // The personal screen must show the refreshed value too.
        PersonalInfoActivity person = start(PersonalInfoActivity.class);
        assertEquals("70", ((TextView) person.findViewById(R.id.person_points)).getText().toString());

        // A single back press only shows the press-again hint and keeps MainActivity open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
