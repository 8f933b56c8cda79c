/*
 * Holds who wrote the comment, that person's avatar and the text. Only the avatar has a setter, so
 * the other fields stay as they were parsed.
 */
package com.sytetor.smart.classroom.entity;

/**
 * A pupil's comment under a video.
 */
public class Comment {

    private String userAvatar;
    private String userName;
    private String comment;

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getComment() {
        return comment;
    }
}
