/*
 * Plain holder for one customer comment. Each field is set through its setter, and nothing here
 * parses or checks the values.
 */
package com.dalrito.lawyerframe.modules.estimate;

/**
 * One customer comment in the lawyer's comment list ("customerReply").
 */
public class CustomerReply {
    /**
     * Defaults to 0 until setCommentId is called.
     */
    private long commentId;
    private String content;
    /**
     * Kept exactly as set, blank or null included; it is not trimmed or replaced here.
     */
    private String notes;
    /**
     * A whole number, and no range is checked here.
     */
    private long serviceScore;
    private String phoneNo;
    private String headURL;
    private String serviceName;
    /** 2 and 7 are chat services: their detail shows the chat */
    private int serviceType;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(long serviceScore) {
        this.serviceScore = serviceScore;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getHeadURL() {
        return headURL;
    }

    public void setHeadURL(String headURL) {
        this.headURL = headURL;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
