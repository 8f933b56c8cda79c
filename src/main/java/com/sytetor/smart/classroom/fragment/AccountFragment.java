/*
 * Drives the account tab. It inflates the screen once, wires its rows to onClick, and keeps a
 * night-mode switch in step with the stored isNight flag. Each onResume calls refreshView, which
 * fills the header from the logged-in user and requests question statistics, or resets header and
 * counters to logged-out values. Server replies arrive in onResponse, which tells the statistics
 * reply from the clear-wrong-questions reply by request URL. Rows that need an account send
 * logged-out users to LoginActivity instead of their target screen.
 */
package com.sytetor.smart.classroom.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.smart.classroom.MainApplication;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.activity.AccountActivity;
import com.sytetor.smart.classroom.activity.LoginActivity;
import com.sytetor.smart.classroom.activity.MoreActivity;
import com.sytetor.smart.classroom.activity.MyClassActivity;
import com.sytetor.smart.classroom.activity.NotificationListActivity;
import com.sytetor.smart.classroom.activity.StudentCountActivity;
import com.sytetor.smart.classroom.activity.TestRecordListActivity;
import com.sytetor.smart.classroom.activity.WebViewActivity;
import com.sytetor.smart.classroom.entity.User;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.MakeSureDialog;
import com.sytetor.smart.classroom.framework.utils.PreUtils;
import com.like.rapidui.base.BaseFragment;
import com.like.rapidui.base.Request;
import com.like.rapidui.ui.picasso.transformation.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import skin.support.SkinCompatManager;

/**
 * 我的界面
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private TextView tvName;
    private TextView tvTotal;
    private TextView tvWrong;
    private TextView tvRight;
    private ImageView avatar;
    private TextView tvDescription;

    /**
     * Receives the statistics reply; only total and right arrive, and the wrong count is derived
     * from them.
     */
    private class QuestionStatus {
        int total;
        int right;
    }

    private SwitchCompat mSwitchCompat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again, so later calls skip inflation and keep the
        // listeners already set.
        if (null != mRootView)
            return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_account, container, false);

        Toolbar toolbar = mRootView.findViewById(R.id.toolbar);
        fixToolbar(toolbar);
        mRootView.findViewById(R.id.ifw_more).setOnClickListener(this);
        mRootView.findViewById(R.id.ifw_my_clazz).setOnClickListener(this);
        mRootView.findViewById(R.id.ifw_my_exam).setOnClickListener(this);
        mRootView.findViewById(R.id.ifw_process).setOnClickListener(this);
        mRootView.findViewById(R.id.ifw_email).setOnClickListener(this);
        mRootView.findViewById(R.id.ifw_mobile).setOnClickListener(this);
        mRootView.findViewById(R.id.ifw_notice).setOnClickListener(this);
        mRootView.findViewById(R.id.layout_login).setOnClickListener(this);
        mRootView.findViewById(R.id.ifw_remove).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_model).setOnClickListener(this);
        mRootView.findViewById(R.id.ifw_user_agreement).setOnClickListener(this);

        mSwitchCompat = (SwitchCompat) mRootView.findViewById(R.id.switch_compat);
        // The stored state is applied before the listener is attached, so restoring it does not
        // reload the skin.
        mSwitchCompat.setChecked(PreUtils.getBool("isNight", false));
        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the switch on loads the skin named night; turning it off restores
                    // the default theme.
                    SkinCompatManager.getInstance().loadSkin("night", null, 1);
                } else {
                    /*reset*/
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                }
                // Saved on every toggle, so a freshly inflated screen starts in the same state.
                PreUtils.saveBool("isNight", isChecked);
            }
        });

        avatar = mRootView.findViewById(R.id.avatar);
        tvName = mRootView.findViewById(R.id.tv_name);
        tvTotal = mRootView.findViewById(R.id.tv_total);
        tvWrong = mRootView.findViewById(R.id.tv_wrong);
        tvRight = mRootView.findViewById(R.id.tv_right);
        tvDescription = mRootView.findViewById(R.id.tv_description);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up logins and logouts made on other screens.
        refreshView();
    }

    private void refreshView() {
        // The stats request is made only when logged in. When logged out, the counters go back
        // to zero.
        if (MainApplication.getApp().isLoggedIn()) {
            User user = MainApplication.getApp().getUser_2();
            tvName.setText(user.getName());
            tvDescription.setText(user.getPhone());
            // Without an avatar the logo is shown uncropped; with one, the image is cropped to a
            // circle and falls back to the logo if loading fails.
            if (TextUtils.isEmpty(user.getAvatar())) {
                Picasso.get().load(R.mipmap.logo)
                        .error(R.mipmap.logo)
                        .into(avatar);
            } else {
                Picasso.get().load(user.getAvatar())
                        .error(R.mipmap.logo)
                        .transform(new CircleTransformation())
                        .into(avatar);
            }
            // The counters are filled later, in onResponse, once the reply arrives.
            getQuestionStatus();
        } else {
            tvName.setText("立即登录");
            tvDescription.setText("开始我的学校生活");
            tvTotal.setText("0");
            tvWrong.setText("0");
            tvRight.setText("0.00%");
            Picasso.get().load(R.mipmap.logo)
                    .transform(new CircleTransformation())
                    .into(avatar);
        }
    }

    private void getQuestionStatus() {
        // Both extra arguments are null; the reply is matched in onResponse by this URL.
        load(ApiUrl.API_USER_QUESTIONS, null, null);
    }

    @Override
    public void onResponse(Request request, CharSequence response, Object custom) {
        super.onResponse(request, response, custom);
        if (ApiUrl.API_USER_QUESTIONS.equals(request.getUrl())) {
            // The reply text is cast to String and parsed into QuestionStatus through mJson.
            QuestionStatus status = mJson.fromJson((String) response, QuestionStatus.class);
            tvTotal.setText(String.valueOf(status.total));
            // Wrong is total minus right, floored at zero: total 10 and right 7 give 3, while
            // right 12 gives 0.
            tvWrong.setText(String.valueOf(status.total - status.right > 0 ? status.total - status.right : 0));
            // A zero total is handled apart because the float division would yield a non-finite
            // value instead of a percentage. For example, right 7 of total 8 prints 87.50%.
            if (status.total == 0) {
                tvRight.setText("0.00%");
            } else {
                tvRight.setText(String.format("%.2f%%", 100f * status.right / status.total));
            }
        }

        // Any reply on the clear URL is reported as success; the body is not read.
        if (ApiUrl.API_CLEAR_WRONG.equals(request.getUrl())) {
            showShort("清除成功");
        }
    }

    @Override
    public void onClick(View v) {
        // The rows for class, login header, exam, remove, notice and process check login first;
        // more, user agreement and mobile do not.
        switch (v.getId()) {
            case R.id.ifw_my_clazz:
                if (MainApplication.getApp().isLoggedIn()) {
                    jumpTo(MyClassActivity.class);
                } else {
                    jumpTo(LoginActivity.class);
                }
                break;
            case R.id.ifw_more:
                jumpTo(MoreActivity.class);
                break;
            case R.id.layout_login:
                if (MainApplication.getApp().isLoggedIn()) {
                    jumpTo(AccountActivity.class);
                } else {
                    jumpTo(LoginActivity.class);
                }
                break;
            case R.id.ifw_my_exam:
                if (MainApplication.getApp().isLoggedIn()) {
                    jumpTo(TestRecordListActivity.class);
                } else {
                    jumpTo(LoginActivity.class);
                }
                break;
            case R.id.ifw_remove:
                if (MainApplication.getApp().isLoggedIn()) {
                    // Only the positive button sends the clear request, and its reply is handled
                    // in onResponse.
                    new MakeSureDialog.Builder(requireContext())
                            .message("确认清除错题库吗？")
                            .positive("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog closes right after the request starts, without
                                    // waiting for the reply.
                                    load(ApiUrl.API_CLEAR_WRONG, null, null);
                                    dialog.dismiss();
                                }
                            }).
                                    negative("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();// 显示对话框
                } else {
                    jumpTo(LoginActivity.class);
                }
                break;
            case R.id.ifw_notice:
                if (MainApplication.getApp().isLoggedIn()) {
                    Map<String, Object> map = new HashMap<>();
                    // The notification list gets the user's class id as stored, while the process
                    // screen below gets the user id as a string.
                    map.put("clazzId", MainApplication.getApp().getUser_2().getClazzId());
                    jumpTo(NotificationListActivity.class, map);
                } else {
                    // Only this row also shows a login prompt toast before redirecting.
                    showShort("请先登录");
                    jumpTo(LoginActivity.class);
                }
                break;
            case R.id.ifw_process:
                if (MainApplication.getApp().isLoggedIn()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("studentId", MainApplication.getApp().getUser_2().getId() + "");
                    jumpTo(StudentCountActivity.class, map);
                } else {
                    jumpTo(LoginActivity.class);
                }

                break;
            case R.id.ifw_user_agreement:
                Map<String, Object> map = new HashMap<>();
                // Passed in the url extra that WebViewActivity reads in onCreate.
                map.put("url", "http://www.classroom.example/yhxz");
                jumpTo(WebViewActivity.class, map);
                break;
            case R.id.ifw_mobile:
//                当激活该action时，调用startActivity(intent);方法就能跳转到拨打电话界面
//                当有多个应用满足条件，会出现dialog的方式，让用户选择使用哪个应用跳转到拨号界面
                Intent mobileIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000"));
                // NEW_TASK starts the dialer in its own task; ACTION_DIAL only fills in the
                // number, so the user still places the call.
                mobileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mobileIntent);
                break;

            default:
                break;
        }
    }

}
