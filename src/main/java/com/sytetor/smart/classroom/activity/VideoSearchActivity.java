/*
 * Searches videos by free text and optional filters, and shows the results as a list of tappable
 * cards. Each edit of the search box and each choice in a filter dialog calls load(). getParams_2
 * then rebuilds the request parameters from the current text and the chosen filter Mappings. Each
 * filter category keeps one Mapping object, which the dialog overwrites in place; an id of -1
 * leaves that filter off. Tapping a result opens ExoVideoActivity with the video id.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sytetor.smart.classroom.BaseOtherListActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Mapping;
import com.sytetor.smart.classroom.entity.Video;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.MappingDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSearchActivity extends BaseOtherListActivity<Video> {

    private EditText mEtSearch;

    /**
     * Starts empty; init() does not fill it, unlike the other option lists.
     */
    private List<Mapping> mCourseMappings = new ArrayList<>();

    private View mLayoutChoose;
    private TextView mTvCourse;
    private TextView mTvType;
    private TextView mTvGrade;
    private TextView mTvVolume;
    private TextView mTvUnit;
    private TextView mTvLesson;

    private List<Mapping> mTypeMappings;
    private List<Mapping> mGradeMappings;
    private List<Mapping> mVolumeMappings;
    private List<Mapping> mUnitMappings;
    private List<Mapping> mLessonMappings;

    /**
     * Shared "no selection" entry placed first in each list that init() builds; its id -1 is the
     * value getParams_2 treats as unset.
     */
    private Mapping mClear = new Mapping(-1, "不选择");
    /**
     * Holds the current choice for each filter. Each one starts at -1, so a fresh screen sends
     * only searchText. showSelectDialog copies the picked id and name into these same objects.
     */
    private Mapping mCourseMapping = new Mapping(-1, "不选择");
    private Mapping mTypeMapping = new Mapping(-1, "不选择");
    private Mapping mGradeMapping = new Mapping(-1, "不选择");
    private Mapping mVolumeMapping = new Mapping(-1, "不选择");
    private Mapping mUnitMapping = new Mapping(-1, "不选择");
    private Mapping mLessonMapping = new Mapping(-1, "不选择");

    private RadioGroup mRgSort;

    /**
     * Numeral words indexed by value, so index i gives the label prefix for i; getMappings only
     * reads indices 1 to 15.
     */
    private static String[] bigNum = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二", "十三", "十四", "十五"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEtSearch = (EditText) findViewById(R.id.et_search);

        mRgSort = (RadioGroup) findViewById(R.id.rdg_choose);
        mRgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the sort option only shows a short toast; no sort value reaches the
                // request.
                showShort("该功能即将加入！");
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reloads after every change, so each keystroke starts a new request with the full
                // current text.
                load();
            }
        });

        init();
    }

    /**
     * Opens a picker over list and copies the picked entry's id and name into chosen instead of
     * replacing the reference. getParams_2 reads those same objects, so the choice applies on the
     * following load(). Picking the -1 entry empties the label.
     */
    private void showSelectDialog(String title, List<Mapping> list, Mapping chosen, TextView tv) {
        MappingDialog dialog = new MappingDialog(this, title, list);
        dialog.setOnItemSelectedListener(new MappingDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Mapping mapping) {
                chosen.setId(mapping.getId());
                chosen.setName(mapping.getName());
                if (mapping.getId() == -1) {
                    tv.setText("");
                } else {
                    tv.setText(mapping.getName());
                }
                load();
            }
        });
        dialog.show();
    }

    private void init() {
        mTypeMappings = new ArrayList<>();
        mTypeMappings.add(mClear);
        mTypeMappings.add(new Mapping(0, "选择题"));
        mTypeMappings.add(new Mapping(1, "填空题"));


        mGradeMappings = getMappings(1, 9, "年级");
        mUnitMappings = getMappings(1, 15, "单元");
        mLessonMappings = getMappings(1, 15, "小节");

        mVolumeMappings = new ArrayList<>();
        mVolumeMappings.add(mClear);
        mVolumeMappings.add(new Mapping(1, "上学期"));
        mVolumeMappings.add(new Mapping(2, "下学期"));
    }

    @Override
    public void convert(BaseViewHolder holder, Video data) {
        // Picasso rejects an empty path, so the domain stands in and the error image shows.
        if (TextUtils.isEmpty(data.getAvatar())) {
            data.setAvatar(ApiUrl.DOMAIN);
        }
        Picasso.get().load(data.getAvatar()).error(R.mipmap.logo).into((ImageView) holder.getView(R.id.avatar));
        holder.setText(R.id.tv_name, data.getTitle())
                .setText(R.id.ifw_times, data.getVisitTimes() + "");
        // Each bind sets a fresh click listener on the recycled row, so a tap always uses the
        // video currently bound to it.
        holder.itemView.setOnClickListener(view -> {
            Map<String, Object> map = new HashMap<>();
            map.put("videoId", data.getId());
            jumpTo(ExoVideoActivity.class, map);
        });
    }

    @Override
    public int getItemView() {
        return R.layout.item_video_search;
    }

    /**
     * Returns the clear entry followed by one entry per value from min to max, each labelled with
     * its numeral plus suffix. For example, (1, 9, suffix) yields 10 entries with ids -1 and 1
     * through 9. If min exceeds max or the range leaves 1 to 15, only the clear entry comes back.
     */
    public List<Mapping> getMappings(int min, int max, String suffix) {
        List<Mapping> mappings = new ArrayList<>();
        mappings.add(mClear);
        // bigNum only covers 0..15
        if (1 <= min && min <= max && max <= 15) {
            for (int i = min; i <= max; i++) {
                mappings.add(new Mapping(i, bigNum[i] + suffix));
            }
        }
        return mappings;
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_VIDEO_GET;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_video_search;
    }

    @Override
    public Map<String, String> getParams_2() {
        // searchText is always sent, even when empty; each filter key is added only when its id is
        // not -1.
        Map<String, String> map = new HashMap<>();
        map.put("searchText", mEtSearch.getText().toString());
        if (mCourseMapping.getId() != -1) {
            map.put("courseId", mCourseMapping.getId() + "");
        }
        if (mTypeMapping.getId() != -1) {
            map.put("type", mTypeMapping.getId() + "");
        }
        if (mGradeMapping.getId() != -1) {
            map.put("grade", mGradeMapping.getId() + "");
        }
        if (mVolumeMapping.getId() != -1) {
            map.put("volume", mVolumeMapping.getId() + "");
        }
        if (mUnitMapping.getId() != -1) {
            map.put("unit", mUnitMapping.getId() + "");
        }
        if (mLessonMapping.getId() != -1) {
            map.put("lesson", mLessonMapping.getId() + "");
        }

        return map;
    }
}
