/*
 * Plain data holder for the free question behind a chat: its id, text and numeric status, each
 * read and written through a getter and setter that do no checking or conversion.
 */
package com.dalrito.lawyerframe.modules.message.entity;

/**
 * The free question a chat came from ("freeask" in the chat reply).
 */
public class Freeask {
    private long freeaskId;
    private String content;
    private int status;

    public long getFreeaskId() {
        return freeaskId;
    }

    public void setFreeaskId(long freeaskId) {
        this.freeaskId = freeaskId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
