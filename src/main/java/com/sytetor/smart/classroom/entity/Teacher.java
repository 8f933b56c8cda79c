/*
 * Teacher contact data as parsed: name, phone and avatar. Only the avatar can be replaced after
 * parsing.
 */
package com.sytetor.smart.classroom.entity;

/**
 * A teacher of the class.
 */
public class Teacher {

    private String name;
    private String phone;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
