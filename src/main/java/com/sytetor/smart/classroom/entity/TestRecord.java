/*
 * Read-only apart from the video picture: holds the record id, the video's name, when the test was
 * taken, and the score.
 */
package com.sytetor.smart.classroom.entity;

/**
 * A pupil's scored test on a video.
 */
public class TestRecord {

    private int id;
    private String videoName;
    private String videoAvatar;
    private String createTime;
    /**
     * A whole number, unlike the double scores in HomeWork and Student.
     */
    private int score;

    public int getId() {
        return id;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoAvatar() {
        return videoAvatar;
    }

    public void setVideoAvatar(String videoAvatar) {
        this.videoAvatar = videoAvatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getScore() {
        return score;
    }
}
