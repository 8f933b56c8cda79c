package com.sytetor.smart.classroom.entity;

/**
 * A school class.
 */
public class Clazz {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
