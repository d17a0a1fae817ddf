/*
 * Checks the first launch with nobody logged in. WelcomeActivity starts MainActivity and finishes,
 * the notice tab is NoticeFragment, and the question and info tabs show LoginInfoFragment. The
 * info tab's button starts LoginActivity.
 */
package com.xh.shm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xh.shm.Activity.LoginActivity;
import com.xh.shm.Activity.MainActivity;
import com.xh.shm.Activity.WelcomeActivity;
import com.xh.shm.fragment.LoginInfoFragment;
import com.xh.shm.fragment.NoticeFragment;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void welcomeOpensMainAndLoggedOutTabsOfferLogin() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // The wait needs both the started intent and the finish, so the test does not go on while
        // WelcomeActivity is still open.
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null && welcome.isFinishing());
        Intent next = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = start(next, MainActivity.class);
        assertTrue(main.getFragmentManager().findFragmentByTag("TAG_NOTICE") instanceof NoticeFragment);
        assertTrue(tab(main, R.id.rdo_question, "TAG_QUESTION") instanceof LoginInfoFragment);
        LoginInfoFragment info = (LoginInfoFragment) tab(main, R.id.rdo_info, "TAG_INFO");
        // nextStarted(main) sees the intent because the fragment starts LoginActivity through its
        // host.
        info.getView().findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
