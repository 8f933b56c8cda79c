/*
 * Implements Serializable, so lists of questions can be carried in Bundle or Intent extras, like
 * the list that CtSettingActivity hands to ExamActivity. Only content and myAnswer can be changed
 * after parsing; the other fields keep the server's values.
 */
package com.sytetor.smart.classroom.entity;

import java.io.Serializable;

/**
 * A choice (type 0, options a to d) or fill-in question. myAnswer is the pupil's answer; correctNum/totalNum are the class statistics; wrongQuestionId names its entry in the wrong-question book.
 */
public class Question implements Serializable {

    private int id;
    private int type;
    private String content;
    private String a;
    private String b;
    private String c;
    private String d;
    private String answer;
    private String analysis;
    private String tag;
    private String myAnswer;
    /**
     * For example, correctNum 12 with totalNum 30 means 12 of 30 answers in the class were right.
     */
    private int correctNum;
    private int totalNum;
    private int wrongQuestionId;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getTag() {
        return tag;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    /**
     * Set when the pupil answers, so the object carries the question and the answer together.
     */
    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getWrongQuestionId() {
        return wrongQuestionId;
    }
}
