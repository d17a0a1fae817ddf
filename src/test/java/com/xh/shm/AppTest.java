package com.xh.shm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.shm.Activity.LoginActivity;
import com.xh.shm.Activity.MainActivity;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.javaBean.Users;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the server stand-in that TestApplication starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> activity) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static Intent intent(Class<? extends Activity> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The resource an ImageView's drawable was made from. */
    protected static int icon(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The pull gesture ends in an animation Robolectric never draws, so the listener is called as it would be. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        waitUntil(() -> !layout.isRefreshing());
    }

    /** A GET of one of Const's URLs, straight to the server. */
    protected static String get(String url, Object... args) {
        return NetUtil.GetStrFromUrl(String.format(url, args));
    }

    /** The user as the server stores it. */
    protected static Users serverUser(int id) {
        ReturnData data = Const.gson.fromJson(get(Const.GET_PERSON_INFO, id), ReturnData.class);
        return Const.gson.fromJson(data.getData(), Users.class);
    }

    /** Taps a tab of MainActivity and gives the fragment it shows. */
    protected static Fragment tab(MainActivity main, int button, String tag) {
        main.findViewById(button).performClick();
        idle();
        return main.getFragmentManager().findFragmentByTag(tag);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through LoginActivity as a user does and waits for the answer. */
    protected static LoginActivity login(String username, String password) throws Exception {
        LoginActivity activity = start(LoginActivity.class);
        type(activity, R.id.login_username, username);
        type(activity, R.id.login_password, password);
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.login).performClick();
        waitUntil(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return activity;
    }
}
