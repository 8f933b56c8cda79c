package com.sytetor.smart.classroom;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sytetor.smart.classroom.entity.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton whose static map keeps question lists by id for the life of the process.
 */
public class QuestionPool {
    private static SparseArray<List<Question>> mQuestionQueue;
    private static final QuestionPool ourInstance = new QuestionPool();

    public static QuestionPool getInstance() {
        return ourInstance;
    }

    private QuestionPool() {
        mQuestionQueue = new SparseArray<List<Question>>();
    }

    /**
     * On a miss, an empty list is created and stored, so anything the caller adds stays in the
     * pool.
     */
    public List<Question> getQuestions(Integer questionId) {
        List<Question> questions = mQuestionQueue.get(questionId);
        if (questions == null) {
            questions = new ArrayList<>();
            mQuestionQueue.put(questionId, questions);
        }
        return questions;
    }

    public void setQuestions(Integer questionId, List<Question> questions) {
        mQuestionQueue.put(questionId, questions);
    }

    public void removeAnswers(Integer questionIds) {
        mQuestionQueue.remove(questionIds);
    }

    /**
     * Gives one entry per question, in order. A null or empty answer becomes "" so positions stay
     * aligned.
     */
    public List<String> getAnswerList(Integer questionId) {
        if (mQuestionQueue.get(questionId) == null) {
            return new ArrayList<>();
        }
        List<String> answerList = new ArrayList<>();
        List<Question> questionList = mQuestionQueue.get(questionId);
        for (Question question : questionList) {
            String answer = question.getMyAnswer();
            if (TextUtils.isEmpty(answer)) {
                answer = "";
            }
            answerList.add(answer);
        }
        return answerList;
    }
}
