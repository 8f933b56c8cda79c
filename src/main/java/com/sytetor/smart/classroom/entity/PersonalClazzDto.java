/*
 * Groups one class with its master teacher and its student count, as passed to the constructor.
 * Getters return the stored references, and setters replace them without null or range checks.
 */
package com.sytetor.smart.classroom.entity;

/**
 * 个人班级信息
 **/

public class PersonalClazzDto {

    private Clazz clazz;
    private Teacher master;
    private int studentNumber;

    public PersonalClazzDto(Clazz clazz, Teacher master, int studentNumber) {
        this.clazz = clazz;
        this.master = master;
        this.studentNumber = studentNumber;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public Teacher getMaster() {
        return master;
    }

    public void setMaster(Teacher master) {
        this.master = master;
    }

    public int getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(int studentNumber) {
        this.studentNumber = studentNumber;
    }
}
