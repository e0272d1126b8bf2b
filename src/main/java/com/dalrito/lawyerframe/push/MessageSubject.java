/*
 * A process-wide singleton that owns three lists of pending ids and keeps them in step with the
 * preferences under one key. Each read-modify step runs under the instance lock. It first loads
 * the saved copy if that has not been read yet, and after a real change it saves the whole state.
 * Then, outside the lock, it asks BaseApplication to notify the observers. Calls that change
 * nothing return early and neither save nor notify.
 */
package com.dalrito.lawyerframe.push;

import android.content.Context;

import com.dalrito.lawyerframe.BaseApplication;
import com.dalrito.lawyerframe.Mysharedperferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the pending notices behind the red points: order notices, chats with unread messages and
 * unread inside letters. It is filled from the /l/getRed reply and from push messages, kept in the
 * preferences in the same JSON shape as that reply:
 * {"orderInfoList":[{"orderId":9001,"serviceType":5}],"chatIdList":[77],"insideLetterIdList":[3,4]}
 * Every change is saved and then told to the observers of the application.
 */
public class MessageSubject {

    /**
     * This preference key holds the JSON text of all three lists.
     */
    private static final String KEY = "MessageSubject";

    private static MessageSubject instance;

    private ArrayList<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
    private ArrayList<Long> chatIdList = new ArrayList<Long>();
    private ArrayList<Long> insideLetterIdList = new ArrayList<Long>();
    /**
     * Stays false until the saved copy has been read or replaced. It keeps loadData from parsing
     * again and overwriting changes made in memory.
     */
    private boolean isLoaded = false;

    private MessageSubject() {
    }

    /**
     * The instance is created lazily under the class lock, so first calls from several threads get
     * the same instance.
     */
    public static synchronized MessageSubject getInstance() {
        if (instance == null) {
            instance = new MessageSubject();
        }
        return instance;
    }

    /**
     * Reads the saved ids once, so the red points show before the server answers.
     */
    public synchronized void loadData(Context context) {
        if (!isLoaded) {
            // If the saved text cannot be parsed, parserJson catches the error and the lists stay
            // empty.
            parserJson(Mysharedperferences.getIinstance().getString(context, KEY));
            isLoaded = true;
        }
    }

    /**
     * Replaces all ids with those of a /l/getRed reply.
     */
    public void saveData(Context context, String json) {
        synchronized (this) {
            // Set before parsing so that a later loadData cannot put the older saved copy over the
            // reply.
            isLoaded = true;
            parserJson(json);
            save(context);
        }
        // Called after the lock is released, so observers run without it held.
        notifyObservers(context);
    }

    /**
     * The lists returned are copies; change them through the methods of this class.
     */
    public synchronized ArrayList<OrderInfo> getOrderInfoList() {
        // Copying under the lock gives callers a snapshot that later adds and removes do not
        // alter.
        return new ArrayList<OrderInfo>(orderInfoList);
    }

    public synchronized ArrayList<Long> getChatIdList() {
        return new ArrayList<Long>(chatIdList);
    }

    public synchronized ArrayList<Long> getInsideLetterIdList() {
        return new ArrayList<Long>(insideLetterIdList);
    }

    public void addOrderInfo(Context context, long orderId, int serviceType) {
        synchronized (this) {
            // Loading first merges in the saved ids. Without it, the next save would write only
            // what was added since start and lose the stored ids.
            loadData(context);
            for (int i = 0; i < orderInfoList.size(); i++) {
                if (orderInfoList.get(i).getOrderId() == orderId) {
                    // An order already present is left as it is, even when serviceType differs.
                    // Nothing is saved and no one is notified.
                    return;
                }
            }
            orderInfoList.add(new OrderInfo(orderId, serviceType));
            save(context);
        }
        notifyObservers(context);
    }

    public void addChatId(Context context, long chatId) {
        addId(context, chatIdList, chatId);
    }

    public void addInsideLetter(Context context, long messageId) {
        addId(context, insideLetterIdList, messageId);
    }

    /**
     * Drops every notice of this order.
     */
    public void removeOrderInfo(Context context, long orderId) {
        synchronized (this) {
            loadData(context);
            boolean isRemoved = false;
            // The loop runs from the end so that removing at i does not shift entries not yet
            // checked. For example, orders [9001, 42, 9001] with 9001 remove index 2, then index
            // 0, leaving [42].
            for (int i = orderInfoList.size() - 1; i >= 0; i--) {
                if (orderInfoList.get(i).getOrderId() == orderId) {
                    orderInfoList.remove(i);
                    isRemoved = true;
                }
            }
            // When no order matched, nothing is saved and no one is notified.
            if (!isRemoved) {
                return;
            }
            save(context);
        }
        notifyObservers(context);
    }

    public void removeChatId(Context context, long chatId) {
        removeId(context, chatIdList, chatId);
    }

    public void removeInsideLetter(Context context, Long messageId) {
        removeId(context, insideLetterIdList, messageId);
    }

    private void addId(Context context, ArrayList<Long> list, long id) {
        synchronized (this) {
            loadData(context);
            // contains autoboxes the id. Adding chat 77 twice keeps one 77; the second call
            // returns without saving.
            if (list.contains(id)) {
                return;
            }
            list.add(id);
            save(context);
        }
        notifyObservers(context);
    }

    private void removeId(Context context, ArrayList<Long> list, long id) {
        synchronized (this) {
            loadData(context);
            // Long.valueOf makes this call remove(Object); a plain long would select remove(int
            // index) and treat the id as a position. It returns false when the id is absent.
            if (!list.remove(Long.valueOf(id))) {
                return;
            }
            save(context);
        }
        notifyObservers(context);
    }

    /**
     * Used on logout.
     */
    public void clearAll(Context context) {
        synchronized (this) {
            // Marks the data as loaded so no later call reads the preferences again. The empty
            // lists are then written over the saved copy.
            isLoaded = true;
            orderInfoList.clear();
            chatIdList.clear();
            insideLetterIdList.clear();
            save(context);
        }
        notifyObservers(context);
    }

    /**
     * The lists are cleared first so the result reflects only this json. A missing key adds
     * nothing, and a missing orderId or serviceType becomes 0 through the opt calls. A
     * JSONException partway keeps the entries read before it.
     */
    private void parserJson(String json) {
        orderInfoList.clear();
        chatIdList.clear();
        insideLetterIdList.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray orderArray = jsonObject.optJSONArray("orderInfoList");
            if (orderArray != null) {
                for (int i = 0; i < orderArray.length(); i++) {
                    JSONObject object = orderArray.getJSONObject(i);
                    orderInfoList.add(new OrderInfo(object.optLong("orderId"), object.optInt("serviceType")));
                }
            }
            readIds(jsonObject.optJSONArray("chatIdList"), chatIdList);
            readIds(jsonObject.optJSONArray("insideLetterIdList"), insideLetterIdList);
        } catch (JSONException e) {
            // "" before anything was saved
        }
    }

    private void readIds(JSONArray array, ArrayList<Long> list) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // getLong throws on an element that is not a number, which ends the parse at that
            // point.
            list.add(array.getLong(i));
        }
    }

    /**
     * Writes the full state, so the stored text always has all three keys, even as empty arrays.
     * putString runs only after the JSON is built, so a failure leaves the previous stored text.
     */
    private void save(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray orderArray = new JSONArray();
            for (int i = 0; i < orderInfoList.size(); i++) {
                OrderInfo orderInfo = orderInfoList.get(i);
                JSONObject object = new JSONObject();
                object.put("orderId", orderInfo.getOrderId());
                object.put("serviceType", orderInfo.getServiceType());
                orderArray.put(object);
            }
            jsonObject.put("orderInfoList", orderArray);
            jsonObject.put("chatIdList", new JSONArray(chatIdList));
            jsonObject.put("insideLetterIdList", new JSONArray(insideLetterIdList));
            Mysharedperferences.getIinstance().putString(context, KEY, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The application object must be a BaseApplication; the call is forwarded to its observers.
     */
    private void notifyObservers(Context context) {
        ((BaseApplication) context.getApplicationContext()).notifyObservers();
    }

    /**
     * An order with news, e.g. a new order or a changed status.
     */
    public static class OrderInfo {
        private long orderId;
        private int serviceType;

        public OrderInfo(long orderId, int serviceType) {
            this.orderId = orderId;
            this.serviceType = serviceType;
        }

        public long getOrderId() {
            return orderId;
        }

        public int getServiceType() {
            return serviceType;
        }
    }
}
