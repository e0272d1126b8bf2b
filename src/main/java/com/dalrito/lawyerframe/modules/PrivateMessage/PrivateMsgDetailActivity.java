/*
 * Opens one private message. onCreate builds the title, finds the two text views and opens the
 * wait dialog. It then asks for the message with both ids in the url query. The message object in
 * the reply fills the time and content views, and each callback hides the dialog.
 */
package com.dalrito.lawyerframe.modules.PrivateMessage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one private message. Extras: "ID" (the lawyer id) and "msgId". Asking for the
 * detail marks the message read on the server; the list reloads when this screen closes.
 */
public class PrivateMsgDetailActivity extends BaseActivity {
    private MyTitle myTitle;
    private TextView tv_time;
    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_msg_detail);
        setMyTitle();
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // Opened before the request and closed by whichever callback of getDetail runs.
        showWaitDialog();
        getDetail();
    }

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName("消息详情");
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(PrivateMsgDetailActivity.class.getName());
            }
        });
    }

    private void getDetail() {
        // Both ids are read as String extras and joined into the query as they are.
        String url = Protocol.PRIVATE_MESSAGE_DETAIL_L + "?lawyerId=" + getIntent().getStringExtra("ID")
                + "&messageId=" + getIntent().getStringExtra("msgId");
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                hideWaitDialog();
                try {
                    // getJSONObject throws when message is absent, and the catch then leaves both
                    // views with their layout text. A missing field inside message shows as an
                    // empty string.
                    JSONObject message = new JSONObject(result).getJSONObject("message");
                    tv_time.setText(message.optString("createTime"));
                    tv_content.setText(message.optString("content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                hideWaitDialog();
            }
        });
    }
}
