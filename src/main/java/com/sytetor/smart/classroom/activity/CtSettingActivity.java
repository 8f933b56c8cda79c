/*
 * Gathers three choices, each held as an id with -1 for unset. The course comes from the server,
 * the grade from generated entries, and the term from two fixed entries built in onCreate. A
 * course click calls load(), and its API_COURSE_LIST answer is turned into Mapping items for a
 * dialog. Submit sends the three ids to API_QUESTION_ALL. onResponse parses the raw answer into
 * questions and opens ExamActivity with them, or shows a toast when none come back.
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

/**
 * Collects course, grade and term, as UtSettingActivity does without unit and version. It then
 * requests the matching questions and opens them in ExamActivity with mode 2.
 */
public class CtSettingActivity extends BaseOtherActivity<List<Course>> implements View.OnClickListener {
    private IconFontWrapLayout ifwGrade, ifwCourse, ifwVolume;
    /**
     * Fixed term choices: id 1 is 上学期 and id 2 is 下学期, sent as the volume parameter.
     */
    private List<Mapping> mVolumeMapping = new ArrayList<>();
    /**
     * -1 means not chosen yet. Submit requires every field.
     */
    private int mGrade = -1, mCourse = -1, mVolume = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("设置年级范围");
        ifwGrade = (IconFontWrapLayout) findViewById(R.id.ifw_grade);
        ifwCourse = (IconFontWrapLayout) findViewById(R.id.ifw_course);
        ifwVolume = (IconFontWrapLayout) findViewById(R.id.ifw_volume);
        ifwGrade.setOnClickListener(this);
        ifwCourse.setOnClickListener(this);
        ifwVolume.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mVolumeMapping.add(new Mapping(1, "上学期"));
        mVolumeMapping.add(new Mapping(2, "下学期"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Course options come from the server. The dialog opens in onResponse once the course
            // list arrives.
            case R.id.ifw_course:
                load();
                break;
            case R.id.ifw_grade:
                // The grade options come from UtSettingActivity.getMappings with the arguments 1,
                // 9 and 年级, and are fetched anew on each click.
                MappingDialog dialog = new MappingDialog(this, "请选择年级", UtSettingActivity.getMappings(1, 9, "年级"));
                dialog.setOnItemSelectedListener(t -> {
                    // Picking a grade clears no other field, because the three choices are
                    // independent here.
                    mGrade = t.getId();
                    ifwGrade.setRightText(t.getName()).commit();
                });
                dialog.show();
                break;
            case R.id.ifw_volume:
                MappingDialog dialog1 = new MappingDialog(this, "请选择学期", mVolumeMapping);
                dialog1.setOnItemSelectedListener(t -> {
                    mVolume = t.getId();
                    ifwVolume.setRightText(t.getName()).commit();
                });
                dialog1.show();
                break;
            case R.id.tv_submit:
                // Checks run in the order course, grade, term. Only the first missing field is
                // reported.
                if (mCourse == -1) {
                    showShort("请选择课程");
                    return;
                }
                if (mGrade == -1) {
                    showShort("请选择年级");
                    return;
                }
                if (mVolume == -1) {
                    showShort("请选择学期");
                    return;
                }
                // Each id is sent as a string; for example, course 3, grade 5 and 下学期 give
                // courseId=3, grade=5, volume=2.
                Map<String, String> map = new HashMap<>(16);
                map.put("courseId", mCourse + "");
                map.put("grade", mGrade + "");
                map.put("volume", mVolume + "");
                // The answer comes back in onResponse and is matched by this URL.
                load(ApiUrl.API_QUESTION_ALL, map, null);
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_ct_setting;
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_COURSE_LIST;
    }

    @Override
    public void onResponse(Request request, CharSequence result, List<Course> list) {
        super.onResponse(request, result, list);
        // Both requests share this callback, and the request URL decides which branch runs.
        if (ApiUrl.API_COURSE_LIST.equals(request.getUrl())) {
            List<Mapping> mappings = new ArrayList<>();
            for (Course course : list) {
                // Course ids are Integer and are unboxed with intValue() to fit Mapping's int id.
                mappings.add(new Mapping(course.getId().intValue(), course.getName()));
            }
            MappingDialog dialog = new MappingDialog(this, "请选择课程", mappings);
            dialog.setOnItemSelectedListener(t -> {
                ifwCourse.setRightText(t.getName()).commit();
                mCourse = t.getId();
            });
            dialog.show();
        }
        if (ApiUrl.API_QUESTION_ALL.equals(request.getUrl())) {
            // The typed data is List<Course>, so the answer is parsed again from the raw text as
            // questions.
            List<Question> questions = mJson.fromJson((String) result, new TypeToken<ArrayList<Question>>() {
            }.getType());
            // A null parse, as Gson returns for empty text, and an empty list both end in the
            // toast.
            if (questions != null && questions.size() > 0) {
                // jumpTo receives the question list and the mode under these two keys.
                Map<String, Object> map = new HashMap<>();
                map.put("questions", questions);
                map.put("mode", ExamActivity.TESTMODE);
                jumpTo(ExamActivity.class, map);
            } else showShort("此单元暂时没有测试");
        }
    }
}
