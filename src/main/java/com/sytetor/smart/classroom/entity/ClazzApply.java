package com.sytetor.smart.classroom.entity;

/**
 * A pupil's application to join a class. status: 0 pending, 1 accepted, 2 refused, 3 cancelled.
 */
public class ClazzApply {
    private int id;
    private String clazzName;
    private String schoolName;
    private int status;
    private String createTime;

    public int getId() {
        return id;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }
}
