/*
 * Read-only notice data: the target class by id, the sender's name, the text, and the send time as
 * a string.
 */
package com.sytetor.smart.classroom.entity;

/**
 * A notice sent to a class.
 */
public class Notification {

    private int clazzId;
    private String senderName;
    private String content;
    private String createTime;

    public int getClazzId() {
        return clazzId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
