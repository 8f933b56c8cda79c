package com.sytetor.smart.classroom.entity;

/**
 * Start-up advertisement: picture URL and the link it opens.
 */
public class Ad {

    private String pic;
    private String link;

    public String getPic() {
        return pic;
    }

    public String getLink() {
        return link;
    }
}
