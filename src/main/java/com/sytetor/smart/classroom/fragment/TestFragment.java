/*
 * Shows the test menu. Four buttons each open their own activity, and the wrong-questions button
 * loads the student's past mistakes and opens them as an exam in wrong-question mode.
 */
package com.sytetor.smart.classroom.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.activity.ArithmeticActivity;
import com.sytetor.smart.classroom.activity.AtSettingActivity;
import com.sytetor.smart.classroom.activity.CtSettingActivity;
import com.sytetor.smart.classroom.activity.ExamActivity;
import com.sytetor.smart.classroom.activity.UtSettingActivity;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.like.rapidui.base.BaseFragment;
import com.like.rapidui.base.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 测试Fragment
 */
public class TestFragment extends BaseFragment<ArrayList<Question>> {
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        fixToolbar(toolbar);
        rootView.findViewById(R.id.sourCountGame)
                .setOnClickListener(view -> jumpTo(ArithmeticActivity.class)
        );

        // 加载错题
        rootView.findViewById(R.id.wrongQuestions)
                .setOnClickListener(v -> load());

        // Each of these buttons opens its settings activity with no params.
        rootView.findViewById(R.id.comprehensiveTest)
                 .setOnClickListener(v -> jumpTo(CtSettingActivity.class));


        rootView.findViewById(R.id.unitTest)
                .setOnClickListener(v -> jumpTo(UtSettingActivity.class));

        rootView.findViewById(R.id.calculator)
                .setOnClickListener(v -> jumpTo(AtSettingActivity.class));
    }

    /**
     * load() with no arguments requests this URL, so the wrong-questions button is what triggers
     * this request.
     */
    @Override
    public String getUrl() {
        return ApiUrl.API_QUESTION_WRONG;
    }

    /**
     * The response arrives already parsed as a question list. A null or empty list shows a toast
     * instead of opening the exam.
     */
    @Override
    public void onResponse(Request request, CharSequence response, ArrayList<Question> o) {
        super.onResponse(request, response, o);
        if (ApiUrl.API_QUESTION_WRONG.equals(request.getUrl())) {
            if (o != null && o.size() > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("questions", o);
                params.put("mode", ExamActivity.WRONG);
                jumpTo(ExamActivity.class, params);
            } else {
                showShort("暂时没有错题哦");
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_test;
    }
}
