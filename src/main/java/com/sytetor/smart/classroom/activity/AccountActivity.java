/*
 * Shows the signed-in user's profile from the application's cached user and lets them change the
 * avatar, real name, emergency contact and sex, or log out. Every resume calls load(), and
 * onResponse routes replies by request URL: a user-info reply is stored in the application and
 * redrawn through refreshView, while an update-info reply shows a toast and reloads. An avatar
 * change runs through the storage permission check, the media pick dialog and onActivityResult,
 * which hands the result to MediaManager along with the handler. The handler's SHOW_PHOTO message
 * then triggers a multipart upload, followed by another reload. Name and emergency-contact edits
 * are handed to UserInfoEditActivity with a hint, the current text, the update URL and the
 * parameter name.
 */
package com.sytetor.smart.classroom.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.Constant;
import com.sytetor.smart.classroom.MainApplication;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.ApiMessage;
import com.sytetor.smart.classroom.entity.User;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.MappingDialog;
import com.sytetor.smart.classroom.framework.ui.MediaPickDialog;
import com.sytetor.smart.classroom.framework.utils.MediaManager;
import com.like.rapidui.base.Request;
import com.like.rapidui.network.OkHttpUtils;
import com.like.rapidui.network.callback.StringCallback;
import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;
import com.like.rapidui.ui.picasso.transformation.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AccountActivity extends BaseOtherActivity<User> implements View.OnClickListener {

    private IconFontWrapLayout mIfwRealName;
    private IconFontWrapLayout mIfwEmergency;
    private IconFontWrapLayout mIfwSex;
    private ImageView mAvatar;
    /**
     * Receives the picked-photo message that MediaManager.onActivityResult posts. The progress
     * dialog opens before the file check, so both the missing-file branch and the upload's onAfter
     * must hide it. It returns false on every path.
     */
    private final Handler handler = new Handler(message -> {
        // photo picked or taken, obj holds the file path
        if (message.what == Constant.SHOW_PHOTO) {
            showDialog("上传中");
            String path = (String) message.obj;
            File file = new File(path);
            if (!file.exists()) {
                showShort("文件不存在，请修改文件路径");
                hideDialog();
                return false;
            }
            uploadAvatar(file);
        }
        return false;
    });
    /**
     * The same code is passed to verifyStoragePermissions and matched in
     * onRequestPermissionsResult, so the two must stay equal.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("个人中心");
        mAvatar = findViewById(R.id.avatar);
        findViewById(R.id.tv_login_out).setOnClickListener(this);
        findViewById(R.id.ll_avatar).setOnClickListener(this);
        findViewById(R.id.ifw_pwd).setOnClickListener(this);
        mIfwRealName = findViewById(R.id.ifw_real_name);
        mIfwRealName.setOnClickListener(this);
        mIfwEmergency = findViewById(R.id.ifw_emergency);
        mIfwEmergency.setOnClickListener(this);
        mIfwSex = findViewById(R.id.ifw_sex);
        mIfwSex.setOnClickListener(this);
        // Draws the cached user at once. onResume then fetches fresh data that replaces it.
        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume makes edits saved in UserInfoEditActivity appear as soon as
        // it returns here.
        load();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // An empty result array, as when the request is interrupted, does nothing. The
                // pick dialog opens only when no entry is denied, and the first denial shows a
                // toast and stops.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            showShort("未获取到权限，请在手机设置-权限管理中设置允许后重试！");
                            return;
                        }
                    }
                    showSelectedDialog();
                }
                break;
        }
    }

    private void refreshView() {
        User user = MainApplication.getApp().getUser_2();
        // Only the application's cached user is read, so with no cached user nothing is drawn
        // until a user-info reply has been stored.
        if (user == null) return;
        // A null or empty avatar URL falls back to the app logo. Both images are cropped to a
        // circle.
        if (TextUtils.isEmpty(user.getAvatar())) {
            Picasso.get().load(R.mipmap.logo).transform(new CircleTransformation()).into(mAvatar);
        } else {
            Picasso.get().load(user.getAvatar()).transform(new CircleTransformation()).into(mAvatar);
        }

        // An empty name shows the "未设置" placeholder, which onClick strips before handing the text
        // to the editor.
        mIfwRealName.setRightText(TextUtils.isEmpty(user.getName()) ? "未设置" : user.getName()).commit();
        mIfwEmergency.setRightText(user.getEmergencyContact()).commit();
        // A sex value of 0 is shown as male and any other value as female.
        mIfwSex.setRightText(user.getSex() == 0 ? "男" : "女").commit();
        IconFontWrapLayout phone = findViewById(R.id.ifw_phone);
        phone.setRightText(user.getPhone()).commit();
    }

    private void showSelectedDialog() {
        MediaPickDialog dialog = new MediaPickDialog(this);
        // Only ALBUM and CAMERA start a pick. The chosen photo comes back through
        // onActivityResult.
        dialog.setOnDialogSelectedListener(position -> {
            if (position == MediaPickDialog.ALBUM) {
                MediaManager.getPhotoFromAlbum(this);
            }
            if (position == MediaPickDialog.CAMERA) {
                MediaManager.getPhotoFromCamera(this);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_out:
                MainApplication.getApp().logOut();
                finish();
                break;
            case R.id.ll_avatar:
                // The runtime permission request is made only on Android 6.0 and above. Older
                // versions open the pick dialog directly, because permissions are granted at
                // install there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    verifyStoragePermissions(this, REQUEST_EXTERNAL_STORAGE);
                } else {
                    showSelectedDialog();
                }
                break;
            case R.id.ifw_pwd:
                jumpTo(SecurityPasswordActivity.class);
                break;
            case R.id.ifw_real_name:
                // Users with a non-zero class id may not change their real name. With no cached user
                // the tap does nothing.
                if (MainApplication.getApp().getUser_2() == null) return;
                if (MainApplication.getApp().getUser_2().getClazzId() != 0) {
                    showShort("已加入班级的用户不能修改真实姓名！");
                    return;
                }
                Intent intent = new Intent(this, UserInfoEditActivity.class);
                intent.putExtra("hint", "真实姓名");
                // The placeholder is removed so the editor opens empty instead of prefilled with
                // "未设置".
                intent.putExtra("content", mIfwRealName.getRightView().getNormalText().toString().replace("未设置", ""));
                intent.putExtra("url", ApiUrl.API_USER_UPDATE_INFO);
                intent.putExtra("param", "name");
                startActivity(intent);
                break;
            case R.id.ifw_emergency:
                Intent intent2 = new Intent(this, UserInfoEditActivity.class);
                intent2.putExtra("hint", "紧急联系人");
                if (mIfwEmergency.getRightView().getNormalText() != null) {
                    intent2.putExtra("content", mIfwEmergency.getRightView().getNormalText().toString().replace("未设置", ""));
                }
                intent2.putExtra("url", ApiUrl.API_USER_UPDATE_INFO);
                intent2.putExtra("param", "emergencyContact");
                startActivity(intent2);
                break;
            case R.id.ifw_sex:
                MappingDialog dialog = new MappingDialog(this, "请选择性别", Constant.getSexMapping());
                dialog.setOnItemSelectedListener(mapping -> {
                    // The selected mapping id is sent as a string. The reply arrives in onResponse
                    // under the update-info URL, which shows a toast and reloads the profile.
                    Map params = new HashMap<>();
                    params.put("sex", "" + mapping.getId());
                    load(ApiUrl.API_USER_UPDATE_INFO, params, null);
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MediaManager receives every activity result together with the handler and posts
        // SHOW_PHOTO with the file path when a photo was chosen.
        MediaManager.onActivityResult(this, handler, requestCode, resultCode, data, true);
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_USER_INFO;
    }

    @Override
    public void onResponse(Request request, CharSequence text, User result) {
        super.onResponse(request, text, result);
        // The two URL checks are independent ifs. A reply for any other URL only gets the base
        // class handling.
        if (ApiUrl.API_USER_INFO.equals(request.getUrl())) {
            // The reply is stored through setUser, and the view is then redrawn from getUser_2.
            MainApplication.getApp().setUser(result);
            refreshView();
        }
        if (ApiUrl.API_USER_UPDATE_INFO.equals(request.getUrl())) {
            showShort("修改成功!");
            load();
        }

    }

    private void uploadAvatar(File file) {
        // Uploads the file under the form field "file" with a 20-second write timeout. On success
        // it parses an ApiMessage, shows its message and reloads so the new avatar appears. On
        // error it shows the exception message. onAfter hides the progress dialog that the handler
        // opened, whichever of the two happened.
        OkHttpUtils.post()
                .addFile("file", file.getName(), file)
                .url(ApiUrl.API_USER_AVATAR_UPLOAD)
                .build()
                .writeTimeOut(20000L)//超时时长设置为20秒
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        ApiMessage result = mJson.fromJson(response, ApiMessage.class);
                        showShort(result.getMessage());
                        load();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showShort(e.getMessage());
                    }

                    @Override
                    public void onAfter(int id, int statusCode) {
                        hideDialog();
                    }
                });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_account;
    }
}
