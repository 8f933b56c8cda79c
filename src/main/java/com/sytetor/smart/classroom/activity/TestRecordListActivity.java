/*
 * Shows a paged list of the user's test records, each row with a thumbnail, name, date and score
 * arc. Tapping a row requests that record's questions by id. onResponse parses the returned JSON
 * into Question objects and opens ExamActivity in analysis mode. Both the list and the detail
 * request come back through the same onResponse, so the detail case is picked out by its URL.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.sytetor.smart.classroom.BaseOtherListActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.entity.TestRecord;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.ArcProgress;
import com.like.rapidui.base.Request;
import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestRecordListActivity extends BaseOtherListActivity<TestRecord> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("测试记录");
        // Runs after super.onCreate, which has set up mToolbar, so the list request starts once
        // the screen is built.
        load();
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_TEST_RECORD;
    }

    @Override
    public int getItemView() {
        return R.layout.item_test_record;
    }

    @Override
    public void convert(BaseViewHolder holder, TestRecord data) {
        // Picasso rejects an empty path, so a blank avatar is replaced by the domain URL; if that
        // does not load as an image, the no_pic error drawable is shown.
        if (TextUtils.isEmpty(data.getVideoAvatar()))
            data.setVideoAvatar(ApiUrl.DOMAIN);
        Picasso.get().load(data.getVideoAvatar())
                .placeholder(R.mipmap.no_pic)
                .error(R.mipmap.no_pic)
                .into((ImageView) holder.getView(R.id.avatar));
        // The date line shows the first ten characters of createTime, so createTime must be at
        // least ten characters long or substring throws.
        holder.setText(R.id.tv_name, data.getVideoName());
        ((IconFontWrapLayout) holder.getView(R.id.ifw_date)).setTitle(data.getCreateTime().substring(0, 10)).commit();
        ((ArcProgress) holder.getView(R.id.progress)).setProgress(data.getScore());
        // The listener is bound on each convert call, so a recycled row always captures the record
        // it currently shows.
        holder.itemView.setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>(16);
            params.put("recordId", "" + data.getId());
            // The answer returns to onResponse below, where it is matched by this URL.
            load(ApiUrl.API_VIDEO_TEST_RECORD, params, null);
        });
    }

    @Override
    public void onResponse(Request request, CharSequence result) {
        super.onResponse(request, result);
        // super.onResponse runs first for every response; this check keeps only record-detail
        // responses and ignores list pages.
        if (ApiUrl.API_VIDEO_TEST_RECORD.equals(request.getUrl())) {
            List<Question> list = mJson.fromJson((String) result, new TypeToken<ArrayList<Question>>() {
            }.getType());
            Map<String, Object> map = new HashMap<>();
            map.put("homework_id", 630446440);
            map.put("mode", ExamActivity.ANALYSIS);
            map.put("questions", list);
            jumpTo(ExamActivity.class, map);
        }
    }
}
