/*
 * Login screen: takes an 11-digit phone number, a password and a verification code that is made on
 * the device, checks them locally, then calls load to start the request against the login
 * endpoint. If the intent carries phone and password extras, they fill the fields and a login
 * attempt runs at once. RegisterActivity uses this to hand over new credentials. A reply for the
 * login URL stores the User on the application object, saves the phone in preferences and closes
 * the screen. The register menu item and the forgot-password link both open VerifyCodeActivity
 * with a type flag (1 or 2) and finish this screen.
 */
package com.sytetor.smart.classroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.MainApplication;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.User;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.utils.PreUtils;
import com.sytetor.smart.classroom.framework.utils.RandomUtil;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;
import com.like.rapidui.base.Request;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseOtherActivity<User> implements View.OnClickListener {

    private TextView mTvVerify;
    private EditText mUsername;
    private EditText mPassword;
    private EditText mVerify;
    private CheckBox mCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("登录");

        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        mUsername = (EditText) findViewById(R.id.et_login_username);
        mPassword = (EditText) findViewById(R.id.et_login_password);
        mVerify = (EditText) findViewById(R.id.et_login_verify);
        mTvVerify = (TextView) findViewById(R.id.tv_login_verify);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);

        // The text shown in this TextView is also the expected answer, since login compares the
        // typed code against it. Tapping it makes a new code, so anything already typed no longer
        // matches.
        mTvVerify.setText(RandomUtil.randomVerify());
        mTvVerify.setOnClickListener(new View.OnClickListener() {
            //生成随机验证码
            @Override
            public void onClick(View v) {
                mTvVerify.setText(RandomUtil.randomVerify());
            }
        });
        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", "http://www.agreement.example/yhxz");
                jumpTo(WebViewActivity.class, params);
            }
        });

        // The IME action on the password field only reports which field is still empty and never
        // calls login. Returning true marks the action as handled, so the default handling is
        // skipped.
        mPassword.setOnEditorActionListener((v, actionId, event) -> {
            Log.e("actionId", actionId + " = " + (event != null ? event.getAction() : null));
            if (ViewUtils.isEmpty(mUsername)) {
                showShort(getResources().getString(R.string.login_err_input_acu));
            } else if (ViewUtils.isEmpty(mPassword)) {
                showShort(getResources().getString(R.string.login_err_input_pwd));
            }
            return true;
        });
        mVerify.setOnEditorActionListener((v, actionId, event) -> {
            Log.e("actionId", actionId + " = " + (event != null ? event.getAction() : null));
            if (ViewUtils.isEmpty(mVerify)) {
                showShort(getResources().getString(R.string.login_err_input_verify));
            }
            return true;
        });

        // Passing the launch intent through onNewIntent treats it the same as a later one. With no
        // extras nothing happens; otherwise the fields are filled and login runs immediately.
        onNewIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_text, menu);
        menu.findItem(R.id.item_right_text).setTitle("注册");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_right_text) {
            Map<String, Object> param = new HashMap<>();
            param.put(VerifyCodeActivity.VERIFY_TYPE, 1);
            jumpTo(VerifyCodeActivity.class, param);
            // Finishing here means back from the verify screen does not return to this one.
            // RegisterActivity later reopens LoginActivity with extras.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only non-empty extras overwrite a field, so a missing password keeps what was typed.
        // login still runs and its checks report any gap.
        if (intent.getExtras() == null) return;
        String phone = intent.getExtras().getString("phone");
        String password = intent.getExtras().getString("password");
        if (!TextUtils.isEmpty(phone)) mUsername.setText(phone);
        if (!TextUtils.isEmpty(password)) mPassword.setText(password);
        login();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_password:
                Map<String, Object> param = new HashMap<>();
                param.put(VerifyCodeActivity.VERIFY_TYPE, 2);
                jumpTo(VerifyCodeActivity.class, param);
                finish();
                break;
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure with one toast. The phone must be
     * exactly 11 digits, so "1380013800" with 10 fails. Password and code must then be non-empty.
     * The code must match the displayed one ignoring case, so "ab3k" matches "AB3K". Finally the
     * agreement box must be ticked.
     */
    public void login() {
        //用户登录方法
        //校验手机号格式
        if (!mUsername.getText().toString().matches("^[0-9]{11}$")) {
            showShort("手机号格式不正确!");
            return;
        } else if (ViewUtils.isEmpty(mPassword)) {
            showShort("密码不能为空！");
            return;
        } else if (ViewUtils.isEmpty(mVerify)) {
            showShort("验证码不能为空！");
            return;
        }
        if (!mVerify.getText().toString().equalsIgnoreCase(mTvVerify.getText().toString())) {
            showShort("验证码有误！");
            return;
        }
        if (!mCheckBox.isChecked()) {
            showShort("请同意勾选用户须知");
            return;
        }
        // The request starts only after every check above has passed.
        load("登陆中..");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_USER_LOGIN;
    }

    @Override
    public Map<String, String> getParams_2() {
        // Only phone and password are sent; the verification code is checked solely on the device.
        Map<String, String> params = new HashMap<>(16);
        params.put("phone", mUsername.getText().toString());
        params.put("password", mPassword.getText().toString());
        return params;
    }

    @Override
    public void onResponse(Request request, CharSequence response, User user) {
        super.onResponse(request, response, user);
        // Acts only on replies whose request URL is the login endpoint.
        if (ApiUrl.API_USER_LOGIN.equals(request.getUrl())) {
            MainApplication.getApp().setUser(user);
            // The user is set on the application object first; then the phone is saved under the
            // key "phone" before the screen closes.
            PreUtils.save("phone", mUsername.getText().toString());
            finish();
        }

    }
}
