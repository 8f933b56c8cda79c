/*
 * Lists the pupil's class applications, binds each row in convert, and reloads the list on every
 * resume. Cancelling goes through a confirm dialog that sends the row's id to
 * API_USER_APPLY_CANCEL. onResponse recognises that request by its URL, shows a toast and loads
 * the list again, so the row shows its new state. The menu item opens ClazzApplyNewActivity, and
 * the application made there appears when onResume reloads.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sytetor.smart.classroom.BaseOtherListActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.ClazzApply;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.MakeSureDialog;
import com.like.rapidui.base.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * The pupil's applications to join a class with their state; a pending one can be cancelled, and
 * the menu opens a new application.
 */
public class ClazzApplyListActivity extends BaseOtherListActivity<ClazzApply> {
    /**
     * Indexed by ClazzApply status: 0 pending, 1 accepted, 2 refused, 3 cancelled.
     */
    private static final String[] STATUS = new String[]{"待审核", "已通过", "已拒绝", "已取消"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("班级申请");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return, so an application just made shows up.
        load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_text, menu);
        // The shared text menu item is reused; only its title is set here.
        menu.findItem(R.id.item_right_text).setTitle("新的申请");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_right_text) {
            jumpTo(ClazzApplyNewActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_USER_APPLY_GET;
    }

    @Override
    public int getItemView() {
        return R.layout.item_clazz_apply;
    }

    @Override
    public void convert(BaseViewHolder helper, ClazzApply item) {
        // The status must be 0 to 3 to index STATUS; for example, status 2 shows 已拒绝.
        helper.setText(R.id.tv_clazz_name, item.getClazzName())
                .setText(R.id.tv_school_name, item.getSchoolName())
                .setText(R.id.tv_time, "申请时间：" + item.getCreateTime())
                .setText(R.id.tv_status, STATUS[item.getStatus()]);
        // Only a pending application can be cancelled.
        helper.setGone(R.id.tv_cancel, item.getStatus() == 0);
        // The listener is set again on every bind, replacing the one left from the row this view
        // showed before, so the lambda captures the item bound now.
        helper.getView(R.id.tv_cancel).setOnClickListener(view ->
                new MakeSureDialog.Builder(ClazzApplyListActivity.this)
                        .title("提示")
                        .message("确定取消该申请吗？")
                        .positive("确定", (dialog, which) -> {
                            Map<String, String> params = new HashMap<>(16);
                            params.put("id", item.getId() + "");
                            load(ApiUrl.API_USER_APPLY_CANCEL, params, null, "提交中...");
                        })
                        .negative("返回", (dialog, which) -> dialog.dismiss())
                        .create()
                        .show());
    }

    @Override
    public void onResponse(Request request, CharSequence response) {
        super.onResponse(request, response);

        // The list load also ends in this callback, so only the cancel request leads to the toast
        // and the reload; otherwise each reload would trigger another.
        if (ApiUrl.API_USER_APPLY_CANCEL.equals(request.getUrl())) {
            showShort("已取消申请");
            load();
        }
    }
}
