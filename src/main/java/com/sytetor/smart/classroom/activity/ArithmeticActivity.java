/*
 * Runs a timed mental-arithmetic drill. initLevel builds a list of difficulty Levels, FormulaMaker
 * turns the current Level into question text, and each submit compares the Calculator result
 * string with the typed answer. A runnable repeats every 500 ms, lowering the remaining time from
 * 10000 ms and posting message 1 to show seconds, or message 0 once time runs out. Message 0 opens
 * ArithmeticDialog with the score and rank, where choice 0 finishes the activity and any other
 * choice restarts through initStatus. Correct answers add the remaining whole seconds to the
 * score, and updateLevel maps the score onto the levels thresholds.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Level;
import com.sytetor.smart.classroom.framework.ui.ArithmeticDialog;
import com.sytetor.smart.classroom.framework.utils.Calculator;
import com.sytetor.smart.classroom.framework.utils.FormulaMaker;

import java.util.ArrayList;
import java.util.List;

public class ArithmeticActivity extends BaseOtherActivity {
    private Calculator mCalculator;
    private FormulaMaker mFormulaMaker;
    private TextView mTvQuestion;
    private TextView mTvScore;
    private TextView mTvLevel;
    private TextView mTvCount;
    private EditText mEtAnswer;
    private List<Level> mLevelList;

    private int mScore;
    /**
     * Question number shown in the toolbar title. It starts at 1 and grows by one per correct
     * answer.
     */
    private int mPosition = 1;
    /**
     * Indexes both mLevelList and getRank. updateLevel can raise it to 11 at most, which stays
     * inside the 13-entry level list.
     */
    private int mLevel = 0;
    /**
     * Remaining milliseconds for the current question, reset to 10000 for each new question.
     */
    private int mCountTime = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFormulaMaker = FormulaMaker.getInstance();
        mCalculator = new Calculator();
        mTvQuestion = findViewById(R.id.tv_question);
        mEtAnswer = findViewById(R.id.et_answer);
        mTvScore = findViewById(R.id.tv_score);
        mTvLevel = findViewById(R.id.tv_level);
        mTvCount = findViewById(R.id.tv_count);
        findViewById(R.id.tv_submit).setOnClickListener(view -> {
                    String s = mTvQuestion.getText().toString();//获取文本框参数，并处理
                    check(s);//检查答案，生成新的题目
                }
        );
        initLevel();
        initStatus();
    }

    private void initStatus() {
        mLevel = 0;
        mScore = 0;
        mPosition = 1;
        mCountTime = 10000;
        // A restart always begins again from the first Level.
        mTvQuestion.setText(mFormulaMaker.getFormula(mLevelList.get(0)));
        // Removing the pending countdown before posting keeps a single chain running. Without it a
        // restart would leave two chains, draining the time twice as fast.
        mHandler.removeCallbacks(mCountDown);
        mHandler.postDelayed(mCountDown, 500);
        updateStatus();
    }

    private void updateStatus() {
        mEtAnswer.setText("");
        mTvScore.setText(String.valueOf(mScore));
        mTvLevel.setText(String.valueOf(mLevel + 1));
        mToolbar.setTitle(String.format("心算练习（第%d关）", mPosition));
    }

    @Override
    protected void onDestroy() {
        // Clears the countdown and any queued messages so that nothing touches the views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Handler mHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Message 1 is a tick, and any other value, which is 0 here, means time is up.
                    if (msg.what == 1) {
                        mTvCount.setText(String.format("%ds", mCountTime / 1000));
                    } else {
                        new ArithmeticDialog(ArithmeticActivity.this, mScore, getRank(), which -> {
                            if (which == 0) {
                                finish();
                            } else {
                                initStatus();
                            }

                        }).show();
                    }
                    return false;
                }
            });
    /**
     * A score must exceed a threshold to pass it. For example, 65 exceeds 20 and 60, so the level
     * index becomes 2.
     */
    private int[] levels = {20, 60, 100, 140, 180, 220, 250, 280, 300, 320, 330};

    private Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            mCountTime -= 500;
            if (mCountTime < 0) {
                mCountTime = 0;
            }
            // Starting from 10000 with steps of 500, time reaches zero on the 20th tick, about ten
            // seconds after the first post.
            if (mCountTime <= 0) {
                mHandler.sendEmptyMessage(0);
            } else {
                mHandler.sendEmptyMessage(1);
                // The runnable reschedules itself only while time remains, so the chain stops at
                // zero and the end dialog is raised once.
                mHandler.postDelayed(this, 500);
            }
        }
    };

    private void check(String s) {
        // The comparison is an exact string match, so the typed answer must match the Calculator's
        // output character for character.
        if (mCalculator.calculate(s).equals(mEtAnswer.getText().toString())) {
            mPosition++;
            // Integer division drops the fraction. With 7400 ms left the answer earns 7 points,
            // and an answer in the last second earns 0.
            mScore += mCountTime / 1000;
            // Resetting the time is enough for the next question, because the countdown chain is
            // still running.
            mCountTime = 10000;
            updateLevel();
            updateStatus();
            mTvQuestion.setText(mFormulaMaker.getFormula(mLevelList.get(mLevel)));
        } else {
            mEtAnswer.setText("");
            showShort("答案错误");
        }
    }

    private String getRank() {
        switch (mLevel) {
            case 0:
                return "英勇黄铜";
            case 1:
                return "不屈白银";
            case 2:
                return "荣耀黄金";
            case 3:
                return "华贵铂金";
            case 4:
                return "璀璨钻石";
            case 5:
                return "超凡大师";
            case 6:
                return "超凡大师{fa-star}";
            case 7:
                return "超凡大师{fa-star}{fa-star}";
            case 8:
                return "超凡大师{fa-star}{fa-star}{fa-star}";
            case 9:
                return "最强王者";
            default:
                break;
        }
        // Reached for level indexes 10 and 11.
        return "最强王者max";
    }

    private void initLevel() {
        mLevelList = new ArrayList<>();
        mLevelList.add(new Level(2, 1, 1));
        mLevelList.add(new Level(2, 1, 2));
        mLevelList.add(new Level(2, 2, 2));
        mLevelList.add(new Level(3, 2, 2));
        mLevelList.add(new Level(3, 3, 2));
        mLevelList.add(new Level(2, 2, 3));
        mLevelList.add(new Level(2, 3, 3));
        mLevelList.add(new Level(3, 3, 3));
        mLevelList.add(new Level(2, 2, 4));
        mLevelList.add(new Level(2, 3, 4));
        mLevelList.add(new Level(3, 3, 4));
        mLevelList.add(new Level(4, 3, 4));
        mLevelList.add(new Level(4, 4, 4));
    }

    private void updateLevel() {
        for (int i = 0; i < levels.length; i++) {
            // The loop does not break, so the last threshold exceeded wins. Because the thresholds
            // ascend and the score never falls, the level never drops during a round.
            if (mScore > levels[i]) {
                mLevel = i + 1;
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_arithmetic;
    }
}
