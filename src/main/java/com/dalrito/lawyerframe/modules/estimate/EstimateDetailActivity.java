/*
 * Loads one comment's detail, with commentId, userId and lawyerId in the url query, and shows it
 * in two parts. The header views are filled from the comment object. The chat rows come from
 * conversationList, which Gson parses into Conversation objects. Those rows are copied into mData,
 * the list the adapter was built on, so one notifyDataSetChanged redraws them. The wait dialog
 * opened before the request is hidden in both callbacks.
 */
package com.dalrito.lawyerframe.modules.estimate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.modules.estimate.adapter.EstimateDetailAdapter;
import com.dalrito.lawyerframe.modules.message.entity.Conversation;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One customer comment on a chat service: the service, the score and the comment text, above the
 * chat it was about. Extras (Bundle Strings): "commentId", "userId", "lawyerId".
 */
public class EstimateDetailActivity extends BaseActivity {
    private MyTitle mTitle;
    private TextView tv_service_name, tv_score, tv_notes;
    private ListView mListView;
    /**
     * Created once and shared with the adapter. It is only cleared and refilled, never replaced,
     * so the adapter keeps drawing this same list.
     */
    private List<Conversation> mData = new ArrayList<Conversation>();
    private EstimateDetailAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_detail);
        setTitleNaviView();
        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_notes = (TextView) findViewById(R.id.tv_notes);
        mListView = (ListView) findViewById(R.id.conversation_list);
        // Reached from the comment list, not from a chat screen.
        mAdapter = new EstimateDetailAdapter(this, mData, this, false);
        mListView.setAdapter(mAdapter);
        getCommentDetail();
    }

    private void setTitleNaviView() {
        mTitle = (MyTitle) findViewById(R.id.title);
        mTitle.setTitleName("评价详情");
        mTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(EstimateDetailActivity.this.getClass().getName());
            }
        });
    }

    private void getCommentDetail() {
        // The extras are read with getString, so an extra stored as another type, such as an int,
        // comes back null.
        Bundle bundle = getIntent().getExtras();
        String url = Protocol.COMMENT_DETAIL + "?commentId=" + bundle.getString("commentId")
                + "&userId=" + bundle.getString("userId") + "&lawyerId=" + bundle.getString("lawyerId");
        showWaitDialog();
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                hideWaitDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONObject throws when comment is absent, and the catch then leaves every
                    // view and the list as they were.
                    JSONObject comment = jsonObject.getJSONObject("comment");
                    tv_service_name.setText(comment.optString("serviceName"));
                    // Shown as a whole number, for example 评分:4 for a serviceScore of 4. A missing
                    // score shows 0.
                    tv_score.setText("评分:" + comment.optLong("serviceScore"));
                    // Blank notes show "暂无", as in the list.
                    if (TextUtils.isEmpty(comment.optString("notes").trim())) {
                        tv_notes.setText("暂无");
                    } else {
                        // Only the test trims, so notes with content are shown with their outer
                        // spaces.
                        tv_notes.setText(comment.optString("notes"));
                    }
                    // getString throws when conversationList is absent. The header is filled by
                    // then, so it shows without chat rows. The value is a JSON array text, and
                    // Gson maps it onto Conversation fields by name.
                    List<Conversation> data = new Gson().fromJson(jsonObject.getString("conversationList"),
                            new TypeToken<List<Conversation>>() {
                            }.getType());
                    // Cleared first so that another load replaces the rows instead of adding to
                    // them.
                    mData.clear();
                    mData.addAll(data);
                    mAdapter.notifyDataSetChanged();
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
