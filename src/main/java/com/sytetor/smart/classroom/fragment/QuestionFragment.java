/*
 * Displays one question of a homework, picked by homeworkId and index from QuestionPool, either
 * for answering or, in analysis mode, for review against the correct answer. getInstance packs the
 * three values into the arguments, and onCreate reads them back. onResume rebinds the whole view
 * through initQuestion on every resume. A choice click or the fill-in watcher stores the answer on
 * the Question with setMyAnswer, and outside analysis mode the optional listener is told of each
 * change. A choice click also rebinds the view so the highlight moves to the new pick.
 */
package com.sytetor.smart.classroom.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.smart.classroom.OnAnswerStatusChangeListener;
import com.sytetor.smart.classroom.QuestionPool;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.like.rapidui.base.BaseActivity;
import com.like.rapidui.base.BaseFragment;
import com.like.rapidui.ui.picasso.transformation.AdapterTransformation;
import com.like.rapidui.utils.ViewUtils;
import com.squareup.picasso.Picasso;

/**
 * 题目Fragment
 */
public class QuestionFragment extends BaseFragment {
    private View mRootView;
    private TextView mTvTag;
    private TextView mTvA;
    private TextView mTvB;
    private TextView mTvC;
    private TextView mTvD;
    private TextView mTvAnswer;
    private TextView mTvAnalysis;
    private TextView mTvContent;
    private ImageView mIvContent;
    private EditText mEtAnswer;
    private View mLayoutChoice;
    private View mLayoutFill;
    private View mLayoutAnalysis;
    /**
     * Position of this question within the pool's list for mHomeworkId.
     */
    private int mIndex;
    /**
     * When true, the answer cannot be edited, and the correct answer, the analysis and right/wrong
     * colours are shown.
     */
    private boolean mIsAnalysis;
    private int mHomeworkId;
    private OnAnswerStatusChangeListener mOnAnswerStatusChangeListener;
    /**
     * The watcher added by the last initQuestion, kept so the next call can remove it before
     * adding a new one.
     */
    private TextWatcher mWatcher;

    /**
     * Arguments are restored when Android recreates a fragment, which is why onCreate reads the
     * values from there.
     */
    public static QuestionFragment getInstance(int index, int homeworkId, boolean isAnalysis) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("homeworkId", homeworkId);
        args.putBoolean("isAnalysis", isAnalysis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndex = getArguments().getInt("index");
        mHomeworkId = getArguments().getInt("homeworkId");
        mIsAnalysis = getArguments().getBoolean("isAnalysis");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first inflated view is kept and returned on later calls, so the bound fields keep
        // pointing at the views in use.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.fragment_question, container, false);
        mTvA = mRootView.findViewById(R.id.tv_a);
        mTvB = mRootView.findViewById(R.id.tv_b);
        mTvC = mRootView.findViewById(R.id.tv_c);
        mTvD = mRootView.findViewById(R.id.tv_d);
        mTvTag = mRootView.findViewById(R.id.tv_tags);
        mTvContent = mRootView.findViewById(R.id.tv_content);
        mIvContent = mRootView.findViewById(R.id.iv_content);
        mTvAnswer = mRootView.findViewById(R.id.tv_answer);
        mTvAnalysis = mRootView.findViewById(R.id.tv_analysis);
        mLayoutChoice = mRootView.findViewById(R.id.layout_choice);
        mLayoutFill = mRootView.findViewById(R.id.layout_fill);
        mLayoutAnalysis = mRootView.findViewById(R.id.layout_analysis);
        mEtAnswer = mRootView.findViewById(R.id.et_fill);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "index:" + mIndex);
        // Rebinding on each resume makes the page reflect whatever answer the pool holds at that
        // moment.
        initQuestion();
    }

    private void initQuestion() {

        // The question is looked up afresh on every call by homework id and index, and answers
        // below are stored on this object.
        Question question = QuestionPool.getInstance().getQuestions(mHomeworkId).get(mIndex);

        // Content starting with "http" is treated as an image URL: it is scaled by a width from
        // ViewUtils and replaced by the logo if loading fails. Any other content is shown as plain
        // text.
        if (question.getContent().startsWith("http")) {
            mIvContent.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.GONE);

            if (TextUtils.isEmpty(question.getContent())) {
                question.setContent(ApiUrl.DOMAIN);
            }
            Picasso.get().load(question.getContent())
                    .error(R.mipmap.logo)
                    .transform(new AdapterTransformation(ViewUtils.getInstance(getContext()).getWidth()))
                    .into(mIvContent);
        } else {
            mIvContent.setVisibility(View.GONE);
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(question.getContent());
        }

        // Type 0 is multiple choice and every other type is fill-in. The keyboard is hidden for
        // choices because there is no text to type.
        if (question.getType() == 0) {
            mLayoutChoice.setVisibility(View.VISIBLE);
            mLayoutFill.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).hideIME();

            setupChoice("A", mTvA, question.getA(), question.getMyAnswer(),question);
            setupChoice("B", mTvB, question.getB(), question.getMyAnswer(),question);
            setupChoice("C", mTvC, question.getC(), question.getMyAnswer(),question);
            setupChoice("D", mTvD, question.getD(), question.getMyAnswer(),question);
        } else {
            mLayoutChoice.setVisibility(View.GONE);
            mLayoutFill.setVisibility(View.VISIBLE);
            String answer = question.getMyAnswer();
            // Only in analysis mode does an empty answer show the "未作答" placeholder; while
            // answering the field stays empty.
            if (TextUtils.isEmpty(answer) && mIsAnalysis) {
                answer = "未作答";
            }

            // The watcher of an earlier resume is removed and the text is set before this watcher
            // is added, so no watcher fires for the stored answer.
            mEtAnswer.removeTextChangedListener(mWatcher);
            mEtAnswer.setText(answer);
            mEtAnswer.requestFocus();
            mEtAnswer.addTextChangedListener(mWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    question.setMyAnswer(s.toString());
                    // Every edit is stored, but the listener hears of it only outside analysis
                    // mode.
                    if (mOnAnswerStatusChangeListener != null && !mIsAnalysis) {
                        mOnAnswerStatusChangeListener.onAnswerStatusChanged();
                    }
                }
            });

        }

        if (TextUtils.isEmpty(question.getTag())) {
            mTvTag.setText("未添加标签");
        } else {
            mTvTag.setText(question.getTag());
        }

        if (mIsAnalysis) {
            mLayoutAnalysis.setVisibility(View.VISIBLE);
            mTvAnswer.setText(question.getAnswer());

            // Answers are compared trimmed and upper-cased, so " b" matches "B" and turns green,
            // while an empty answer is always red.
            if (!TextUtils.isEmpty(question.getMyAnswer()) && question.getMyAnswer().trim().toUpperCase().equals(question.getAnswer().trim().toUpperCase())) {
                mEtAnswer.setTextColor(Color.GREEN);
            } else {
                mEtAnswer.setTextColor(Color.RED);
            }

            // Disabling the field in analysis mode stops the user from editing the stored answer
            // there.
            mEtAnswer.setEnabled(false);

            String analysis = question.getAnalysis();
            if(TextUtils.isEmpty(analysis)){
                analysis = "暂无解析";
            }

            mTvAnalysis.setText(analysis);
        } else {
            mLayoutAnalysis.setVisibility(View.GONE);
            mEtAnswer.setEnabled(true);
        }
    }

    /**
     * Shows one option, or hides it when its text is null, empty or only spaces, and colours it by
     * whether it is the current answer.
     */
    private void setupChoice(String key, TextView tv, String value, String myAnswer, Question question) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.format("%s. %s", key, value));

            // The selected option is the one whose key matches the stored answer
            // case-insensitively; for example "a " selects A. In analysis mode it turns green if
            // it equals the correct answer and red otherwise; while answering it takes the accent
            // colour.
            if (!TextUtils.isEmpty(myAnswer) && key.toUpperCase().equals(myAnswer.trim().toUpperCase())) {
                if (mIsAnalysis) {
                    if (!TextUtils.isEmpty(question.getAnswer()) && myAnswer.trim().toUpperCase().equals(question.getAnswer().trim().toUpperCase())) {
                        tv.setBackgroundResource(R.drawable.drawable_material_button_green_sq);
                    } else {
                        tv.setBackgroundResource(R.drawable.drawable_material_button_red_sq);
                    }
                } else {
                    tv.setBackgroundResource(R.drawable.drawable_material_button_accent_sq);
                }
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackgroundResource(R.drawable.drawable_material_button_white);
                tv.setTextColor(Color.BLACK);
            }

            // Clicks do nothing in analysis mode. Otherwise the key becomes the answer, the
            // listener is told, and initQuestion repaints all four options so the old pick loses
            // its highlight.
            tv.setOnClickListener((v) -> {
                if (!mIsAnalysis) {
                    question.setMyAnswer(key);

                    if (mOnAnswerStatusChangeListener != null) {
                        mOnAnswerStatusChangeListener.onAnswerStatusChanged();
                    }

                    initQuestion();
                }
            });
        }
    }

    /**
     * The listener may stay null, because each place that uses it checks for null first.
     */
    public void setOnAnswerStatusChangeListener(OnAnswerStatusChangeListener onAnswerStatusChangeListener) {
        mOnAnswerStatusChangeListener = onAnswerStatusChangeListener;
    }
}
