/*
 * Account data parsed from JSON and stored by MainApplication. Only name and avatar have setters,
 * so those two are the fields that can change locally.
 */
package com.sytetor.smart.classroom.entity;

/**
 * A pupil's account; clazzId is 0 while in no class.
 */
public class User {

    private int id;
    private String name;
    private String phone;
    private String avatar;
    private String emergencyContact;
    private int sex;
    /**
     * The stored copy keeps this value until setUser saves a newer User.
     */
    private int clazzId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public int getSex() {
        return sex;
    }

    public int getClazzId() {
        return clazzId;
    }
}
