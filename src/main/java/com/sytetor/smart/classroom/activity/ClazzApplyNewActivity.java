package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.view.View;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Mapping;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.MappingDialog;
import com.like.rapidui.base.Request;
import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A new application to join a class: a school, then one of its classes, each picked in a
 * MappingDialog (schools and classes are read as id/name pairs), then submitted.
 */
public class ClazzApplyNewActivity extends BaseOtherActivity<List<Mapping>> implements View.OnClickListener {
    private IconFontWrapLayout ifwSchool, ifwClazz;
    /**
     * -1 means not chosen yet. Submit requires both.
     */
    private int mSchool = -1, mClazz = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("申请加入班级");
        ifwSchool = (IconFontWrapLayout) findViewById(R.id.ifw_school);
        ifwClazz = (IconFontWrapLayout) findViewById(R.id.ifw_clazz);
        ifwSchool.setOnClickListener(this);
        ifwClazz.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The options come from the server. Each dialog opens in onResponse once its list
            // arrives.
            case R.id.ifw_school:
                load();
                break;
            case R.id.ifw_clazz:
                if (mSchool == -1) {
                    showShort("请选择学校");
                    return;
                }
                Map<String, String> params = new HashMap<>(16);
                params.put("schoolId", mSchool + "");
                load(ApiUrl.API_CLAZZ_IN_SCHOOL, params, null);
                break;
            case R.id.tv_submit:
                // Only the first missing field is reported.
                if (mSchool == -1) {
                    showShort("请选择学校");
                    return;
                }
                if (mClazz == -1) {
                    showShort("请选择班级");
                    return;
                }
                Map<String, String> map = new HashMap<>(16);
                map.put("clazzId", mClazz + "");
                load(ApiUrl.API_USER_APPLY_ADD, map, null, "提交中...");
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_clazz_apply_new;
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_SCHOOL_LIST;
    }

    @Override
    public void onResponse(Request request, CharSequence result, List<Mapping> list) {
        super.onResponse(request, result, list);
        // The three requests share this callback, and the request URL decides which branch runs.
        if (ApiUrl.API_SCHOOL_LIST.equals(request.getUrl())) {
            MappingDialog dialog = new MappingDialog(this, "请选择学校", list);
            dialog.setOnItemSelectedListener(t -> {
                mSchool = t.getId();
                ifwSchool.setRightText(t.getName()).commit();
                // A class chosen before belongs to the previous school.
                mClazz = -1;
                ifwClazz.setRightText("").commit();
            });
            dialog.show();
        }
        if (ApiUrl.API_CLAZZ_IN_SCHOOL.equals(request.getUrl())) {
            MappingDialog dialog = new MappingDialog(this, "请选择班级", list);
            dialog.setOnItemSelectedListener(t -> {
                mClazz = t.getId();
                ifwClazz.setRightText(t.getName()).commit();
            });
            dialog.show();
        }
        if (ApiUrl.API_USER_APPLY_ADD.equals(request.getUrl())) {
            showShort("申请已提交，请等待审核");
            finish();
        }
    }
}
