/*
 * Holds only the class name, as read from the server.
 */
package com.sytetor.smart.classroom.entity;

/**
 * A school class.
 */
public class Clazz {

    private String name;

    public String getName() {
        return name;
    }
}
