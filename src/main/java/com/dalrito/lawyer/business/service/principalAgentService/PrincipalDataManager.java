/*
 * Hands the detail of one principal-agent order from the list adapter to the screen it opens.
 * saveData keeps the parsed Order in memory and the order JSON in Mysharedperferences; getOrder
 * returns the in-memory copy and otherwise parses the stored copy, so the order can still be read
 * once the field is empty, as in a new process. One order is held at a time; each successful save
 * replaces the last.
 */
package com.dalrito.lawyer.business.service.principalAgentService;

import android.content.Context;

import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyerframe.Mysharedperferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PrincipalDataManager {

    public static PrincipalDataManager instance;
    private String key = "PrincipalDataManager";
    private Order order;

    private String textJson = "{\n" +
            "    \"err\": {\n" +
            "        \"code\": 0,\n" +
            "        \"msg\": \"正常\",\n" +
            "        \"eventid\": \"xxxx-xxxx-xxxx\"\n" +
            "    },\n" +
            "    \"lawsuitInOrder\": {\n" +
            "        \"orderId\": 111,\n" +
            "        \"orderNo\": \"2015070113371123\",\n" +
            "        \"lawyer\": {\n" +
            "            \"name\": \"张三\",\n" +
            "            \"lawyerId\": 1,\n" +
            "            \"headURL\": \"http://xxx/head/30\"\n" +
            "        },\n" +
            "        \"user\": {\n" +
            "            \"name\": \"李四\",\n" +
            "            \"userId\": 1111,\n" +
            "            \"headURL\": \"http://xxx/head/301\"\n" +
            "        },\n" +
            "        \"status\": 3\n" +
            "    }\n" +
            "}";

    /**
     * 私有的构造器
     */
    private PrincipalDataManager() {

    }

    public static PrincipalDataManager getInstance() {
        // Double-checked creation: the second null test inside the lock stops two threads that
        // both passed the first test from making two instances.
        if (instance == null) {
            synchronized (PrincipalDataManager.class) {
                if (instance == null) {
                    instance = new PrincipalDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the "lawsuitInOrder" object is stored, not the whole response, and getOrder parses that
     * object directly. If parsing fails or the object is missing, the previously saved order stays
     * and false is returned.
     */
    public boolean saveData(Context context, String json) {
        JSONObject jsonLawsuitInOrder = null;
        try {
            JSONObject myjson = new JSONObject(json);
            jsonLawsuitInOrder = myjson.getJSONObject("lawsuitInOrder");
            // The Order is built before the write, so if building throws a JSONException nothing
            // is stored.
            order = new Order(jsonLawsuitInOrder);

            Mysharedperferences.getIinstance().putString(context, key, jsonLawsuitInOrder.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    public Order getOrder(Context context) {
        // A cached order wins, so storage is read only while the field is null.
        if (order != null) return order;
        String json = Mysharedperferences.getIinstance().getString(context, key);
        JSONObject myJson;
        try {
            myJson = new JSONObject(json);
            order = new Order(myJson);
        } catch (JSONException e) {
            // Since order was null to get here, an empty or unreadable stored value makes this
            // return null.
            e.printStackTrace();
        }
        return order;
    }
}
