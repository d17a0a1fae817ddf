/*
 * Shows the signed-in user's profile from the shared Const.user object and lets the user edit it,
 * change the avatar, change the password or log out. Saving text fields runs UpdateInfoTask, which
 * sends them as an encoded GET request and copies them into Const.user only after the server
 * reports success. The avatar flow is a chain of activity results: the picker or camera result
 * goes to a square crop, and the cropped file is decoded to a Bitmap. onActivityResult then hands
 * that Bitmap to UpLoadPortraitBmpTask, which posts it and shows the returned URL. originImageUri
 * and cropedImageUri carry the image between these steps.
 */
package com.xh.shm.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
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

public class PersonalInfoActivity extends BaseActivity {
    private EditText edtvNewMood;
    private LinearLayout btnChangeMood;
    private LinearLayout btnBack;
    private LinearLayout btnUpdatePassword;

    private LinearLayout btnQuit;

    /**
     * Source image for the crop step: set before the camera starts, or taken from the picker's
     * result data.
     */
    private Uri originImageUri;
    /**
     * Destination the crop writes to. It is assigned in initComponent, so it must be set before
     * cropImageUri or onActivityResult read it.
     */
    private Uri cropedImageUri;

    /**
     * Evaluated once when the class loads; the camera output, the crop source after a photo, and
     * the crop output all use this temp.jpg path.
     */
    private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";
    /**
     * The three request codes let onActivityResult tell apart a picked image, a camera shot and a
     * finished crop.
     */
    private final int CHOOSE_PHOTO = 123;
    private final int GET_PHOTO = 124;
    private final int CROP_PHOTO = 125;

    private SimpleDraweeView imvAvatar;
    private ImageView imvSex;
    private TextView tvName;
    private TextView tvAcademe;
    private TextView tvProfession;
    private TextView tvId;
    private EditText edtvQQ;
    private EditText edtvNickname;
    private TextView tvMoney;
    private EditText edtPhone;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initComponent();
    }

    /**
     * Binds the views, fills them from Const.user and attaches the listeners. Const.user must be
     * non-null here, since every profile getter is called without a check.
     */
    public void initComponent() {
        btnUpdatePassword = (LinearLayout) findViewById(R.id.btn_update_password);
        btnQuit = (LinearLayout) findViewById(R.id.btn_quit);
        btnBack = (LinearLayout) findViewById(R.id.person_back);
        btnChangeMood = (LinearLayout) findViewById(R.id.person_update);
        tvMoney = (TextView) findViewById(R.id.person_points);
        edtvNewMood = (EditText) findViewById(R.id.person_signature);

        imvAvatar = (SimpleDraweeView) findViewById(R.id.person_pic);
        imvSex = (ImageView) findViewById(R.id.person_sex);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAcademe = (TextView) findViewById(R.id.person_academe);
        tvProfession = (TextView) findViewById(R.id.person_profession);
        tvId = (TextView) findViewById(R.id.person_id);
        edtvQQ = (EditText) findViewById(R.id.person_qqnumber);
        edtvNickname = (EditText) findViewById(R.id.edtv_nickname);
        edtPhone = (EditText) findViewById(R.id.edt_phone);

        // The crop output points at the same temp.jpg file the camera writes to.
        cropedImageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));

        tvAcademe.setText(Const.user.getAcademe());
        edtvQQ.setText(Const.user.getQqnumber());
        tvId.setText(Const.user.getUsername());
        tvProfession.setText(Const.user.getProfession());
        // A null portrait URL falls back to the bundled default drawable, addressed by its
        // resource id.
        if (Const.user.getPortraitUrl() == null) {
            imvAvatar.setImageURI("drawable://" + R.drawable.users_default);
        } else {
            imvAvatar.setImageURI(Const.user.getPortraitUrl());
        }

        tvName.setText(Const.user.getName());
        // Sex 0 shows the male icon; any other value shows the female one.
        if (Const.user.getSex() == 0) {
            imvSex.setImageResource(R.mipmap.male);
        } else {
            imvSex.setImageResource(R.mipmap.female);
        }
        if (Const.user.getPhoneNumber() != null) {
            edtPhone.setText(Const.user.getPhoneNumber());
        }
        // Concatenating with "" turns the points into a String, so the text overload of setText is
        // used.
        tvMoney.setText(Const.user.getPoints() + "");
        String signature = Const.user.getSignature();
        // A null signature leaves the field empty with a hint; an empty but non-null signature is
        // shown as empty text.
        if (signature == null) {
            edtvNewMood.setHint("该同学很懒，什么也没有留下");
        } else {
            edtvNewMood.setText(signature);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnChangeMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every editable value. Academe and profession come from read-only
                // TextViews, so they are resent unchanged.
                String signature = edtvNewMood.getText().toString();
                String qqnumber = edtvQQ.getText().toString();
                String academe = tvAcademe.getText().toString();
                String profession = tvProfession.getText().toString();
                String nickname = edtvNickname.getText().toString();
                new UpdateInfoTask(signature, academe, profession, qqnumber, nickname, edtPhone.getText().toString()).execute();
            }
        });

        btnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
        });

        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out clears the in-memory user and login state, then turns off auto-login
                // in the "login" preferences so the next launch does not sign in again.
                Const.user = null;
                Const.LOGIN_STATE=0;
                SharedPreferences mySharedPreferences =getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putBoolean("autoLogin",false);
                editor.apply();
                Intent intent = new Intent(PersonalInfoActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the back stack, so Back cannot
                // return to this profile after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // The nickname is only filled when present, which leaves the field empty for a null
        // nickname.
        if (Const.user.getNickname() != null) {
            edtvNickname.setText(Const.user.getNickname());
        }

        imvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IosDialog iosDialog = new IosDialog(PersonalInfoActivity.this);
                ArrayList<SheetItem> listSheetItems = new ArrayList<>();
                // The ids 1 and 2 given here are the values OnHeadChangeClickListener.onClickItem
                // switches on.
                listSheetItems.add(new SheetItem("从手机相册选择", 1));
                listSheetItems.add(new SheetItem("拍照", 2));
                iosDialog.setSheetItems(listSheetItems, new OnHeadChangeClickListener());
                iosDialog.show();
            }
        });

        // Only the portrait upload shows this dialog. It is not cancelable, so the user waits
        // until onPostExecute dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在加载");
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null unless a crop result is decoded, so only a finished crop triggers an upload.
        Bitmap newPortraiBmp = null;
        // A camera shot has already been written to originImageUri's file, so it goes straight to
        // a 200x200 crop.
        if (requestCode == GET_PHOTO && resultCode == RESULT_OK) {
            cropImageUri(originImageUri, 200, 200, CROP_PHOTO);
        } else if (data != null && requestCode == CHOOSE_PHOTO && resultCode == RESULT_OK) {
            originImageUri = data.getData();
            Log.e("selectedUri", originImageUri.toString());
            cropImageUri(originImageUri, 200, 200, CROP_PHOTO);
        } else if (resultCode == RESULT_OK) {
            Log.e("tag", "裁剪完成");
            Log.e("cropedUri", cropedImageUri.toString());
            newPortraiBmp = decodeUriAsBitmap(cropedImageUri);
        } else {
            Log.e("tag", "裁剪失败");
        }
        // A null Bitmap here means no crop finished or the file could not be decoded, and nothing
        // is uploaded.
        if(newPortraiBmp!=null){
            new UpLoadPortraitBmpTask(Const.user.getId(), newPortraiBmp).execute();
        }
    }



    /**
     * Uploads a new avatar as a form post and, on success, stores and displays the URL the server
     * returns.
     */
    class UpLoadPortraitBmpTask extends AsyncTask<Void, Void, String> {
        int userId;
        Bitmap bmpIcon=null;
        Map<String, String> postForm = new HashMap<>();
        String bmp;

        public UpLoadPortraitBmpTask(int userId, Bitmap bmpIcon) {
            this.userId = userId;
            this.bmpIcon=bmpIcon;
            // The Bitmap is encoded on the thread that builds the task, before execute, so
            // postForm is complete when doInBackground runs.
            String bmpDecodeStr = BitmapUtils.bitmaptoString(bmpIcon, 20);
            postForm.put("fileData", bmpDecodeStr);
            // The file name is the MD5 of the encoded data plus ".jpg", so identical image data
            // always yields the same name.
            postForm.put("fileName", MD5Utils.md5(bmpDecodeStr) + ".jpg");
            postForm.put("userId", userId + "");
            Log.e("photo",bmpDecodeStr);
            bmp = bmpDecodeStr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null when the post times out, which onPostExecute reports as a network
            // failure.
            String res=null;
            try {
                res = HttpUtil.postFromToServer(Const.POST_CHANGE_USER_PORTRAIT_ICON, postForm);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the result is parsed, so it closes on both the
            // failure and success paths.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (s == null) {
                Toast.makeText(PersonalInfoActivity.this.getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
            } else {
                // A non-null reply is parsed as ReturnData; its success flag selects between
                // showing the new avatar and toasting the server's message.
                ReturnData returnData = Const.gson.fromJson(s, ReturnData.class);
                if (returnData.isSuccess()) {//更新成功
                    // Removes any double quotes from the data's string form, so the URL can be
                    // stored and passed to the image view.
                    String url=returnData.getData().toString().replace("\"","");
                    Const.user.setPortraitUrl(url);
                    imvAvatar.setImageURI(url);
                    Log.e("portrait",url);
                } else {
                    Toast.makeText(PersonalInfoActivity.this.getApplicationContext(),returnData.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Saves the edited text fields on the server. It changes Const.user and closes the screen only
     * when the server reports success.
     */
    class UpdateInfoTask extends AsyncTask<Void, Void, ReturnData> {
        private String signature;
        private String academe;
        private String profession;
        private String qqnumber;
        private String nickname;
        private String phoneNumber;

        public UpdateInfoTask(String signature, String academe, String profession, String qqnumber, String nickname, String phoneNumber) {
            this.signature = signature;
            this.academe = academe;
            this.profession = profession;
            this.qqnumber = qqnumber;
            this.nickname = nickname;
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected ReturnData doInBackground(Void... params) {
            String res = null;
            try {
                // Every text value is URL-encoded as UTF-8 before it is put into the format string
                // with the user id and a fixed 0.
                res = NetUtil.GetStrFromUrl(String.format(Const.MODIFY_PERSONAL_INFO, Const.user.getId(), URLEncoder.encode(signature, "utf-8"), URLEncoder.encode(academe, "utf-8"), URLEncoder.encode(profession, "utf-8"), URLEncoder.encode(qqnumber, "utf-8"), URLEncoder.encode(nickname, "utf-8"), 0, URLEncoder.encode(phoneNumber, "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If res is still null, Gson's fromJson(String) returns null, and onPostExecute
            // reports that as a connection error.
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            if (returnData == null) {
                Toast.makeText(PersonalInfoActivity.this, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                if (!returnData.isSuccess()) {
                    Toast.makeText(PersonalInfoActivity.this, returnData.getMessage(), Toast.LENGTH_SHORT).show();
                } else {//更新成功
                    Toast.makeText(PersonalInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    // The cached user is updated only after success, so Const.user does not move
                    // ahead of the server's copy.
                    Const.user.setSignature(signature);
                    Const.user.setQqnumber(qqnumber);
                    Const.user.setProfession(profession);
                    Const.user.setAcademe(academe);
                    Const.user.setNickname(nickname);
                    Const.user.setPhoneNumber(phoneNumber);
                    finish();
                }
            }
        }


    }

    /**
     * Starts the avatar source the user picked: item 1 opens the gallery picker and item 2 opens
     * the camera. Each uses the request code that onActivityResult checks.
     */
    class OnHeadChangeClickListener implements OnSheetMyItemClickListner {

        @Override
        public void onClickItem(int which) {
            if (which == 1) {
                // 从相册选择
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                intent.putExtra("return-data", true);
                // The picked image is read from the result's data URI, not from the EXTRA_OUTPUT
                // file.
                startActivityForResult(intent, CHOOSE_PHOTO);
            } else if (which == 2) {
                // 拍照结果保存在外部存储的临时文件中
                originImageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
                // The camera saves the full photo to temp.jpg, so the GET_PHOTO result needs no
                // data and crops from originImageUri.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent, GET_PHOTO);
            }
        }
    }

    /**
     * Starts the system crop activity for a square region of uri scaled to outputX by outputY,
     * written to cropedImageUri; the result arrives with requestCode.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        Log.e("cropUri", uri.toString() + "    " + cropedImageUri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", false);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cropedImageUri);
        // With return-data false, the crop result is read back from cropedImageUri instead of from
        // the intent's extras.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the URI through the ContentResolver and decodes it, closing the stream by
     * try-with-resources. Returns null when opening or reading fails, or when BitmapFactory cannot
     * decode the data.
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
}
