package com.sytetor.smart.classroom.entity;

/**
 * One scored homework of a pupil, for the progress chart.
 */
public class HomeworkRecord {

    private Integer courseId;
    private String createTime;
    private double score;

    public Integer getCourseId() {
        return courseId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getScore() {
        return score;
    }
}
