/*
 * A phone-verification step shared by flows chosen through the VERIFY_TYPE extra: 1 leads to
 * RegisterActivity and 2 to FindPasswordActivity. Before anything is sent, the user must type a
 * locally generated code that matches mTvVerify. send() then requests an SMS code using getUrl and
 * getParams_2, and the countdown starts only after that succeeds. next() posts the phone number,
 * action type and SMS code to the ticket endpoint, and on success passes the ticket and phone
 * number on to the next screen.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.ApiMessage;
import com.sytetor.smart.classroom.entity.VerifyCode;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.VerifyButton;
import com.sytetor.smart.classroom.framework.utils.RandomUtil;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;
import com.like.rapidui.base.Request;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeActivity extends BaseOtherActivity<ApiMessage> {
    private EditText mVerify;
    private VerifyButton mVbCode;
    private TextView mTvVerify;
    private EditText mEtPhone;
    private EditText mEtCode;
    /**
     * Defaults to 0 when no extras are given; only 1 and 2 lead anywhere after a successful
     * verification.
     */
    private int type;
    public static String VERIFY_TYPE = "verify_type";

    @Override
    public int getContentView() {
        return R.layout.activity_verify_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("手机验证");
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt(VERIFY_TYPE, 0);
        }
        mVbCode = (VerifyButton) findViewById(R.id.verifyButton);
        mVerify = (EditText) findViewById(R.id.et_login_verify);
        // With auto start off, tapping the button does not start the countdown by itself; it is
        // started from onResponse once the server confirms the send.
        mVbCode.setmTime(60);
        mVbCode.setAutoStart(false);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.btn_next).setOnClickListener(v -> {
            next();
        });

        mTvVerify = (TextView) findViewById(R.id.tv_login_verify);
        // The local code is regenerated on each tap, so any text already typed into mVerify must
        // be entered again to match.
        mTvVerify.setText(RandomUtil.randomVerify());
        mTvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvVerify.setText(RandomUtil.randomVerify());
            }
        });
        mVbCode.setOnClickListener(v -> send());
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_USER_VERIFY_CODE;
    }

    @Override
    public Map<String, String> getParams_2() {
        // Used only by send(); the action type tells the server which flow the SMS code is for.
        Map<String, String> map = new HashMap<>(16);
        map.put("phone", ViewUtils.toString(mEtPhone));
        map.put("actionType", String.valueOf(type));
        return map;
    }

    @Override
    public void onResponse(Request request, CharSequence result, ApiMessage data) {
        super.onResponse(request, result, data);
        // Both requests return here, and the URL decides whether to start the countdown or to read
        // the ticket.
        if (ApiUrl.API_USER_VERIFY_CODE.equals(request.getUrl())) {
            showShort("发送成功!");
            mVbCode.countDown();
        }
        if (ApiUrl.API_USER_GET_VERIFY_TICKET.equals(request.getUrl())) {
            showShort("验证成功!");
            // The ticket is read from the raw result text rather than the typed ApiMessage
            // argument.
            VerifyCode code = mJson.fromJson((String) result, VerifyCode.class);
            // For any other type, success only shows the toast and the screen stays open.
            if (type == 1) {
                Map<String, Object> map = new HashMap<>();
                map.put("ticket", code.getTicket());
                map.put("phone", ViewUtils.toString(mEtPhone));
                jumpTo(RegisterActivity.class, map);
                finish();
            }
            if (type == 2) {
                Map<String, Object> map = new HashMap<>();
                map.put("ticket", code.getTicket());
                map.put("phone", ViewUtils.toString(mEtPhone));
                jumpTo(FindPasswordActivity.class, map);
                finish();
            }
        }
    }

    private void send() {
        if (ViewUtils.isEmpty(mEtPhone)) {
            showShort("手机号码不能为空!");
            return;
        }

        if (ViewUtils.isEmpty(mVerify)) {
            showShort("验证码不能为空！");
            return;
        }
        // The comparison ignores case, so "aB3d" matches "AB3D"; this check is purely local and
        // makes no request.
        if (!mVerify.getText().toString().equalsIgnoreCase(mTvVerify.getText().toString())) {
            showShort("验证码有误！");
            return;
        }
        load("发送中..");
    }

    /**
     * Repeats the checks from send(), so an SMS code cannot be submitted unless the local code
     * also matches.
     */
    private void next() {
        if (ViewUtils.isEmpty(mEtPhone)) {
            showShort("手机号码不能为空!");
            return;
        }
        if (ViewUtils.isEmpty(mVerify)) {
            showShort("验证码不能为空！");
            return;
        }
        if (!mVerify.getText().toString().equalsIgnoreCase(mTvVerify.getText().toString())) {
            showShort("验证码有误！");
            return;
        }
        if (ViewUtils.isEmpty(mEtCode)) {
            showShort("手机验证码不能为空!");
            return;
        }
        Map<String, String> map = new HashMap<>(16);
        map.put("phone", ViewUtils.toString(mEtPhone));
        map.put("actionType", String.valueOf(type));
        map.put("code", ViewUtils.toString(mEtCode));
        // Passes its own parameter map instead of getParams_2, because this request also needs the
        // SMS code.
        load(ApiUrl.API_USER_GET_VERIFY_TICKET, map, null, "加载中");
    }
}
