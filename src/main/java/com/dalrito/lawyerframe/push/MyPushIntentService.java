/*
 * Handles each custom push. It reads the JSON body, chooses the MessageSubject method by the
 * "type" field and passes the id on; that method saves the id and notifies observers. An empty
 * body, an unknown type or unparsable JSON changes nothing.
 */
package com.dalrito.lawyerframe.push;

import android.content.Context;
import android.content.Intent;

import com.dalrito.lawyerframe.MyUtils;
import com.umeng.message.UmengBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the custom push messages and adds their ids to MessageSubject. The payload is the JSON
 * text of the intent extra "body", one of:
 * {"type":"order","orderId":9001,"serviceType":5}
 * {"type":"chat","chatId":77}
 * {"type":"insideLetter","messageId":3}
 */
public class MyPushIntentService extends UmengBaseIntentService {

    public static final String KEY_BODY = "body";

    @Override
    protected void onMessage(Context context, Intent intent) {
        String body = intent.getStringExtra(KEY_BODY);
        // The raw body is logged before any checks, including when it is empty.
        MyUtils.log(MyPushIntentService.class, "body=" + body);
        if (MyUtils.isEmpty(body)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            String type = json.optString("type");
            MessageSubject messageSubject = MessageSubject.getInstance();
            if ("order".equals(type)) {
                // A missing number becomes 0 through optLong and optInt, so a body without orderId
                // adds order 0.
                messageSubject.addOrderInfo(context, json.optLong("orderId"), json.optInt("serviceType"));
            } else if ("chat".equals(type)) {
                messageSubject.addChatId(context, json.optLong("chatId"));
            } else if ("insideLetter".equals(type)) {
                messageSubject.addInsideLetter(context, json.optLong("messageId"));
            }
        } catch (JSONException e) {
            // A malformed body is only printed, and the push is dropped.
            e.printStackTrace();
        }
    }
}
