/*
 * Tests the info tab and the screens behind it: row navigation, editing the personal and public
 * profiles, changing the avatar through the gallery or the camera followed by a crop, feedback,
 * the update check and download, and chat entries. The test plays the device side itself. It
 * delivers activity results for the picker, camera and crop, writes the image files those apps
 * would write, and acts as the download manager by writing the APK and broadcasting completion.
 * MediaScanner answers the app's media provider call with a fixed Uri and records the file path it
 * was given, which changeAvatar later reads. infoTab logs in through the real login screen and
 * stores the MainActivity controller in main, which opens() and the badge checks then use.
 */
package com.xh.shm;

import static com.xh.shm.TestApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.Activity.FeedbackActivity;
import com.xh.shm.Activity.LoginActivity;
import com.xh.shm.Activity.MainActivity;
import com.xh.shm.Activity.MyAnswerActivity;
import com.xh.shm.Activity.MyEnrollActivity;
import com.xh.shm.Activity.MyQuestionActivity;
import com.xh.shm.Activity.PersonalInfoActivity;
import com.xh.shm.Activity.PublicInfoActivity;
import com.xh.shm.Activity.SchoolmateDetailActivity;
import com.xh.shm.Activity.WelcomeActivity;
import com.xh.shm.javaBean.Users;
import com.xh.shm.util.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Objects;

import io.rong.imkit.RongIM;

public class PersonalCentreTest extends AppTest {
    /**
     * Intent action of the crop screen; changeAvatar and the cancelled-camera check compare
     * against it.
     */
    private static final String CROP = "com.android.camera.action.CROP";
    /**
     * Set by infoTab, so it is meaningful only after infoTab has run in the same test.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void infoRowsOpenTheirScreens() throws Exception {
        View tab = infoTab("2016001", false);
        assertEquals("阿伟", text(tab, R.id.tv_name));
        opens(tab, R.id.ll_my_info, PersonalInfoActivity.class);
        opens(tab, R.id.imv_avatar, PersonalInfoActivity.class);
        opens(tab, R.id.ll_my_joined, MyEnrollActivity.class);
        opens(tab, R.id.ll_my_answer, MyAnswerActivity.class);
        opens(tab, R.id.ll_my_question, MyQuestionActivity.class);
        opens(tab, R.id.ll_feedback, FeedbackActivity.class);
        tab.findViewById(R.id.ll_my_mail).performClick();
        assertEquals("rong://com.xh.shm/conversationlist?private=false", nextStarted(main.get()).getDataString());

        tab = infoTab("xsh", false);
        assertEquals("学生会", text(tab, R.id.tv_name));
        opens(tab, R.id.puinfor, PublicInfoActivity.class);
        opens(tab, R.id.imv_avatar, PublicInfoActivity.class);
        opens(tab, R.id.mypublish_pu, MyEnrollActivity.class);
        opens(tab, R.id.feedback_pu, FeedbackActivity.class);
        tab.findViewById(R.id.ll_my_mail).performClick();
        assertEquals("rong://com.xh.shm/conversationlist?private=false", nextStarted(main.get()).getDataString());
        // A server version of 1.0 counts as no update, while 1.2 in the update test brings up the
        // dialog.
        server.setLatestVersion("1.0", "download/shm.apk");
        tab.findViewById(R.id.update_pu).performClick();
        waitForToast("已经是最新版本了~");
    }

    @Test
    public void personalInfoShowsAndSavesProfile() throws Exception {
        login("2016001", "123456");
        PersonalInfoActivity screen = start(PersonalInfoActivity.class);
        // These values come from the server's seeded record for user 1.
        assertEquals("张伟", text(screen, R.id.tv_name));
        assertEquals("2016001", text(screen, R.id.person_id));
        assertEquals("信息工程学院", text(screen, R.id.person_academe));
        assertEquals("软件工程", text(screen, R.id.person_profession));
        assertEquals("100", text(screen, R.id.person_points));
        assertEquals("阿伟", text(screen, R.id.edtv_nickname));
        assertEquals("13800000001", text(screen, R.id.edt_phone));
        assertEquals("10001", text(screen, R.id.person_qqnumber));
        assertEquals("好好学习", text(screen, R.id.person_signature));
        // The & and ? must survive the request unchanged, because the loop below compares them
        // with the stored copies.
        type(screen, R.id.person_signature, "天天 & 向上?");
        type(screen, R.id.edtv_nickname, "伟哥");
        type(screen, R.id.person_qqnumber, "12345");
        type(screen, R.id.edt_phone, "13900000009");
        screen.findViewById(R.id.person_update).performClick();
        waitForToast("修改成功");
        assertTrue(screen.isFinishing());
        // Both the local user and server user 1 must hold every edit, and the academe must be
        // unchanged.
        for (Users u : new Users[]{Const.user, serverUser(1)}) {
            assertEquals("天天 & 向上?", u.getSignature());
            assertEquals("伟哥", u.getNickname());
            assertEquals("12345", u.getQqnumber());
            assertEquals("13900000009", u.getPhoneNumber());
            assertEquals("信息工程学院", u.getAcademe());
        }
    }

    @Test
    public void publicInfoSavesSignatureAndQq() throws Exception {
        login("xsh", "123456");
        // xsh is server user 3; this screen edits only the signature and the QQ number.
        PublicInfoActivity screen = start(PublicInfoActivity.class);
        assertEquals("学生会", text(screen, R.id.tv_name));
        assertEquals("20001", text(screen, R.id.person_qqnumber));
        assertEquals("服务同学", text(screen, R.id.person_signature));
        type(screen, R.id.person_signature, "服务 & 同学");
        type(screen, R.id.person_qqnumber, "20009");
        screen.findViewById(R.id.person_update).performClick();
        waitForToast("修改成功");
        assertTrue(screen.isFinishing());
        for (Users u : new Users[]{Const.user, serverUser(3)}) {
            assertEquals("服务 & 同学", u.getSignature());
            assertEquals("20009", u.getQqnumber());
        }
    }

    @Test
    public void avatarChangesOnBothScreens() throws Exception {
        // Registers MediaScanner under the media authority so that the camera path can obtain its
        // output Uri from it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        login("2016001", "123456");
        PersonalInfoActivity personal = start(PersonalInfoActivity.class);
        // Each change uses a different crop size, so the width of the served image shows which
        // upload the server kept.
        changeAvatar(personal, 0, 20);
        changeAvatar(personal, 1, 30);
        assertEquals(Const.user.getPortraitUrl(), serverUser(1).getPortraitUrl());
        // Quits the student account before logging in the public account tw, which is server user
        // 4.
        personal.findViewById(R.id.btn_quit).performClick();

        login("tw", "123456");
        PublicInfoActivity pub = start(PublicInfoActivity.class);
        changeAvatar(pub, 0, 40);
        changeAvatar(pub, 1, 50);
        assertEquals(Const.user.getPortraitUrl(), serverUser(4).getPortraitUrl());

        // a cancelled camera starts no crop
        sheetRow(pub, 1).performClick();
        ShadowActivity shadow = shadowOf(pub);
        // Cancelling the camera result must not lead to a crop screen.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        notStarted(pub, CROP);
    }

    @Test
    public void feedbackReachesServerAndEmptyIsRefused() throws Exception {
        login("2016002", "123456");
        FeedbackActivity screen = start(FeedbackActivity.class);
        // Empty feedback is refused locally: a toast appears and the server records nothing.
        screen.findViewById(R.id.btn_feedback).performClick();
        assertEquals("请输入您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(server.advices().isEmpty());
        type(screen, R.id.edtv_feedback, "希望增加夜间模式 & 更多?");
        screen.findViewById(R.id.btn_feedback).performClick();
        waitForToast("意见已成功提交");
        assertTrue(screen.isFinishing());
        // The server records feedback as the username, a colon, then the text.
        assertEquals("2016002: 希望增加夜间模式 & 更多?", server.advices().get(0));
    }

    @Test
    public void updateCheckQueuesDownloadAndRefusesUnsignedApk() throws Exception {
        View tab = infoTab("2016001", false);
        server.setLatestVersion("1.2", "download/shm.apk");
        // Version 1.2 on the server brings up the update dialog.
        tab.findViewById(R.id.ll_update).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检查到新版本，是否立即更新？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());

        Context app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        // Confirming queues exactly one download, whose Uri is the server base plus the APK path.
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(server.url() + "download/shm.apk", shadowOf(request).getUri().toString());
        // the download manager's part
        File apk = new File(shadowOf(request).getDestination().getPath());
        // Writes the served APK to the request's destination and marks the request successful, as
        // the download manager would.
        apk.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(apk)) {
            out.write(fetch(shadowOf(request).getUri().toString()));
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Answers queries on the downloaded-file Uri with a one-row cursor whose DATA column holds
        // the APK path.
        RoboCursor file = new RoboCursor();
        file.setColumnNames(List.of(MediaStore.MediaColumns.DATA));
        file.setResults(new Object[][]{{apk.getPath()}});
        shadowOf(app.getContentResolver()).setCursor(downloads.getUriForDownloadedFile(id), file);
        // A completion broadcast for another id must be ignored, so the toast stays at the
        // download-start text.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        idle();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // With the right id the file fails the package check, and no ACTION_VIEW install screen is
        // started.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        notStarted(main.get(), Intent.ACTION_VIEW);

        server.setLatestVersion("1.0", "download/shm.apk");
        tab.findViewById(R.id.ll_update).performClick();
        waitForToast("已经是最新版本了~");
        // The null version shows the same text, so the toast count, not the text, proves that a
        // new toast appeared.
        int shown = ShadowToast.shownToastCount();
        server.setLatestVersion(null, null);
        tab.findViewById(R.id.ll_update).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("已经是最新版本了~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatEntriesFollowTheChatStandIn() throws Exception {
        // Remember is ticked so that the welcome screen later logs in again on its own.
        View tab = infoTab("2016001", true);
        View badge = tab.findViewById(R.id.tv_badge);
        // The unread count is read on resume: 3 shows the badge and 0 hides it.
        RongIM.getInstance().setTotalUnreadCount(3);
        main.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        RongIM.getInstance().setTotalUnreadCount(0);
        main.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
        chatWith(2, "娜娜");

        // Const.user is still set at this point, so waiting for a different object shows that
        // WelcomeActivity's auto-login replaced it.
        Users loggedIn = Const.user;
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitUntil(() -> Const.user != loggedIn && welcome.isFinishing());
        assertEquals("2016001", Const.user.getUsername());
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        chatWith(3, "学生会");
    }

    private View infoTab(String user, boolean remember) throws Exception {
        // Logs in through the real screen so the remember box can be set, then waits until that
        // screen finishes.
        LoginActivity login = start(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.remenber_password)).setChecked(remember);
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);
        // A controller, rather than start(), keeps MainActivity available to pause and resume for
        // the badge checks.
        main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
        return tab(main.get(), R.id.rdo_info, "TAG_INFO").getView();
    }

    private void opens(View tab, int row, Class<? extends Activity> screen) {
        tab.findViewById(row).performClick();
        assertEquals(screen.getName(), nextStarted(main.get()).getComponent().getClassName());
    }

    private static void notStarted(Activity from, String action) {
        // peek leaves the queue untouched. The check passes when nothing was started or when the
        // next intent has a different action.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertTrue(next == null || !action.equals(next.getAction()));
    }

    private static View sheetRow(Activity screen, int row) {
        screen.findViewById(R.id.person_pic).performClick();
        // The chooser dialog's content holds one container whose children are the three option
        // rows, in order.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        String[] items = {"从手机相册选择", "拍照", "取消"};
        assertEquals(items.length, rows.getChildCount());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], ((TextView) rows.getChildAt(i)).getText().toString());
        }
        return rows.getChildAt(row);
    }

    /** Plays gallery (row 0) or camera (row 1), then the crop (a size x size image); checks the upload. */
    private static void changeAvatar(Activity screen, int row, int size) throws Exception {
        // Kept so the test can wait until the upload replaces this URL.
        String old = Const.user.getPortraitUrl();
        sheetRow(screen, row).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent source = shadow.getNextStartedActivityForResult().intent;
        File picked;
        Intent data = null;
        if (row == 0) {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            // Gallery: the picked file's Uri comes back as the result data, and the size in the
            // name keeps the files of different calls apart.
            picked = new File(Environment.getExternalStorageDirectory(), "picked" + size + ".jpg");
            data = new Intent().setData(Uri.fromFile(picked));
        } else {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            // Camera: the output Uri must be the one MediaScanner returned, and the path the app
            // passed to it is where the photo lives.
            assertEquals(MediaScanner.SCANNED, source.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            picked = new File(MediaScanner.file);
        }
        // The source photo is always 100 by 100, unlike the crop, so the widths tell the two
        // apart.
        image(picked, 100);
        shadow.receiveResult(source, Activity.RESULT_OK, data);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CROP, crop.getAction());
        // the app's path constant may hold an earlier test's storage folder
        assertEquals(picked.getName(), crop.getData().getLastPathSegment());
        // Writes the cropped image, size by size, to the Uri that the crop intent names as its
        // output.
        image(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), size);
        if (row == 0) { // the crop writes its own file, not over the gallery's photo
            assertEquals(100, BitmapFactory.decodeFile(picked.getPath()).getWidth());
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        waitUntil(() -> !Objects.equals(old, Const.user.getPortraitUrl()));
        String url = Const.user.getPortraitUrl();
        // The new URL lies under the server's portrait path, and the avatar view's controller must
        // be loading it.
        assertTrue(url.startsWith(server.url() + "users/portrait/"));
        SimpleDraweeView avatar = screen.findViewById(R.id.person_pic);
        assertTrue(avatar.getController().toString().contains(url));
        byte[] served = fetch(url);
        // The served image's width equals size, for example 20 for the first gallery change, so
        // the server holds the crop and not the 100-pixel source.
        assertEquals(size, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response body; used for the APK and for the served avatars.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void image(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank size by size ARGB bitmap saved as JPEG at quality 90; only its width is
            // checked later.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void chatWith(int id, String name) throws Exception {
        String key = "" + id;
        // The user's info is absent from the cache before the detail screen opens, and must be
        // cached under the id as a string once the chat starts.
        assertNull(RongIM.getInstance().getUserInfoFromCache(key));
        SchoolmateDetailActivity detail = start(intent(SchoolmateDetailActivity.class).putExtra("userId", id), SchoolmateDetailActivity.class);
        // The chat button gets its listener only after the detail has loaded, so the wait keeps
        // the click from landing too early.
        waitUntil(() -> detail.findViewById(R.id.tv_chat).hasOnClickListeners());
        detail.findViewById(R.id.tv_chat).performClick();
        assertEquals("rong://com.xh.shm/conversation/private?targetId=" + id + "&title=" + Uri.encode(name),
                nextStarted(detail).getDataString());
        waitUntil(() -> RongIM.getInstance().getUserInfoFromCache(key) != null);
        assertEquals(name, RongIM.getInstance().getUserInfoFromCache(key).getName());
    }

    /** The device's media provider: scans a camera intent's file into a media Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Fixed Uri that call() hands back and that changeAvatar expects as the camera's
         * EXTRA_OUTPUT.
         */
        static final Uri SCANNED = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        /**
         * Path passed as arg to the most recent call(); it is static so changeAvatar can read it.
         */
        static String file;

        @Override public Bundle call(String method, String arg, Bundle extras) {
            file = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
            return out;
        }
        /**
         * Returning true lets the provider start; the remaining operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
