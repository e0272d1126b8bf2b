package com.dalrito.lawyerframe.modules.message;

import android.content.Context;

import com.dalrito.lawyerframe.Mysharedperferences;

/**
 * Local cache of the message screens, kept in the preferences: the lawyer's chat list (one per
 * lawyer id) and the last loaded conversation. The chat list reads "" when nothing is stored.
 */
public class MessageDataManager {
    private static final String KEY_LAWYER_MESSAGE_LIST = "LawyerMessageListData";
    private static final String KEY_CONVERSATION_LIST = "ConversationListData";

    private static MessageDataManager ourInstance;

    public static MessageDataManager getInstance() {
        if (ourInstance == null) {
            synchronized (MessageDataManager.class) {
                if (ourInstance == null) {
                    ourInstance = new MessageDataManager();
                }
            }
        }
        return ourInstance;
    }

    private MessageDataManager() {
    }

    public String getLaywerMessageListData(Context context) {
        return Mysharedperferences.getIinstance().getString(context, lawyerKey(context));
    }

    public void setLawyerMessageListData(Context context, String json) {
        Mysharedperferences.getIinstance().putString(context, lawyerKey(context), json);
    }

    public void setConversationListData(Context context, String json) {
        Mysharedperferences.getIinstance().putString(context, KEY_CONVERSATION_LIST, json);
    }

    // The chat list belongs to the signed-in lawyer, so another lawyer never sees it.
    private String lawyerKey(Context context) {
        return KEY_LAWYER_MESSAGE_LIST + Mysharedperferences.getIinstance().getLawyerId(context);
    }
}
