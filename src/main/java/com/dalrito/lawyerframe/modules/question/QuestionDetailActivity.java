/*
 * Shows a free question to a lawyer and lets them take it. onCreate reads both extras, hides the
 * button, shows the wait dialog and loads the detail. The detail reply fills the time and text,
 * then shows the button as enabled or disabled by status. A tap sends the take request. On success
 * the returned chat's id and status go to the preferences, the chat screen starts, the result is
 * set and this screen closes. A refusal that carries a body reloads the detail so the button
 * reflects the new status.
 */
package com.dalrito.lawyerframe.modules.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.modules.message.ConversationActivity;
import com.dalrito.lawyerframe.modules.message.entity.MessageChat;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's free question, seen by a lawyer. Extras: "lawyerId" (String), "freeaskId" (long).
 * While the question is open (status 0) the lawyer can take it; taking it makes a chat with the
 * user, which opens at once. The result is RESULT_OK once the question was taken here.
 */
public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {
    private MyTitle myTitle;
    private TextView tv_time;
    private TextView tv_content;
    private Button btn_order;

    private String lawyerId;
    private long freeaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        setMyTitle();
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_order = (Button) findViewById(R.id.btn_order);
        btn_order.setOnClickListener(this);
        // The button shows once the detail tells whether the question is still open.
        btn_order.setVisibility(View.GONE);

        // A missing extra gives null, which the URLs then carry as the text "null".
        lawyerId = getIntent().getStringExtra("lawyerId");
        // A missing extra gives 0, sent as freeaskId=0.
        freeaskId = getIntent().getLongExtra("freeaskId", 0);
        // Each callback of the request hides the dialog first, so it closes even when the reply
        // cannot be parsed.
        showWaitDialog();
        getFreeAskDetail();
    }

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName("问题详情");
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not set a result here; only a successful take does.
                closeActivity(QuestionDetailActivity.class.getName());
            }
        });
    }

    private void getFreeAskDetail() {
        // Values are appended as they are, e.g. lawyerId "12" and freeaskId 7 give
        // "...?lawyerId=12&freeaskId=7".
        String url = Protocol.FREE_ASK_DETAIL_L + "?lawyerId=" + lawyerId + "&freeaskId=" + freeaskId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                hideWaitDialog();
                try {
                    // Throws when the reply has no "freeask" object; the catch below then leaves
                    // the button in its earlier state, hidden on the first load.
                    JSONObject freeask = new JSONObject(result).getJSONObject("freeask");
                    tv_time.setText(freeask.optString("createTime"));
                    tv_content.setText(freeask.optString("content"));
                    btn_order.setVisibility(View.VISIBLE);
                    // status 0: nobody has taken it yet; any other: already taken.
                    if (freeask.optInt("status") == 0) {
                        btn_order.setText("抢单");
                        btn_order.setEnabled(true);
                    } else {
                        btn_order.setText("已抢单");
                        btn_order.setEnabled(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                // On the first load the button stays hidden, so a question whose detail failed
                // cannot be taken.
                hideWaitDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_order) {
            // The dialog is hidden again in both callbacks of the take request.
            showWaitDialog();
            takeQuestion();
        }
    }

    private void takeQuestion() {
        String url = Protocol.FREE_ASK_ORDER + "?lawyerId=" + lawyerId + "&freeaskId=" + freeaskId;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                hideWaitDialog();
                try {
                    // The value of "chat" is taken as JSON text and handed to Gson, which maps its
                    // keys onto MessageChat fields.
                    String chatJson = new JSONObject(result).getString("chat");
                    MessageChat chat = new Gson().fromJson(chatJson, MessageChat.class);
                    openConversation(chat);
                } catch (JSONException e) {
                    // A reply without "chat" leaves this screen open with no result set.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                hideWaitDialog();
                // Refused (e.g. another lawyer was quicker): show the question as it is now.
                if (!MyUtils.isEmpty(result)) {
                    // Reloads through the same detail path, without showing the wait dialog again.
                    getFreeAskDetail();
                }
            }
        });
    }

    /**
     * The chat screen reads its chat from the preferences, as when opened from the message list.
     */
    private void openConversation(MessageChat chat) {
        // Both values are stored as strings before the chat screen starts, so it finds them when
        // it reads the preferences.
        Mysharedperferences.getIinstance().setChatId(getApplicationContext(), "" + chat.getChatId());
        Mysharedperferences.getIinstance().setChatStatus(getApplicationContext(), "" + chat.getStatus());
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("userName", chat.getUser().getName());
        startActivity(intent);
        // Set before closing, so the screen that opened this one receives RESULT_OK.
        setResult(RESULT_OK);
        closeActivity(QuestionDetailActivity.class.getName());
    }
}
