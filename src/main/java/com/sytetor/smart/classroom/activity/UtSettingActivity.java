/*
 * Collects the filters for a unit test (course, grade, term, unit and textbook version) through
 * MappingDialog pickers and stores each chosen id in an int field. Course options are not built
 * in; each tap on the course row fetches them from the course-list endpoint, and the picker opens
 * from onResponse. Submit checks that course, grade, term and unit are set, then requests the
 * unit-test questions. A non-empty result opens ExamActivity in test mode; an empty one shows a
 * toast.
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

public class UtSettingActivity extends BaseOtherActivity<List<Course>> implements View.OnClickListener {
    private IconFontWrapLayout ifwGrade, ifwUnit, ifwVersion, ifwCourse, ifwVolume;
    /**
     * Index i holds the numeral for i, from zero to fifteen, which is why getMappings refuses any
     * end above 15.
     */
    private static String[] bigNum = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二", "十三", "十四", "十五"};
    /**
     * Fixed option lists for the version and term pickers; both are filled in onCreate, with ids 1
     * and 2.
     */
    private List<Mapping> mVersionMapping = new ArrayList<>();
    private List<Mapping> mVolumeMapping = new ArrayList<>();
    /**
     * -1 means "not chosen"; submit blocks on every field except mVersion.
     */
    private int mGrade = -1, mUnit = -1, mCourse = -1, mVolume = -1, mVersion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("设置年级范围");
        mPageSize = 20;
        ifwGrade = (IconFontWrapLayout) findViewById(R.id.ifw_grade);
        ifwUnit = (IconFontWrapLayout) findViewById(R.id.ifw_unit);
        ifwVersion = (IconFontWrapLayout) findViewById(R.id.ifw_version);
        ifwCourse = (IconFontWrapLayout) findViewById(R.id.ifw_course);
        ifwVolume = (IconFontWrapLayout) findViewById(R.id.ifw_volume);
        ifwVersion.setOnClickListener(this);
        ifwUnit.setOnClickListener(this);
        ifwGrade.setOnClickListener(this);
        ifwCourse.setOnClickListener(this);
        ifwVolume.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mVolumeMapping.add(new Mapping(1, "上学期"));
        mVolumeMapping.add(new Mapping(2, "下学期"));
        mVersionMapping.add(new Mapping(1, "人教版"));
        mVersionMapping.add(new Mapping(2, "北师大版"));
        // Only the label is preset; mVersion stays -1, and submit sends "BTU" for any value other
        // than 1, so the default label matches what is sent.
        ifwVersion.setRightText("北师大版").commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ifw_course:
                // Fetches the course list on every tap; the picker itself is built and shown in
                // onResponse once the list arrives.
                load();
                break;
            case R.id.ifw_grade:
                // Grades 1 to 9; each picker callback stores the id and clears the label when the
                // picked id is -1.
                MappingDialog dialog = new MappingDialog(this, "请选择年级", getMappings(1, 9, "年级"));
                dialog.setOnItemSelectedListener(t -> {
                    mGrade = t.getId();
                    if (t.getId() == -1)
                        ifwGrade.setRightText("").commit();
                    else
                        ifwGrade.setRightText(t.getName()).commit();
                });
                dialog.show();
                break;
            case R.id.ifw_unit:
                // Units 1 to 15, the full range the bigNum table supports.
                MappingDialog dialog1 = new MappingDialog(this, "请选择单元", getMappings(1, 15, "单元"));
                dialog1.setOnItemSelectedListener(t -> {
                    mUnit = t.getId();
                    if (t.getId() == -1)
                        ifwUnit.setRightText("").commit();
                    else
                        ifwUnit.setRightText(t.getName()).commit();
                });
                dialog1.show();
                break;
            case R.id.ifw_version:
                MappingDialog dialog2 = new MappingDialog(this, "请选择教材版本", mVersionMapping);
                dialog2.setOnItemSelectedListener(t -> {
                    mVersion = t.getId();
                    if (t.getId() == -1)
                        ifwVersion.setRightText("").commit();
                    else
                        ifwVersion.setRightText(t.getName()).commit();
                });
                dialog2.show();
                break;
            case R.id.ifw_volume:
                MappingDialog dialog3 = new MappingDialog(this, "请选择学期", mVolumeMapping);
                dialog3.setOnItemSelectedListener(t -> {
                    mVolume = t.getId();
                    if (t.getId() == -1)
                        ifwVolume.setRightText("").commit();
                    else
                        ifwVolume.setRightText(t.getName()).commit();
                });
                dialog3.show();
                break;
            case R.id.tv_submit:
                // Checks run in a fixed order and stop at the first missing choice, so only one
                // prompt shows at a time.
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
                if (mUnit == -1) {
                    showShort("请选择单元");
                    return;
                }
                // Version id 1 maps to "PE"; id 2 or no choice maps to "BTU".
                String material = "BTU";
                if (mVersion == 1) {
                    material = "PE";
                }
                Map<String, String> map = new HashMap<>(16);
                // The ids are sent as decimal strings; none of them can be -1 here because of the
                // checks above.
                map.put("courseId", mCourse + "");
                map.put("grade", mGrade + "");
                map.put("volume", mVolume + "");
                map.put("unit", mUnit + "");
                map.put("teachingMaterialVersion", material);
                load(ApiUrl.API_QUESTION_UNIT_TEST, map, null);
                break;
        }
    }

    /**
     * Builds picker entries with ids start..end and names made of the numeral plus the suffix; for
     * example, getMappings(1, 3, "单元") gives ids 1, 2 and 3 named bigNum[1..3] + "单元". It returns
     * an empty list when start < 1, end > 15 or start > end.
     */
    public static List<Mapping> getMappings(int start, int end, String word) {
        List<Mapping> list = new ArrayList<>();
        if (start < 1 || end > 15 || start > end) return list;
        for (int i = start; i <= end; i++)
            list.add(new Mapping(i, bigNum[i] + word));
        return list;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_ut_setting;
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_COURSE_LIST;
    }

    @Override
    public void onResponse(Request request, CharSequence result, List<Course> list) {
        super.onResponse(request, result, list);
        // The typed list argument holds courses only for the course-list URL; the question
        // response is parsed separately from the raw result text.
        if (ApiUrl.API_COURSE_LIST.equals(request.getUrl())) {
            List<Mapping> mappings = new ArrayList<>();
            for (Course course : list) {
                mappings.add(new Mapping(course.getId().intValue(), course.getName()));
            }
            MappingDialog dialog = new MappingDialog(this, "请选择课程", mappings);
            dialog.setOnItemSelectedListener(t -> {
                // The course picker has no -1 case, so any selection it reports sets both the
                // label and mCourse.
                ifwCourse.setRightText(t.getName()).commit();
                mCourse = t.getId();
            });
            dialog.show();
        }
        if (ApiUrl.API_QUESTION_UNIT_TEST.equals(request.getUrl())) {
            List<Question> questions = mJson.fromJson((String) result, new TypeToken<ArrayList<Question>>() {
            }.getType());
            // A null result from Gson or an empty list both count as "no test for this unit".
            if (questions != null && questions.size() > 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("questions", questions);
                map.put("mode", ExamActivity.TESTMODE);
                jumpTo(ExamActivity.class, map);
            } else showShort("此单元暂时没有测试");
        }
    }
}
