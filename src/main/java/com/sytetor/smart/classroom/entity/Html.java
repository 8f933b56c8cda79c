/*
 * Holds a single public html string, with no accessors or logic.
 */
package com.sytetor.smart.classroom.entity;

public class Html {
    public String html;

}
