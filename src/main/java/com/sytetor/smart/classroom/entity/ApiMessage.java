package com.sytetor.smart.classroom.entity;

/**
 * Envelope of every server answer: code 0 means success, otherwise message says what went wrong.
 */
public class ApiMessage {

    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
