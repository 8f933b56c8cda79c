/*
 * Read-only record parsed from the server for one homework; every field has only a getter. It
 * links to its course, class and exercise set by id, and carries the teacher's name and the
 * deadline as text.
 */
package com.sytetor.smart.classroom.entity;

/**
 * A homework of the pupil's class; hasDone (0/1), score and createTime (finish time) are the pupil's own.
 */
public class HomeWork {

    private int id;
    private int courseId;
    private int clazzId;
    private int exercisesId;
    private String name;
    private String teacherName;
    /**
     * The deadline is kept as the server's text and is not parsed here.
     */
    private String expireTime;
    private String createTime;
    private int hasDone;
    private double score;

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getClazzId() {
        return clazzId;
    }

    public int getExercisesId() {
        return exercisesId;
    }

    public String getName() {
        return name;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getHasDone() {
        return hasDone;
    }

    public double getScore() {
        return score;
    }
}
