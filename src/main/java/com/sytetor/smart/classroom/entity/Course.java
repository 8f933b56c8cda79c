package com.sytetor.smart.classroom.entity;

/**
 * A school subject (语文, 数学, ...).
 */
public class Course {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
