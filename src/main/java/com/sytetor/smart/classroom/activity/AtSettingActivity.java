/*
 * Collects a grade, a semester and a week, then requests the matching questions and opens
 * ExamActivity in test mode with them. Each choice is made in a MappingDialog and kept in mGrade,
 * mVolume or mWeek, where -1 means not chosen. Submit checks the three in that order and reports
 * the first one missing. onResponse acts only on the question-list reply, parsing its raw text
 * into Question objects regardless of the class's declared List<Course> type.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Course;
import com.sytetor.smart.classroom.entity.Mapping;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.MappingDialog;
import com.like.rapidui.base.Request;
import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtSettingActivity extends BaseOtherActivity<List<Course>> implements View.OnClickListener {
    private IconFontWrapLayout ifwGrade;
    private IconFontWrapLayout ifwWeek;
    private IconFontWrapLayout ifwVolume;
    /**
     * Holds two semester options with ids 1 and 2, filled in onCreate.
     */
    private List<Mapping> mVolumeMapping = new ArrayList<>();
    /**
     * -1 marks "not chosen". A dialog mapping with id -1 also clears the label and returns the
     * field to unset.
     */
    private int mGrade = -1;
    private int mWeek = -1;
    private int mVolume = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("设置题目范围");
        // Page size of 20 for the inherited loading.
        mPageSize = 20;
        ifwGrade = findViewById(R.id.ifw_grade);
        ifwWeek = findViewById(R.id.ifw_week);
        ifwVolume = findViewById(R.id.ifw_volume);
        ifwWeek.setOnClickListener(this);
        ifwGrade.setOnClickListener(this);
        ifwVolume.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        mVolumeMapping.add(new Mapping(1, "上学期"));
        mVolumeMapping.add(new Mapping(2, "下学期"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ifw_grade://选择年级
                // Offers grades one through nine.
                MappingDialog dialog = new MappingDialog(this, "请选择年级", getMappings(1, 9, "年级"));
                dialog.setOnItemSelectedListener(mapping -> {
                    mGrade = mapping.getId();
                    if (mapping.getId() == -1) {
                        ifwGrade.setRightText("").commit();
                    } else {
                        ifwGrade.setRightText(mapping.getName()).commit();
                    }
                });
                dialog.show();
                break;
            case R.id.ifw_volume://选择学期
                MappingDialog dialog2 = new MappingDialog(this, "请选择学期", mVolumeMapping);
                dialog2.setOnItemSelectedListener(mapping -> {
                    mVolume = mapping.getId();
                    if (mapping.getId() == -1) {
                        ifwVolume.setRightText("").commit();
                    } else {
                        ifwVolume.setRightText(mapping.getName()).commit();
                    }
                });
                dialog2.show();
                break;
            case R.id.ifw_week://选择周数
                // Offers weeks 1 to 18, the highest range getMappings accepts.
                MappingDialog dialog3 = new MappingDialog(this, "请选择周数", getMappings(1, 18, "周"));
                dialog3.setOnItemSelectedListener(mapping -> {
                    mWeek = mapping.getId();
                    if (mapping.getId() == -1) {
                        ifwWeek.setRightText("").commit();
                    } else {
                        // The prefixed label is the text later sent as part of searchText. For
                        // example, week 3 becomes "第三周".
                        ifwWeek.setRightText("第" + mapping.getName()).commit();
                    }
                });
                dialog3.show();
                break;
            case R.id.tv_submit:
                if (mGrade == -1) {
                    showShort("请选择年级");
                } else if (mVolume == -1) {
                    showShort("请选择学期");
                } else if (mWeek == -1) {
                    showShort("请选择周数");
                } else {
                    Map map = new HashMap<>(16);
                    // The course id is fixed at "2" for every request.
                    map.put("courseId", "2");
                    map.put("grade", "" + mGrade);
                    map.put("volume", "" + mVolume);
                    // The search text comes from the displayed week label, not from mWeek. Week 3
                    // therefore searches for "口算综合测试 第三周".
                    map.put("searchText", "口算综合测试 " + ifwWeek.getRightView().getText());
                    load(ApiUrl.API_QUESTION_ALL, map, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Indexed by the number itself. Entry 0 is never used because getMappings requires start of 1
     * or more, and the last index is 18.
     */
    private static String[] bigNum = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八"};

    public static List<Mapping> getMappings(int start, int end, String unit) {
        List<Mapping> list = new ArrayList<>();
        // An invalid range returns an empty list instead of failing. For example, (1, 19) is empty
        // because it goes past the table's last index of 18.
        if (start < 1 || start > end || end > 18) return list;
        for (int i = start; i <= end; i++) {
            list.add(new Mapping(i, bigNum[i] + unit));
        }
        return list;
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_COURSE_LIST;
    }

    @Override
    public void onResponse(Request request, CharSequence text, List<Course> result) {
        super.onResponse(request, text, result);
        String url = request.getUrl();
        if (ApiUrl.API_QUESTION_ALL.equals(url)) {
            // The raw text is parsed as a question list because the typed result parameter is
            // declared for course lists.
            java.lang.reflect.Type type = new TypeToken<ArrayList<Question>>() {
            }.getType();
            ArrayList<Question> questions = mJson.fromJson((String) text, type);

            // A null or empty list shows a toast instead of opening an empty exam.
            if (questions != null && questions.size() > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("questions", questions);
                params.put("mode", ExamActivity.TESTMODE);
                jumpTo(ExamActivity.class, params);
            } else {
                showShort("此单元暂时没有测试");
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_at_setting;
    }
}
