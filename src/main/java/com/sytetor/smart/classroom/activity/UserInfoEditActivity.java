/*
 * A generic single-field editor driven entirely by intent extras. The caller passes a hint, a
 * remark, the starting text, the target URL and the name of the request parameter. The confirm
 * menu item posts the text to that URL, using getParams_2 with the caller's parameter name as the
 * key. A successful response shows a toast, hides the keyboard and closes the screen.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.ApiMessage;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;
import com.like.rapidui.base.Request;

import java.util.HashMap;
import java.util.Map;

public class UserInfoEditActivity extends BaseOtherActivity<ApiMessage> implements View.OnClickListener {
    /**
     * Keys of the extras the caller must put in the launching intent; URL and PARAM are required,
     * the rest have defaults.
     */
    public static final String HINT = "hint";
    public static final String REMARK = "remark";
    public static final String CONTENT = "content";
    public static final String URL = "url";
    public static final String PARAM = "param";
    private EditText etContent;
    private String url, param;
    private TextView tvHint;

    @Override
    public int getContentView() {
        return R.layout.activity_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("编辑信息");
        tvHint = (TextView) findViewById(R.id.tv_hint);
        TextView tvRemark = (TextView) findViewById(R.id.tv_remark);
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.v_clear).setOnClickListener(this);

        // With no extras at all, url and param stay null and neither required-value check runs.
        if (getIntent().getExtras() != null) {
            tvHint.setText(getIntent().getExtras().getString(HINT, "编辑信息"));
            tvRemark.setText(getIntent().getExtras().getString(REMARK, ""));
            etContent.setText(getIntent().getExtras().getString(CONTENT, ""));
            // Places the cursor after the prefilled text, so typing appends; Math.max keeps the
            // index at zero or above.
            etContent.setSelection(Math.max(0, ViewUtils.toString(etContent).length()));
            url = getIntent().getExtras().getString(URL, "");
            param = getIntent().getExtras().getString(PARAM, "");
            // An empty target URL or parameter name leaves nothing valid to submit, so the screen
            // shows a dialog and closes itself.
            if (TextUtils.isEmpty(url)) {
                showDialog("url不能为空!");
                finish();
            }
            if (TextUtils.isEmpty(param)) {
                showDialog("param不能为空!");
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_text, menu);
        menu.findItem(R.id.item_right_text).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_right_text) {
            // Blank input is rejected locally, and the message is built from the hint text, so it
            // names whichever field the caller described.
            if (!ViewUtils.isEmpty(etContent))
                load("提交中..");
            else showShort(tvHint.getText().toString() + "不能为空!");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getParams_2() {
        Map<String, String> map = new HashMap<>(16);
        // The key is whatever the caller passed as PARAM; for example, PARAM "nickname" with text
        // "abc" gives {nickname=abc}.
        map.put(param, etContent.getText().toString());
        return map;
    }

    @Override
    public void onResponse(Request request, CharSequence result, ApiMessage data) {
        super.onResponse(request, result, data);
        showShort("修改成功");
        // The keyboard is hidden before finish() so it does not stay over the previous screen.
        hideKeyboard(etContent.getApplicationWindowToken());
        finish();
    }

    @Override
    protected void onStop() {
        // This also covers leaving the screen without submitting, since onStop runs however the
        // screen goes away.
        hideKeyboard(etContent.getApplicationWindowToken());
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The clear view only empties the field; nothing is sent until the confirm item is
        // pressed.
        if (v.getId() == R.id.v_clear) etContent.setText("");
    }
}
