/*
 * Lets the logged-in user edit the public profile held in Const.user (QQ number, signature and
 * portrait), log out, or open password change. Profile text goes out through UpdateInfoTask, which
 * copies the values into Const.user and closes the screen only after the server accepts them. A
 * portrait change runs in stages: gallery pick or camera shot, then the system crop activity, then
 * onActivityResult decodes the cropped file and hands it to UpLoadPortraitBmpTask for upload. The
 * field imageUri is the shared crop output target and must point at the temporary file before any
 * crop starts.
 */
package com.xh.shm.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.R;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.BitmapUtils;
import com.xh.shm.util.Const;
import com.xh.shm.util.HttpUtil;
import com.xh.shm.util.MD5Utils;
import com.xh.shm.util.NetUtil;
import com.zf.iosdialog.OnSheetMyItemClickListner;
import com.zf.iosdialog.bean.SheetItem;
import com.zf.iosdialog.widget.IosDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PublicInfoActivity extends BaseActivity {
    private LinearLayout btnQuit;
    private LinearLayout btnBack;
    private LinearLayout btnUpdateInfo;
    private SimpleDraweeView imvAvatar;
    private LinearLayout btnUpdatePassword;
    private EditText edtvQQ;
    private EditText edtvNewMood;
    /**
     * Target file for both the camera shot and the crop output; set before each camera or crop
     * request and read back once the crop returns RESULT_OK.
     */
    private Uri imageUri;
    /**
     * Request codes that onActivityResult uses to tell the gallery pick, the camera shot and the
     * crop result apart.
     */
    private final int CHOOSE_PHOTO = 123;
    private final int GET_PHOTO = 124;
    private final int CROP_PHOTO = 125;
    /**
     * A single fixed temporary file in external storage, reused for every camera shot and crop, so
     * each new picture overwrites the last.
     */
    private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory()
            + "/temp.jpg";

    /**
     * Shown only while a portrait upload runs; UpLoadPortraitBmpTask.onPostExecute dismisses it.
     */
    private ProgressDialog loadingDialog;
    private TextView tvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_info);
        initComponent();
    }

    /**
     * Binds the views, fills the fields from Const.user and wires the click handlers; Const.user
     * must be non-null here because its getters are called directly.
     */
    public void initComponent() {
        btnQuit = (LinearLayout) findViewById(R.id.btn_quit);
        btnBack = (LinearLayout) findViewById(R.id.person_back);
        btnUpdateInfo = (LinearLayout) findViewById(R.id.person_update);
        btnUpdatePassword = (LinearLayout) findViewById(R.id.btn_update_password);
        imvAvatar = (SimpleDraweeView) findViewById(R.id.person_pic);
        edtvQQ = (EditText) findViewById(R.id.person_qqnumber);
        edtvNewMood = (EditText) findViewById(R.id.person_signature);
        loadingDialog = new ProgressDialog(this);
        tvId = (TextView) findViewById(R.id.tv_name);
        tvId.setText(Const.user.getName());
        edtvQQ.setText(Const.user.getQqnumber());
        edtvNewMood.setText(Const.user.getSignature());

        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out clears the in-memory user and login state and turns off the stored
                // autoLogin flag; NEW_TASK with CLEAR_TASK removes every screen of the current
                // task, so no screen that reads Const.user is left behind MainActivity.
                Const.user = null;
                Const.LOGIN_STATE = 0;
                getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("autoLogin", false).apply();
                Intent intent = new Intent(PublicInfoActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicInfoActivity.this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
        });
        btnUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both texts are read at click time, so edits made while the request runs do not
                // change it.
                String qqnumber = edtvQQ.getText().toString();
                String signature = edtvNewMood.getText().toString();
                new UpdateInfoTask(qqnumber,signature).execute();
            }
        });
        imvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IosDialog iosDialog = new IosDialog(PublicInfoActivity.this);
                ArrayList<SheetItem> listSheetItems = new ArrayList<>();
                // Item ids 1 and 2 are the values OnHeadChangeClickListener.onClickItem switches
                // on: 1 opens the gallery, 2 the camera.
                listSheetItems.add(new SheetItem("从手机相册选择", 1));
                listSheetItems.add(new SheetItem("拍照", 2));
                iosDialog.setSheetItems(listSheetItems, new OnHeadChangeClickListener());
                iosDialog.show();
            }
        });
        // Without a stored portrait URL the view keeps its layout default.
        if (Const.user.getPortraitUrl() != null) {
            imvAvatar.setImageURI(Const.user.getPortraitUrl());
        }
    }

    /**
     * Drives the portrait pipeline. After the camera (GET_PHOTO) the shot already sits at
     * imageUri, so it is cropped in place. After a gallery pick (CHOOSE_PHOTO), imageUri is first
     * pointed at the temp file so the crop has somewhere to write, and then the picked content URI
     * is cropped. Any other request that returns RESULT_OK (in this class that is the crop) is
     * decoded from imageUri and uploaded. A cancelled result only logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap newPortraiBmp = null;
        if (requestCode == GET_PHOTO && resultCode == RESULT_OK) {
            cropImageUri(imageUri, 300, 200, CROP_PHOTO);
        } else if (data != null && requestCode == CHOOSE_PHOTO && resultCode == RESULT_OK) {
            imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
            cropImageUri(data.getData(), 300, 200, CROP_PHOTO);
        } else if (resultCode == RESULT_OK) {
            Log.e("tag", "裁剪完成");
            newPortraiBmp = decodeUriAsBitmap(imageUri);
        } else {
            Log.e("tag", "裁剪失败");
        }

        // newPortraiBmp is set only in the crop branch and stays null if decoding fails, so no
        // upload starts in either of those cases.
        if (newPortraiBmp != null) {
            new UpLoadPortraitBmpTask(Const.user.getId(), newPortraiBmp).execute();
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Asks the system crop activity for a square 1:1 crop of uri, written as JPEG to imageUri
        // rather than returned in the intent, so imageUri must already be set; the result arrives
        // in onActivityResult under requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", false);
        intent.putExtra("output", imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the cropped file back through the content resolver. The stream is closed by
     * try-with-resources, and the method returns null on an IOException or when BitmapFactory
     * cannot decode the data.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    // 上 头 像
    class UpLoadPortraitBmpTask extends AsyncTask<Void, Void, String> {
        Bitmap bmpIcon = null;
        int userId;
        String bmp;
        /**
         * Form fields posted by doInBackground; they are filled once in the constructor, which
         * runs on the calling UI thread before execute.
         */
        Map<String, String> postForm = new HashMap<>();

        public UpLoadPortraitBmpTask(int userId, Bitmap bmpIcon) {
            this.userId = userId;
            this.bmpIcon = bmpIcon;

            // The bitmap is encoded in the constructor on the calling thread, not in the
            // background. The file name is MD5Utils.md5 of the encoded string plus .png, so the
            // name follows the image data.
            String bmpDecodeStr = BitmapUtils.bitmaptoString(bmpIcon, 20);
            postForm.put("fileData", bmpDecodeStr);
            postForm.put("fileName", MD5Utils.md5(bmpDecodeStr) + ".png");
            postForm.put("userId", userId + "");
            Log.e("photo", bmpDecodeStr);
            bmp = bmpDecodeStr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until onPostExecute dismisses it.
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                // A socket timeout yields null, which onPostExecute reports as a failed
                // connection.
                res = HttpUtil.postFromToServer(Const.POST_CHANGE_USER_PORTRAIT_ICON, postForm);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (s == null) {
                Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
            } else {
                ReturnData rd = Const.gson.fromJson(s, ReturnData.class);
                if (rd.isSuccess()) {
                    // Every double quote is removed from the data value's string form to get the
                    // URL string, which is then cached on Const.user and shown at once.
                    String url = rd.getData().toString().replace("\"", "");
                    Const.user.setPortraitUrl(url);
                    imvAvatar.setImageURI(url);
                    Log.e("portrait",url);
                } else {
                    // A failure reported by the server shows the server's own message.
                    Toast.makeText(getApplicationContext(), rd.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 更 换 头 像
    class OnHeadChangeClickListener implements OnSheetMyItemClickListner {
        @Override
        public void onClickItem(int which) {
            if (which == 1) {
                Intent mIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                mIntent.putExtra("return-data", true);
                // The result comes back as CHOOSE_PHOTO, with the picked image URI in
                // data.getData().
                startActivityForResult(mIntent, CHOOSE_PHOTO);
            } else if (which == 2) {
                // imageUri is set before the camera launches because the GET_PHOTO branch of
                // onActivityResult crops it directly; the EXTRA_OUTPUT file is built from the same
                // directory and name as IMAGE_FILE_LOCATION.
                imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开相机
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent, GET_PHOTO);
            }
        }
    }

    /**
     * Sends the edited signature and QQ number as a GET request and, on success, mirrors them into
     * Const.user before closing the screen.
     */
    class UpdateInfoTask extends AsyncTask<Void, Void, ReturnData> {

        @Override
        protected ReturnData doInBackground(Void... voids) {
            String res = null;
            try {
                // Both values are URL-encoded as UTF-8 and passed in the order user id, signature,
                // QQ number, which must match the placeholders of Const.MODIFY_PUBLIC_INFO; if
                // encoding throws, res stays null and Gson turns a null string into a null result.
                res = NetUtil.GetStrFromUrl(String.format(Const.MODIFY_PUBLIC_INFO, Const.user.getId(), URLEncoder.encode(signature, "utf-8"), URLEncoder.encode(qqnumber, "utf-8")));
                Log.e("update info public", String.format(Const.MODIFY_PUBLIC_INFO, Const.user.getId(), URLEncoder.encode(signature, "utf-8"), URLEncoder.encode(qqnumber, "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            // A null result and a server-reported failure both show the same network-error toast.
            if (returnData == null || !returnData.isSuccess()) {
                Toast.makeText(PublicInfoActivity.this, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PublicInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                // Const.user is updated only after the server accepts, so the cached profile
                // matches what was stored.
                Const.user.setSignature(signature);
                Const.user.setQqnumber(qqnumber);
                finish();
            }
        }

        /**
         * Captured in the constructor on the UI thread and read in doInBackground and
         * onPostExecute.
         */
        private String qqnumber;
        private String signature;

        public UpdateInfoTask(String qqnumber, String signature) {

            this.qqnumber = qqnumber;
            this.signature = signature;
        }
    }
}
