/*
 * Lets a user set a new password after an earlier step has supplied a ticket and phone number. The
 * button first checks that both password fields are filled and match. Then it sends the new
 * password with the ticket to the find-password endpoint. The response shows a toast, opens
 * LoginActivity with the phone and new password, and closes this screen. A checkbox shows or hides
 * both fields together.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.ApiMessage;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;
import com.like.rapidui.base.Request;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseOtherActivity<ApiMessage> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText etPassword, etPassword1;

    /**
     * Both taken from the launch extras and set to "" when the key is missing. They stay null if
     * there are no extras at all.
     */
    private String mTicket;
    private String mPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbar.setTitle("找回密码");

        etPassword = findViewById(R.id.et_password);
        etPassword1 = findViewById(R.id.et_password1);

        findViewById(R.id.btn_commit).setOnClickListener(this);

        CheckBox checkBox = findViewById(R.id.register_lock_ck);
        checkBox.setOnCheckedChangeListener(this);

        if (getIntent().getExtras() != null) {
            mTicket = getIntent().getExtras().getString("ticket", "");
            mPhone = getIntent().getExtras().getString("phone", "");
        }
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_USER_FIND_PASSWORD;
    }

    @Override
    public Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<>(16);
        // Only the first field is sent; verifyInput has already checked that it matches the
        // confirmation.
        params.put("newPassword", ViewUtils.toString(etPassword));
        params.put("ticket", mTicket);
        return params;
    }

    @Override
    public void onResponse(Request request, CharSequence response, ApiMessage message) {
        super.onResponse(request, response, message);
        showShort("密码重置成功!");
        Map<String, Object> params = new HashMap<>();
        params.put("phone", mPhone);
        params.put("password", ViewUtils.toString(etPassword));
        // Opens the login screen with the phone and new password, and finish() removes this screen
        // from the back stack.
        jumpTo(LoginActivity.class, params);
        finish();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_find_password;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            if (verifyInput()) {
                load("加载中...");
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. For example,
     * "abc" against "abd" fails only the match check.
     */
    boolean verifyInput() {

        if (ViewUtils.isEmpty(etPassword)) {
            showShort("请输入密码");
            return false;
        }
        if (ViewUtils.isEmpty(etPassword1)) {
            showShort("请确认密码");
            return false;
        }
        if (!ViewUtils.toString(etPassword).equals(ViewUtils.toString(etPassword1))) {
            showShort("前后密码不一致，请重新确认");
            return false;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both fields switch together, so they always show the same visibility.
        if (isChecked) {    //设置EditText的显示和隐藏

            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码

            etPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码

        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码

            etPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码
        }
    }
}
