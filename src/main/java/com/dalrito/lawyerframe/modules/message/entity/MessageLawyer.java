/*
 * Lawyer side of a chat-list row: id, display name and avatar URL from the nested "lawyer" object,
 * with plain accessors; a missing key leaves 0 or null.
 */
package com.dalrito.lawyerframe.modules.message.entity;

/**
 * The lawyer side of a chat in the chat list ("lawyer").
 */
public class MessageLawyer {
    private long lawyerId;
    private String name;
    private String headURL;

    public long getLawyerId() {
        return lawyerId;
    }

    public void setLawyerId(long lawyerId) {
        this.lawyerId = lawyerId;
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
