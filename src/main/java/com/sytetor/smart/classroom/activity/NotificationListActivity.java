/*
 * Lists the notices of one class, with sender, content and creation time on each row. The class
 * comes from the clazzId intent extra, which is read before load() in onCreate. getParams_2 sends
 * it as clazzId, so a missing extra is sent as 0.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sytetor.smart.classroom.BaseOtherListActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Notification;
import com.sytetor.smart.classroom.framework.network.ApiUrl;

import java.util.HashMap;
import java.util.Map;

public class NotificationListActivity extends BaseOtherListActivity<Notification> {
    private int clazzId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("公告历史");

        // Must be read before load() below, because getParams_2 sends this value.
        clazzId = getIntent().getIntExtra("clazzId", 0);

        load();
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_NOTIFICATION_LIST;
    }

    @Override
    public Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<>();
        params.put("clazzId", clazzId + "");
        return params;
    }

    @Override
    public int getItemView() {
        return R.layout.item_notice;
    }

    @Override
    public void convert(BaseViewHolder helper, Notification item) {
        helper.setText(R.id.text_notice_sender, item.getSenderName());
        helper.setText(R.id.text_notice_content, item.getContent());
        helper.setText(R.id.text_notice_time, item.getCreateTime());
    }
}
