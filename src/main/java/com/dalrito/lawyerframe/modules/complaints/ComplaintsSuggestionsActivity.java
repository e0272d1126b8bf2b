/*
 * Posts a complaint or suggestion. The back button closes the screen, and the submit button checks
 * the text before posting it with the two ids from the starting intent. A successful reply shows a
 * toast and closes the screen. A failed one only hides the wait dialog, so the typed text stays
 * for another try.
 */
package com.dalrito.lawyerframe.modules.complaints;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.HashMap;

/**
 * Sends a complaint or suggestion to Protocol.L_SUGGESTIONS with the extras "lawyerId" and "type"
 * and the typed text as "content". An empty text is refused.
 */
public class ComplaintsSuggestionsActivity extends BaseActivity {

    private MyTitle myTitle;
    private EditText contentEt;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints_suggestions);
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName("投诉建议");
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(ComplaintsSuggestionsActivity.this.getClass().getName());
            }
        });
        contentEt = (EditText) findViewById(R.id.contentEt);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed before the check, so text of only spaces is refused. The server gets the text
        // without its outer spaces.
        String content = contentEt.getText().toString().trim();
        if (MyUtils.isEmpty(content)) {
            showToast("请输入您的投诉或建议");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Both extras are read at submit time from the intent that opened the screen.
        params.put("lawyerId", getIntent().getStringExtra("lawyerId"));
        params.put("type", getIntent().getStringExtra("type"));
        params.put("content", content);
        // Shown only after the text passes the check, and hidden in both callbacks.
        showWaitDialog();
        doRequestJson(Protocol.L_SUGGESTIONS, params, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                hideWaitDialog();
                showToast("提交成功");
                closeActivity(ComplaintsSuggestionsActivity.this.getClass().getName());
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                hideWaitDialog();
            }
        });
    }
}
