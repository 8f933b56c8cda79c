/*
 * Stores question lists by homework id and builds the list of answers for a homework from them.
 */
package com.sytetor.smart.classroom;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sytetor.smart.classroom.entity.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton whose static map keeps question lists by homework id for the life of the process.
 */
public class QuestionPool {
    /**
     * Static but assigned in the private constructor; the eager ourInstance below makes sure the
     * map exists before any method runs.
     */
    private static SparseArray<List<Question>> mQuestionQueue;
    private static final QuestionPool ourInstance = new QuestionPool();

    public static QuestionPool getInstance() {
        return ourInstance;
    }

    private QuestionPool() {
        mQuestionQueue = new SparseArray<List<Question>>();
    }

    /**
     * On a miss, an empty list is stored and returned, so items the caller adds to it stay in the
     * pool; a null id fails when unboxed.
     */
    public List<Question> getQuestions(Integer homeworkId) {
        List<Question> questions = mQuestionQueue.get(homeworkId);
        if (questions == null) {
            questions = new ArrayList<>();
            mQuestionQueue.put(homeworkId, questions);
        }
        return questions;
    }

    /**
     * Replaces any list already stored for the id.
     */
    public void setQuestions(Integer homeworkId, List<Question> questions) {
        mQuestionQueue.put(homeworkId, questions);
    }

    /**
     * Removes the whole question list for the id, not only the answers.
     */
    public void removeAnswers(Integer homeworkId) {
        mQuestionQueue.remove(homeworkId);
    }

    /**
     * Returns one entry per question in list order, with null or empty answers as ""; an unknown
     * id gives an empty list without creating an entry.
     */
    public List<String> getAnswerList(Integer homeworkId) {
        if (mQuestionQueue.get(homeworkId) == null) {
            return new ArrayList<>();
        }
        List<String> answerList = new ArrayList<>();
        List<Question> questionList = mQuestionQueue.get(homeworkId);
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
