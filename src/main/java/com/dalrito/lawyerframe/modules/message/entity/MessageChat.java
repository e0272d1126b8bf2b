/*
 * Data holder for one chat-list row: the ids of the chat, its order and its free question, the
 * order number, a status code, the last message and its time, a type code, and both sides as
 * nested MessageUser and MessageLawyer. Accessors are plain, with no checks.
 * QuestionDetailActivity builds one with Gson from the "chat" reply and reads chatId, status and
 * the user's name to open the chat screen. A key missing from the JSON leaves its field at 0 or
 * null, so getUser() and getLawyer() can return null.
 */
package com.dalrito.lawyerframe.modules.message.entity;

/**
 * One row of the chat list ("chatList"). Gson fills it, so the field names are the JSON keys.
 */
public class MessageChat {
    private long chatId;
    private long orderId;
    private String orderNo;
    /** 1 in service, 2 closed and waiting for the evaluation, 3 evaluated, 10 refunded, 11 other */
    private int status;
    private String lastWord;
    /**
     * Kept as received text; nothing here parses it into a date.
     */
    private String lastWordTime;
    private long freeaskId;
    /**
     * Stored as received; no code here gives its values a meaning.
     */
    private int type;
    private MessageUser user;
    private MessageLawyer lawyer;

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLastWord() {
        return lastWord;
    }

    public void setLastWord(String lastWord) {
        this.lastWord = lastWord;
    }

    public String getLastWordTime() {
        return lastWordTime;
    }

    public void setLastWordTime(String lastWordTime) {
        this.lastWordTime = lastWordTime;
    }

    public long getFreeaskId() {
        return freeaskId;
    }

    public void setFreeaskId(long freeaskId) {
        this.freeaskId = freeaskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MessageUser getUser() {
        return user;
    }

    public void setUser(MessageUser user) {
        this.user = user;
    }

    public MessageLawyer getLawyer() {
        return lawyer;
    }

    public void setLawyer(MessageLawyer lawyer) {
        this.lawyer = lawyer;
    }
}
