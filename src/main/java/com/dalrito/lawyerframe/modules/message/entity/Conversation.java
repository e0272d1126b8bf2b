package com.dalrito.lawyerframe.modules.message.entity;

/**
 * One chat message, as in the "conversationList" of the chat replies. Gson fills it, so the field
 * names are the JSON keys.
 */
public class Conversation {
    private long conversationId;
    /** 0: sent by the user, 1: sent by the lawyer */
    private int from;
    private long userId;
    private long lawyerId;
    private String name;
    private String headURL;
    /** the text, or the picture URL when isPicture is true */
    private String content;
    private boolean isPicture;
    /** yyyy-MM-dd HH:mm:ss */
    private String time;

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isPicture() {
        return isPicture;
    }

    public void setIsPicture(boolean isPicture) {
        this.isPicture = isPicture;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
