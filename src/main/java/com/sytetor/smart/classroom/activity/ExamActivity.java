/*
 * Shows a list of questions as swipeable pages and tracks their answers through the shared
 * QuestionPool, keyed by homework id. How answers are submitted depends on the mode passed in the
 * launching intent. onCreate reads the mode, id and question list from the extras, stores the
 * questions in the pool and builds one QuestionFragment per question (fewer in AMEND mode). The
 * fragments report answer changes through OnAnswerStatusChangeListener, which refreshes the submit
 * counter in the menu. Submitting either posts to a server URL and opens ResultActivity once
 * onResponse sees that URL, or, in TESTMODE, opens ResultActivity directly.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.OnAnswerStatusChangeListener;
import com.sytetor.smart.classroom.QuestionPool;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.fragment.QuestionFragment;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.MakeSureDialog;
import com.like.rapidui.base.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamActivity extends BaseOtherActivity implements OnAnswerStatusChangeListener {
    /**
     * Mode values read from the MODE extra. They pick the toolbar title, whether the timer runs,
     * which pages are built and how submitAnswers sends the answers.
     */
    public static final int ANALYSIS = 0;
    public static final int QUESTION = 1;
    public static final int TESTMODE = 2;
    public static final int VIDEOTEST = 3;
    public static final int AMEND = 4;
    public static final int WRONG = 5;
    /**
     * Keys of the intent extras; HOMEWORK_ID and QUESTIONS are also reused as keys in the map
     * passed to ResultActivity.
     */
    public static final String MODE = "mode";
    public static final String TITLE = "title";
    public static final String HOMEWORK_ID = "homework_id";
    public static final String QUESTIONS = "questions";
    public static final String VIDEO_ID = "video_id";
    private ViewPager mViewPager;
    private List<QuestionFragment> mFragments;
    private List<Question> mQuestions;
    private int mMode = QUESTION;
    /**
     * Seconds counted by the countUp ticks. It is written on worker threads, read on the UI thread
     * and passed as "time" to ResultActivity.
     */
    private int sec = 0;
    private boolean mCounting = true;
    /**
     * Wall-clock start in milliseconds, used only for finishedTime in the homework submission.
     */
    private long mStartTime;
    private int mHomeworkId;
    private int mVideoId;
    private TextView countUp;
    /**
     * Set only in onCreateOptionsMenu and null before that, which is why onAnswerStatusChanged
     * checks it.
     */
    private MenuItem mMenuItem;
    private String expireTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("测试");
        mViewPager = findViewById(R.id.vp_questions);
        mStartTime = System.currentTimeMillis();
        countUp = findViewById(R.id.count_up);
        mFragments = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when MODE is absent, and 0 is ANALYSIS, so the QUESTION default of
            // mMode holds only when there are no extras at all.
            mMode = bundle.getInt(MODE);

            expireTime = bundle.getString("expireTime");
            // The timer is hidden by default and only QUESTION shows it. TESTMODE, VIDEOTEST and
            // WRONG still run it unseen so that sec is available for their results.
            countUp.setVisibility(View.GONE);
            if (mMode == QUESTION) {
                mToolbar.setTitle(bundle.getString(TITLE, "家庭作业"));
                countUp.setVisibility(View.VISIBLE);
                countUp();
            }
            if (mMode == ANALYSIS) {
                mToolbar.setTitle(bundle.getString(TITLE, "试题解析"));
            }
            if (mMode == TESTMODE || mMode == VIDEOTEST) {
                countUp();
                mToolbar.setTitle(bundle.getString(TITLE, "测试"));
            }
            if (mMode == AMEND) {
                mToolbar.setTitle(bundle.getString(TITLE, "订正"));
            }
            if (mMode == WRONG) {
                countUp();
                mToolbar.setTitle(bundle.getString(TITLE, "错题回顾"));
            }
            mHomeworkId = bundle.getInt(HOMEWORK_ID);
            mVideoId = bundle.getInt(VIDEO_ID);
            try {
                mQuestions = (ArrayList<Question>) bundle.getSerializable(QUESTIONS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This only shows a toast and execution continues; initQuestions then builds no pages
            // for a null or empty list.
            if (mQuestions == null || mQuestions.size() == 0) {
                showShort("参数错误");
            }
            // Must run before initQuestions, so the fragments it creates and this activity read
            // the same pool entry for mHomeworkId.
            QuestionPool.getInstance().setQuestions(mHomeworkId, mQuestions);
            initQuestions();
            showShort("左右滑动翻页切换题目");

        }
    }

    /**
     * Each tick sleeps one second on a new thread and then starts the next tick. The mCounting flag is
     * checked only before a tick starts, so a tick already sleeping still adds one to sec after
     * finish().
     */
    private void countUp() {
        if (!mCounting) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    sec++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countUp.setText(secToTime(sec));
                        }
                    });
                    // Each tick starts the next one only after its own update, so a single chain
                    // runs. onCreate calls countUp at most once, because the modes are exclusive.
                    countUp();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void finish() {
        mCounting = false;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also stops the ticks when the screen is destroyed without finish(), e.g. on rotation.
        mCounting = false;
        super.onDestroy();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_exam;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_text, menu);
        mMenuItem = menu.findItem(R.id.item_right_text);
        // In ANALYSIS the item gets an empty title, and onOptionsItemSelected also ignores it in
        // that mode.
        if (mMode == ANALYSIS) {
            mMenuItem.setTitle("");
        } else {
            mMenuItem.setTitle("提交");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When this runs before the menu exists, the null check on mMenuItem skips the update.
        onAnswerStatusChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_right_text && mMode != ANALYSIS) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        // Scans the pool's answers in order. The first null, empty or blank answer opens one
        // confirmation dialog and returns. When there are no gaps, the answers go straight to
        // submitAnswers.
        List<String> answerList = QuestionPool.getInstance().getAnswerList(mHomeworkId);
        for (int i = 0; i < answerList.size(); i++) {
            String answer = answerList.get(i);
            if (TextUtils.isEmpty(answer) || TextUtils.isEmpty(answer.trim())) {
                // Copied into a local so the dialog lambda can capture it as effectively final.
                int position = i;
                new MakeSureDialog.Builder(ExamActivity.this)
                        .message("您还有部分题目未做完，确认提交？")
                        .negative("返回", (dialog, which) -> {
                            // Jumps to the page of the first unanswered entry in the answer list
                            // (in AMEND mode pages skip questions, so page and index can differ).
                            for (int page = 0; page < mFragments.size(); page++) {
                                if (mFragments.get(page).getArguments().getInt("index") == position) mViewPager.setCurrentItem(page);
                            }
                            dialog.dismiss();
                        })
                        .positive("提交", (dialog, which) -> {
                            submitAnswers();
                            dialog.dismiss();
                        })
                        .title("提示").create()
                        .show();
                return;
            }
        }
        submitAnswers();
    }

    private void initQuestions() {
        if (mQuestions != null && mQuestions.size() > 0) {
            // The adapter reads mFragments live, so the list can be filled after setAdapter;
            // notifyDataSetChanged at the end tells the pager the new count.
            FragmentStatePagerAdapter mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    return mFragments.get(i);
                }

                @Override
                public int getCount() {
                    return mFragments.size();
                }
            };
            mViewPager.setAdapter(mAdapter);
            for (int i = 0; i < mQuestions.size(); i++) {
                // i is the question's position in mQuestions and in the pool, not its page number.
                // A fragment is created for every question, even when AMEND leaves it out.
                QuestionFragment mFragment = QuestionFragment.getInstance(i, mHomeworkId, mMode == ANALYSIS);
                mFragment.setOnAnswerStatusChangeListener(this);
                if (mMode != AMEND) {
                    mFragments.add(mFragment);
                } else {
                    // Example: stored answer "AB" and my answer " ab" match after trimming and
                    // upper-casing, so the question is skipped; my answer "AC" keeps it.
                    Question question = mQuestions.get(i);
                    // In AMEND mode a question gets a page only if it has no answer, or if the
                    // trimmed answer differs from the stored one, ignoring case.
                    if (question.getMyAnswer() == null || !question.getMyAnswer().trim().toUpperCase().equals(question.getAnswer().trim().toUpperCase())) {
                        mFragments.add(mFragment);
                    }
                }
            }

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Calls the fragment's onResume by hand on each page change, so the newly
                    // shown question refreshes itself.
                    mFragments.get(i).onResume();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAnswerStatusChanged() {
        // Counts non-blank answers. For example, answers "A", " ", null and "B" with four
        // questions give "提交(2/4)".
        int count = 0;
        List<String> answers = QuestionPool.getInstance().getAnswerList(mHomeworkId);
        for (String answer : answers) {
            if (!TextUtils.isEmpty(answer) && !TextUtils.isEmpty(answer.trim())) {
                count++;
            }
        }
        if (mMenuItem != null && mMode != ANALYSIS) {
            mMenuItem.setTitle(String.format("提交(%d/%d)", count, QuestionPool.getInstance().getQuestions(mHomeworkId).size()));
        }
    }

    @Override
    public void onResponse(Request request, CharSequence message, Object data) {
        super.onResponse(request, message, data);
        // Each branch matches the URL of the finished request. It clears the pool's answers,
        // passes the questions to ResultActivity and closes this screen. The video and
        // wrong-question branches use the fixed key 630446440 and a fixed expireTime rather than
        // mHomeworkId.
        if (ApiUrl.API_VIDEO_TEST.equals(request.getUrl())) {
            QuestionPool.getInstance().removeAnswers(630446440);
            Map<String, Object> param = new HashMap<>();
            param.put(HOMEWORK_ID, 630446440);
            param.put(QUESTIONS, mQuestions);
            param.put("expireTime", "1970-01-01 00:00:00");
            jumpTo(ResultActivity.class, param);
            finish();
        }
        if (ApiUrl.API_HOMEWORK_SUBMIT.equals(request.getUrl())) {
            QuestionPool.getInstance().removeAnswers(mHomeworkId);
            Map<String, Object> param = new HashMap<>();
            param.put(HOMEWORK_ID, mHomeworkId);
            param.put(QUESTIONS, mQuestions);
            param.put("expireTime", expireTime);
            jumpTo(ResultActivity.class, param);
            finish();
        }
        if (ApiUrl.API_REMOVE_WRONG.equals(request.getUrl())) {
            QuestionPool.getInstance().removeAnswers(630446440);
            Map<String, Object> param = new HashMap<>();
            param.put(HOMEWORK_ID, 630446440);
            param.put("expireTime", "1970-01-01 00:00:00");
            param.put(QUESTIONS, mQuestions);
            // Of the three branches, only this one passes the timer's seconds.
            param.put("time", sec);
            jumpTo(ResultActivity.class, param);
            finish();
        }
    }

    private void submitAnswers() {
        if (mMode == VIDEOTEST) {
            // Builds the answers from the Question objects stored under key 630446440, not from
            // getAnswerList. Each question's id is paired with getMyAnswer.
            List<Answer> answerList = new ArrayList<>();
            for (Question question : QuestionPool.getInstance().getQuestions(630446440)) {
                answerList.add(new Answer(question.getId(), question.getMyAnswer()));
            }
            Map<String, String> param = new HashMap<>(16);
            param.put("videoId", mVideoId + "");
            param.put("answerList", new Gson().toJson(answerList));
            load(ApiUrl.API_VIDEO_TEST, param, null, "提交中..");
        } else if (mMode == TESTMODE) {
            // Sends nothing to the server: it clears the answers and opens the results with the
            // elapsed sec.
            QuestionPool.getInstance().removeAnswers(630446440);
            Map<String, Object> param = new HashMap<>();
            param.put(HOMEWORK_ID, 630446440);
            param.put("expireTime", "1970-01-01 00:00:00");
            param.put(QUESTIONS, mQuestions);
            param.put("time", sec);
            jumpTo(ResultActivity.class, param);
            finish();
        } else if (mMode == WRONG) {
            // Collects the wrong-question ids of questions now answered correctly, using the same
            // trimmed, case-insensitive comparison as the AMEND filter. The reply arrives in
            // onResponse under API_REMOVE_WRONG.
            List<?> wrongList = Stream.of(mQuestions)
                    .filter(value -> value.getMyAnswer() != null && value.getMyAnswer().trim().toUpperCase().equals(value.getAnswer().trim().toUpperCase()))
                    .map(Question::getWrongQuestionId)
                    .toList();
            Map<String, String> params = new HashMap<>();
            params.put("wrongQuestionIdList", new Gson().toJson(wrongList));
            load(ApiUrl.API_REMOVE_WRONG, params, null);
        } else {
            Map<String, String> param = new HashMap<>(16);
            param.put("homeworkId", mHomeworkId + "");
            param.put("answerList", new Gson().toJson(QuestionPool.getInstance().getAnswerList(mHomeworkId)));
            // Milliseconds since onCreate, measured apart from the sec counter.
            param.put("finishedTime", (System.currentTimeMillis() - mStartTime) + "");
            load(ApiUrl.API_HOMEWORK_SUBMIT, param, null, "提交中..");
        }

    }

    /**
     * Under an hour this gives mm:ss, e.g. 75 gives "01:15". From one hour it gives hh:mm:ss, e.g.
     * 3725 gives minute 62, then hour 1, minute 2, second 5, so "01:02:05". Over 99 hours, i.e.
     * 360000 or more, it returns "99:59:59". Zero or less returns "00:00".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits and leaves other values unchanged, e.g. 7 gives "07" and 123 gives
     * "123".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * One entry of the VIDEOTEST answerList, turned into JSON by Gson with the field names
     * questionId and myAnswer.
     */
    class Answer {
        int questionId;
        String myAnswer;

        public Answer(int questionId, String myAnswer) {
            this.questionId = questionId;
            this.myAnswer = myAnswer;
        }
    }
}
