package com.sytetor.smart.classroom.entity;

/**
 * The latest released version number.
 */
public class Version {

    private int version;

    public int getVersion() {
        return version;
    }
}
