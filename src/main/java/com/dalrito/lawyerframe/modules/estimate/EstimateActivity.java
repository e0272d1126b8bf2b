/*
 * Collects a rating for the lawyer of the current order and posts it. On commit the three bar
 * values become a commentList JSON array. The order and user ids come from the preferences, not
 * from the intent. A saved rating sets the result and closes the screen. A failed request only
 * hides the wait dialog and leaves the input in place.
 */
package com.dalrito.lawyerframe.modules.estimate;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user rates the lawyer of the order stored in the preferences (user app only): three scores
 * of 0..5 (commentType 1 total, 2 capability, 3 service) and a text. RESULT_OK once it is saved.
 */
public class EstimateActivity extends BaseActivity {
    private MyTitle mTitle;
    private RatingBar rb_total, rb_capability, rb_service;
    private EditText et_comment;
    private Button btn_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate);
        mTitle = (MyTitle) findViewById(R.id.title);
        mTitle.setTitleName("评价");
        mTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(EstimateActivity.class.getName());
            }
        });
        rb_total = (RatingBar) findViewById(R.id.rb_total);
        rb_capability = (RatingBar) findViewById(R.id.rb_capability);
        rb_service = (RatingBar) findViewById(R.id.rb_service);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        // The scores go as the same commentList the evaluation replies carry.
        JSONArray commentList = new JSONArray();
        try {
            // getRating() returns a float and the cast drops the fraction, so a bar at 3.5 is sent
            // as 3 and one at 0.5 as 0.
            commentList.put(new JSONObject().put("commentType", 1).put("score", (int) rb_total.getRating()));
            commentList.put(new JSONObject().put("commentType", 2).put("score", (int) rb_capability.getRating()));
            commentList.put(new JSONObject().put("commentType", 3).put("score", (int) rb_service.getRating()));
        } catch (JSONException e) {
            // put with a literal name and an int value does not throw, so the catch only meets the
            // checked exception.
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", Mysharedperferences.getIinstance().getOrderId(getApplicationContext()));
        params.put("userId", Mysharedperferences.getIinstance().getUserId(getApplicationContext()));
        // The text is sent untrimmed and may be empty; nothing here checks it.
        params.put("commentStr", et_comment.getText().toString());
        // Sent as one string form field, for example
        // [{"commentType":1,"score":4},{"commentType":2,"score":5},{"commentType":3,"score":3}].
        params.put("commentList", commentList.toString());
        showWaitDialog();
        doRequestJson(Protocol.COMMENT_LAWYER, params, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                hideWaitDialog();
                // Set before closing so the caller can see RESULT_OK. Closing through the title's
                // back button sets no result.
                setResult(RESULT_OK);
                closeActivity(EstimateActivity.class.getName());
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                hideWaitDialog();
            }
        });
    }
}
