/*
 * User side of a chat-list row: id, display name and avatar URL from the nested "user" object,
 * with plain accessors; a missing key leaves 0 or null.
 */
package com.dalrito.lawyerframe.modules.message.entity;

/**
 * The user side of a chat in the chat list ("user").
 */
public class MessageUser {
    private long userId;
    private String name;
    private String headURL;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadURL() {
        return headURL;
    }

    public void setHeadURL(String headURL) {
        this.headURL = headURL;
    }
}
