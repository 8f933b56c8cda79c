/*
 * Lesson video data from the server, with only getters apart from the avatar setter: title,
 * picture, tag, playback address, upload time, and the counts of visits and comments.
 */
package com.sytetor.smart.classroom.entity;

/**
 * A lesson video; vodId is the media URL, videoTestRecordId and score the pupil's last test on it (0 when none).
 */
public class Video {

    private int id;
    private String title;
    private String avatar;
    private String tag;
    private String vodId;
    private String createTime;
    private int visitTimes;
    private int videoCommentCount;
    private int videoTestRecordId;
    /**
     * Read this together with videoTestRecordId: when that is 0 no test was taken, and this score
     * carries no result.
     */
    private int score;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTag() {
        return tag;
    }

    public String getVodId() {
        return vodId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getVisitTimes() {
        return visitTimes;
    }

    public int getVideoCommentCount() {
        return videoCommentCount;
    }

    public int getVideoTestRecordId() {
        return videoTestRecordId;
    }

    public int getScore() {
        return score;
    }
}
