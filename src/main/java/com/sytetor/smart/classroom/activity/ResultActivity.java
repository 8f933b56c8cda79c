/*
 * Shows the graded result of a question set passed in the launching intent's extras. Each question
 * becomes a numbered cell in a five-column grid, coloured right or wrong, and the percentage score
 * appears as text. onCreate reads the extras, uses the expiry time and the score to pick which
 * buttons stay visible, fills mQuestions, then calls refreshView so the grid and grade reflect the
 * filled list. analysis and amend pass the same list and homework id on to ExamActivity in a
 * different mode and close this screen.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Question;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultActivity extends BaseOtherActivity {
    private RecyclerView mRvAnswer;
    private TextView mTvGrade;
    private List<Question> mQuestions;
    private BaseQuickAdapter<Question, BaseViewHolder> mRvAdapter;
    /**
     * Elapsed seconds from the "time" extra; -1 means the extra was absent, and then the
     * elapsed-time label stays hidden.
     */
    private int sec;
    private String expireTime;
    private int mHomeworkId;

    @Override
    public int getContentView() {
        return R.layout.activity_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("成绩");
        Bundle bundle = getIntent().getExtras();
        mRvAnswer = (RecyclerView) findViewById(R.id.rv_answer);
        mTvGrade = (TextView) findViewById(R.id.tv_grade);
        mQuestions = new ArrayList<>();
        // The adapter is built on mQuestions itself, so a later addAll on that list plus
        // notifyDataSetChanged is enough to show the rows.
        mRvAdapter = new BaseQuickAdapter<Question, BaseViewHolder>(R.layout.item_answer, mQuestions) {
            @Override
            protected void convert(BaseViewHolder helper, Question item) {
                // Cell text is the 1-based position, so the first question shows 1.
                helper.setText(R.id.tv_answer, "" + (helper.getAdapterPosition() + 1));
                // A cell counts as right only when both answers are non-blank and equal after
                // trimming and upper-casing, so " a" matches "A", while a blank answer on either
                // side is wrong; getScore applies the same test.
                if (!TextUtils.isEmpty(item.getAnswer()) && !TextUtils.isEmpty(item.getAnswer().trim()) && !TextUtils.isEmpty(item.getMyAnswer()) && !TextUtils.isEmpty(item.getMyAnswer().trim()) && item.getMyAnswer().trim().toUpperCase().equals(item.getAnswer().trim().toUpperCase())) {
                    helper.setBackgroundRes(R.id.tv_answer, R.drawable.bg_answer_right);
                } else {
                    helper.setBackgroundRes(R.id.tv_answer, R.drawable.bg_answer_wrong);
                }
            }
        };
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        mRvAnswer.setLayoutManager(layoutManager);
        mRvAnswer.setAdapter(mRvAdapter);

        findViewById(R.id.tv_finish).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.tv_analysis).setOnClickListener(v -> {
            analysis();
        });

        findViewById(R.id.tv_amend).setOnClickListener(v -> {
            amend();
        });

        if (bundle != null) {
            sec = bundle.getInt("time", -1);
            mHomeworkId = bundle.getInt("homework_id");
            expireTime = bundle.getString("expireTime");
            if (!TextUtils.isEmpty(expireTime)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = dateFormat.parse(expireTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A parse failure leaves date null, so an unreadable expiry is treated as expired;
                // before expiry the analysis button is hidden instead, leaving only one of the two
                // shown.
                if (date == null || date.getTime() <= System.currentTimeMillis()) {//已过期就隐藏订正
                    findViewById(R.id.tv_amend).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tv_analysis).setVisibility(View.GONE);
                }
            }
            if (sec != -1) {

                findViewById(R.id.time).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.time)).setText("耗时：" + sec + "秒");
            }
            // The "questions" extra must hold a serializable List of Question; the cast is
            // unchecked.
            mQuestions.addAll((List<Question>) bundle.getSerializable("questions"));
            System.out.println(mQuestions);
            // The score is truncated to int first, so 99.99 does not count as full marks.
            if (((int) getScore(mQuestions)) >= 100) {//满分时显示分析
                findViewById(R.id.tv_analysis).setVisibility(View.VISIBLE);
            }
        }
        // Also runs when there were no extras, giving an empty grid and a grade of 0.00.
        refreshView();
    }

    private void refreshView() {
        mRvAdapter.notifyDataSetChanged();
        mTvGrade.setText(String.format("%.2f", getScore(mQuestions)));
    }

    /**
     * Counts the answers that pass the same match test as the grid cells and returns them as a
     * percentage; a null or empty list returns 0 before any division.
     */
    private double getScore(List<Question> questionList) {
        if (questionList == null || questionList.isEmpty()) {
            return 0D;
        }
        int score = 0;
        for (Question item : mQuestions) {
            if (!TextUtils.isEmpty(item.getAnswer()) && !TextUtils.isEmpty(item.getAnswer().trim()) && !TextUtils.isEmpty(item.getMyAnswer()) && !TextUtils.isEmpty(item.getMyAnswer().trim()) && item.getMyAnswer().trim().toUpperCase().equals(item.getAnswer().trim().toUpperCase())) {
                score++;
            }
        }

        // Multiplying by 100D first keeps the division in floating point, e.g. 1 right of 3 gives
        // 33.33 rather than 0.
        return score * 100D / questionList.size();
    }

    private void analysis() {
        Map<String, Object> params = new HashMap<>();
        params.put("homework_id", mHomeworkId);
        params.put("mode", ExamActivity.ANALYSIS);
        params.put("questions", mQuestions);
        jumpTo(ExamActivity.class, params);
        finish();
    }

    /**
     * Refused at full score (same int truncation as onCreate); otherwise, unlike analysis, the
     * expiry time is passed along too.
     */
    private void amend() {
        if (((int) getScore(mQuestions)) >= 100) {
            showShort("已得满分，无需订正");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("homework_id", mHomeworkId);
        params.put("mode", ExamActivity.AMEND);
        params.put("questions", mQuestions);
        params.put("expireTime", expireTime);
        jumpTo(ExamActivity.class, params);
        finish();
    }
}
