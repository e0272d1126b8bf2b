/*
 * Holds the private message rows between screen visits and reads the list replies. The caller
 * reads and replaces the shared list through getMyData and setMyData. hasMore and jsonList each
 * parse the reply string on their own, and neither one touches myData.
 */
package com.dalrito.lawyerframe.modules.PrivateMessage;

import com.dalrito.lawyerframe.modules.PrivateMessage.PrivateMessageActivity.PrivateMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the private message list between visits and reads the list reply:
 * {"hasMore":true, "messageList":[{"messageId", "content", "createTime", "status"}]}.
 */
public class PrivateMessageManager {
    /**
     * Starts empty rather than null, so getMyData works before any page is set. The list handed
     * out is the live one, so a caller's edits to it are kept; setMyData swaps the reference.
     */
    private List<PrivateMessage> myData = new ArrayList<PrivateMessage>();

    private static PrivateMessageManager ourInstance;

    public static PrivateMessageManager getInstance() {
        if (ourInstance == null) {
            synchronized (PrivateMessageManager.class) {
                if (ourInstance == null) {
                    ourInstance = new PrivateMessageManager();
                }
            }
        }
        return ourInstance;
    }

    private PrivateMessageManager() {
    }

    public List<PrivateMessage> getMyData() {
        return myData;
    }

    public void setMyData(List<PrivateMessage> myData) {
        this.myData = myData;
    }

    /**
     * Returns false both when the flag is absent and when the reply is not JSON, so an unreadable
     * page reads as the last one.
     */
    public boolean hasMore(String result) {
        try {
            return new JSONObject(result).optBoolean("hasMore");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The rows of one page; none when the reply cannot be read. PrivateMessage is an inner class of
     * the activity, so the activity makes them.
     */
    public List<PrivateMessage> jsonList(PrivateMessageActivity activity, String result) {
        List<PrivateMessage> list = new ArrayList<PrivateMessage>();
        try {
            JSONArray array = new JSONObject(result).optJSONArray("messageList");
            // The null test is in the loop condition, so a reply without messageList gives an
            // empty list. A non-object element throws, which ends the loop and keeps the rows read
            // so far. Missing numbers become 0 and missing strings become empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject ob = array.getJSONObject(i);
                PrivateMessage msg = activity.new PrivateMessage();
                msg.setMessageId(ob.optInt("messageId"));
                msg.setContent(ob.optString("content"));
                msg.setCreateTime(ob.optString("createTime"));
                msg.setStatus(ob.optInt("status"));
                list.add(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
