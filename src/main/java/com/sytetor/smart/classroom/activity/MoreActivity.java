/*
 * Settings-style screen with entries for help, about, dialing a number, checking for updates and a
 * login/logout toggle. onResume refreshes the version row and the toggle label from the
 * application's login state each time the screen is shown. The click handler later reads that same
 * label to choose between opening LoginActivity and logging out. The update check shows a progress
 * dialog that cannot be cancelled and reports download progress through a Handler that rewrites
 * the version row.
 */
package com.sytetor.smart.classroom.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.MainApplication;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.framework.utils.UpdateManager;
import com.like.rapidui.ui.dialog.NetworkDialog;
import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;

import java.util.HashMap;
import java.util.Map;

public class MoreActivity extends BaseOtherActivity implements View.OnClickListener {
    private IconFontWrapLayout mIfwCheck;
    private TextView tvLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("更多");
        mIfwCheck = (IconFontWrapLayout) findViewById(R.id.ifw_check);
        mIfwCheck.setOnClickListener(this);
        findViewById(R.id.ifw_help).setOnClickListener(this);

        findViewById(R.id.ifw_about).setOnClickListener(this);
        findViewById(R.id.ifw_mobile).setOnClickListener(this);
        tvLogin = (TextView) findViewById(R.id.logout);
        tvLogin.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running in onResume overwrites any download-progress text left from an earlier update
        // check.
        mIfwCheck.setRightText(String.format("当前版本号：%s", UpdateManager.getVersionName()))
                .commit();
        if (MainApplication.getApp().isLoggedIn()) {
            tvLogin.setText("退出登录");
        } else {
            tvLogin.setText("登录");
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_more;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ifw_help:
                Map<String, Object> params = new HashMap<>();
                params.put("level", 1);
                params.put("type", "help");
                params.put("title", "帮助中心");
                break;
            case R.id.ifw_about:
                Map<String, Object> params1 = new HashMap<>();
                params1.put("level", 1);
                params1.put("type", "intro");
                params1.put("title", "关于我们");
                break;
            case R.id.ifw_mobile:
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call. FLAG_ACTIVITY_NEW_TASK is set on the intent.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-00000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ifw_check:
                final NetworkDialog dialog = new NetworkDialog(MoreActivity.this, "检查更新中");
                dialog.setCancelable(false);
                // Each message must carry the percentage as a Float in msg.obj for the cast to
                // succeed; 42.5f renders as 下载中：42.5%. Returning false means the Handler's own
                // handleMessage still runs after this callback.
                UpdateManager.checkUpdate(MoreActivity.this, dialog, new Handler((msg) -> {
                    mIfwCheck.setRightText(String.format("下载中：%.1f%%", (float) msg.obj)).commit();
                    return false;
                }));
                break;
            case R.id.logout:
                // The branch keys off the label set in onResume. After a logout the label becomes
                // 登录, so a second tap opens LoginActivity.
                if (tvLogin.getText().toString().trim().equals("登录")) {
                    jumpTo(LoginActivity.class);
                } else {
                    MainApplication.getApp().logOut();
                    showShort("注销成功！");
                    tvLogin.setText("登录");
                }
                break;
        }
    }
}
