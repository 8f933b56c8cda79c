/*
 * Final registration step: takes a ticket and a phone from the launching intent and collects a
 * name and a password entered twice. It then sends name, ticket and password to the register
 * endpoint. The register button stays grey and unclickable until the agreement box is ticked, and
 * verifyInput checks that again along with the other fields before load starts the request. On
 * success it opens LoginActivity with phone and password extras, which fill the login fields and
 * log in straight away, then it finishes.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.ApiMessage;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;
import com.like.rapidui.base.Request;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseOtherActivity<ApiMessage> implements CompoundButton.OnCheckedChangeListener {

    private EditText mEtName;
    private EditText mEtPassword;
    private EditText mEtPassword1;
    private CheckBox mCheckBox;
    private TextView tv_register;
    private String mTicket;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("注册");
        // With no extras both fields stay null; with extras, a missing key becomes an empty
        // string. The phone is not sent to the server here, only passed on to LoginActivity.
        if (getIntent().getExtras() != null) {
            mTicket = getIntent().getExtras().getString("ticket", "");
            mPhone = getIntent().getExtras().getString("phone", "");
        }

        mEtName = (EditText) findViewById(R.id.et_name);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtPassword1 = (EditText) findViewById(R.id.et_password1);
        tv_register = (TextView) findViewById(R.id.btn_register);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);

        tv_register.setOnClickListener((v) -> {
            if (verifyInput()) {
                load("注册中..");
            }
        });
        // The starting state matches an unticked box, since the listener below reacts only to
        // changes.
        tv_register.setClickable(false);
        tv_register.setBackgroundResource(R.color.colorTextNormal);
        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(AgreementActivity.class);
            }
        });
        // Keeps clickability and background in step with the box: ticked gives the accent
        // drawable, unticked the grey colour.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_register.setClickable(true);
                    tv_register.setBackgroundResource(R.drawable.drawable_material_button_accent);
                } else {
                    tv_register.setClickable(false);
                    tv_register.setBackgroundResource(R.color.colorTextNormal);
                }
            }
        });
        ((CheckBox) findViewById(R.id.register_lock_ck)).
                setOnCheckedChangeListener(RegisterActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_text, menu);
        menu.findItem(R.id.item_right_text).setTitle("登录");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_right_text) {
            jumpTo(LoginActivity.class);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_USER_REGISTER;
    }

    @Override
    public Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<>(16);
        params.put("name", ViewUtils.toString(mEtName));
        // mTicket is null if the screen was opened without extras.
        params.put("ticket", mTicket);
        params.put("password", ViewUtils.toString(mEtPassword));
        return params;
    }

    @Override
    public void onResponse(Request request, CharSequence response, ApiMessage object) {
        super.onResponse(request, response, object);
        showShort("注册成功!");
        Map<String, Object> parames = new HashMap<>();
        parames.put("phone", mPhone);
        // The password is read from the field when the reply arrives, and LoginActivity uses it
        // for an immediate login.
        parames.put("password", ViewUtils.toString(mEtPassword));
        jumpTo(LoginActivity.class, parames);
        finish();
    }

    /**
     * Checks stop at the first failure and show one toast. Name, password and confirmation must be
     * non-empty, and the two passwords must match exactly, so "abc" against "ABC" fails. The
     * agreement box must then be ticked. Returns true only when every check passes.
     */
    boolean verifyInput() {
        if (ViewUtils.isEmpty(mEtName)) {
            showShort("请输入姓名");
        } else if (ViewUtils.isEmpty(mEtPassword)) {
            showShort("请输入密码");
        } else if (ViewUtils.isEmpty(mEtPassword1)) {
            showShort("请确认密码");
        } else if (!ViewUtils.toString(mEtPassword).equals(ViewUtils.toString(mEtPassword1))) {
            showShort("两次密码输入不一致");
        } else if (!mCheckBox.isChecked()) {
            showShort("请同意勾选用户协议");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Listener for the show-password checkbox; it switches both password fields between plain and
     * masked text together.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            //如果选中，显示密码
            mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mEtPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // 否则隐藏密码
            mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mEtPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // After switching, the first field's cursor is placed at the end of its text.
        mEtPassword.setSelection(mEtPassword.length());
    }
}
