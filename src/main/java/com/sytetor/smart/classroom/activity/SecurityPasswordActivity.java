/*
 * Changes the user's password in two network steps. onCommit checks the three fields and sends the
 * old and new passwords to the change-password endpoint. When that call answers, onResponse logs
 * in again with the stored phone and the new password, then stores the returned user and closes
 * the screen. Both requests go through the base class load, and their answers are told apart by
 * request URL.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.MainApplication;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.User;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;
import com.like.rapidui.base.Request;

import java.util.HashMap;
import java.util.Map;

public class SecurityPasswordActivity extends BaseOtherActivity {

    private EditText etOldPassword;
    private EditText etNewPassword1;
    private EditText etNewPassword2;

    @Override
    public int getContentView() {
        return R.layout.activity_security_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("修改密码");
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword1 = findViewById(R.id.et_new_password1);
        etNewPassword2 = findViewById(R.id.et_new_password2);

        findViewById(R.id.tv_commit).setOnClickListener(v -> {
            onCommit();
        });
    }

    private void onCommit() {
        if (ViewUtils.isEmpty(etOldPassword)) {
            showShort("请输入原密码");
            return;
        }

        if (ViewUtils.isEmpty(etNewPassword1)) {
            showShort("请输入新密码");
            return;
        }

        if (ViewUtils.isEmpty(etNewPassword2)) {
            showShort("请确认新密码");
            return;
        }

        // Only the two new entries are compared with each other; the old password is not checked
        // locally.
        if (!ViewUtils.toString(etNewPassword1).equals(ViewUtils.toString(etNewPassword2))) {
            showShort("两次密码输入不一致");
            return;
        }
        Map<String, String> params = new HashMap<>(16);
        params.put("oldPassword", ViewUtils.toString(etOldPassword));
        params.put("newPassword", ViewUtils.toString(etNewPassword1));
        load(ApiUrl.API_USER_CHANGE_PASSWORD, params, null, "加载中..");
    }

    @Override
    public void onResponse(Request request, CharSequence response, Object object) {
        super.onResponse(request, response, object);
        if (ApiUrl.API_USER_CHANGE_PASSWORD.equals(request.getUrl())) {
            showShort("修改成功");
            // Reads the new password from the field again, so the field must still hold it when
            // this response arrives.
            login(MainApplication.getApp().getUser_2().getPhone(), ViewUtils.toString(etNewPassword1));
        }

        if (ApiUrl.API_USER_LOGIN.equals(request.getUrl())) {
            // The login body is parsed as the JSON of a User and replaces the application's
            // current user before the screen closes.
            User mUser = mJson.fromJson((String) response, User.class);
            MainApplication.getApp().setUser(mUser);
            finish();
        }
    }

    /**
     * The answer to this request comes back to onResponse under the login URL.
     */
    private void login(String phone, String pwd) {
        Map<String, String> params = new HashMap<>(16);
        params.put("phone", phone);
        params.put("password", pwd);
        load(ApiUrl.API_USER_LOGIN, params, null, "修改成功，重新登陆中");
    }
}
