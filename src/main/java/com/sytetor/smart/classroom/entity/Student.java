/*
 * Read-only result row for one pupil in a homework: name, avatar, the done flag, score, amend
 * count, time taken, and finish time as text.
 */
package com.sytetor.smart.classroom.entity;

/**
 * A pupil's result in one homework of the class (elapsedTime in milliseconds).
 */
public class Student {

    private String name;
    private String avatar;
    private int hasDone;
    private double score;
    private int amendTimes;
    /**
     * For example, 90000 is one and a half minutes.
     */
    private long elapsedTime;
    private String finishedTime;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getHasDone() {
        return hasDone;
    }

    public double getScore() {
        return score;
    }

    public int getAmendTimes() {
        return amendTimes;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getFinishedTime() {
        return finishedTime;
    }
}
