/*
 * Shows a paged, pull-to-refresh list of customer comments fetched from the comment-list endpoint.
 * The first load and pull-down call getCommentList(true), and pull-up calls getCommentList(false).
 * Both share the page counter, the mData list and the hasMore flag. The response callback parses
 * each row into a CustomerReply and then posts a Handler message: a refresh swaps in a new
 * adapter, while a load more only notifies the existing one.
 */
package com.dalrito.lawyerframe.modules.estimate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.modules.estimate.adapter.EstimateDetailListAdapter;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.pullview.IPullView;
import com.dalrito.lawyerframe.view.pullview.OnLoadMoreListener;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerEstimateDetailListActivity extends BaseActivity {
    private EstimateDetailListAdapter mAdapter;
    private PullListView mListView;
    private MyTitle title;
    private ArrayList<CustomerReply> mData = new ArrayList<>();
    /**
     * Message codes for mHandler: REFRESH rebuilds the adapter, and LOADMORE only redraws it.
     */
    private static final int REFRESH  = 0;
    private static final int LOADMORE  = 1;
    /**
     * Next page to request, counted from 1; size is the page length sent with every request.
     */
    private int page = 1;
    private int size = 20;
    /**
     * The "hasMore" value from the last successful response; it decides whether pull-up loading
     * stays enabled.
     */
    private boolean hasMore;
    private String userId,lawyerId;
    /**
     * Built while the activity is constructed, so it posts to that thread's looper; adapter
     * changes from the response callback are queued through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // After a refresh, mData points to a new list, so a new adapter is built
                    // around it rather than notifying the old one, whose list was cleared.
                    mAdapter = new EstimateDetailListAdapter(LawyerEstimateDetailListActivity.this, mData, LawyerEstimateDetailListActivity.this);
                    mListView.setAdapter(mAdapter);
                    break;
                case LOADMORE:
                    // Appended rows went into the same list the current adapter holds, so a redraw
                    // is enough.
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawyer_estimate_detail_list);
        setTitleNaviView();
        initViews();
        initData();
    }

    /**
     * An empty adapter is attached before the first fetch, so LOADMORE has an adapter to notify
     * even if the first page fails.
     */
    private void initData() {
        mAdapter = new EstimateDetailListAdapter(
                LawyerEstimateDetailListActivity.this, mData, LawyerEstimateDetailListActivity.this);
        mListView.setAdapter(mAdapter);
        getCommentList(true);
    }

    private void initViews() {
        mListView = (PullListView) findViewById(R.id.list);
        mListView.setEnableOverScroll(true);
        mListView.setLoadMode(IPullView.LoadMode.PULL_TO_LOAD);
        mListView.setHeaderLabelVisibility(View.GONE);
        // Seeds the header's last-refresh text with yesterday's date in the pull_view_date_format
        // pattern.
        mListView.setLastRefreshTime(MyUtils.getYesterdayDate(getString(R.string.pull_view_date_format)));

        setListener();
    }

    private void setListener() {
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

    }

        private void refresh(){
            getCommentList(true);
        }
    private void loadMore(){
        getCommentList(false);
    }
    private void setTitleNaviView() {
        title = (MyTitle) findViewById(R.id.title);
        title.setTitleName("评价列表");
        title.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen through the base class, identified by its class name.
                closeActivity(LawyerEstimateDetailListActivity.this.getClass().getName());
            }
        });
    }



/**
 * User and lawyer ids are read again from preferences on every call. A refresh asks for page 1
 * and, once it returned rows, sets page to 2.
 * Load more sends the current page and advances it only after a response that returned rows.
 */
private void getCommentList(final boolean isRefresh){
        userId = Mysharedperferences.getIinstance()
                .getUserId(getApplicationContext());
        lawyerId = Mysharedperferences.getIinstance()
                .getLawyerId(getApplicationContext());
        // Only a refresh resets the page; a load more keeps whatever the last successful call
        // left.
        if (isRefresh)
        page = 1;

        // Example: after a refresh and one load more, page is 3, so the query ends with
        // "&page=3&size=20".
        String url = Protocol.GET_COMMENT_LIST + "?userId=" + userId +"&lawyerId=" + lawyerId + "&page=" + page +"&size=" + size ;
        BaseFunctionActivity.RequestResult rslt = new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                // Both spinners stop first and pull-up is re-enabled; the later call narrows this
                // to hasMore only when err.code is 0.
                mListView.refreshCompleted();
                mListView.loadMoreCompleted(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject errObject = jsonObject.optJSONObject("err");
                    int code = errObject.optInt("code");
                    if (code == 0) {
                        // optBoolean yields false when the key is absent, which turns pull-up
                        // loading off.
                        hasMore = jsonObject.optBoolean("hasMore");
                        JSONArray list = jsonObject.optJSONArray("customerReply");
                        ArrayList<CustomerReply> dataList = new ArrayList<CustomerReply>();
                        // Each element is cast to JSONObject; missing numeric fields parse as 0
                        // and missing strings as empty text.
                        for (int i = 0;i < list.length();i++){
                            JSONObject replayJOJ = (JSONObject) list.get(i);
                            CustomerReply customerReply = new CustomerReply();
                            customerReply.setCommentId(replayJOJ.optLong("commentId"));
                            customerReply.setContent(replayJOJ.optString("content"));
                            customerReply.setNotes(replayJOJ.optString("notes"));
                            customerReply.setServiceScore(replayJOJ.optLong("serviceScore"));
                            customerReply.setPhoneNo(replayJOJ.optString("phoneNo"));
                            customerReply.setHeadURL(replayJOJ.optString("headURL"));
                            customerReply.setServiceName(replayJOJ.optString("serviceName"));
                            customerReply.setServiceType(replayJOJ.optInt("serviceType"));
                            dataList.add(customerReply);
                        }
                        // An empty page leaves page, mData and the adapter untouched, so a later
                        // load more asks for the same page again.
                        if (dataList.size() >0){
                            if (isRefresh) {
                                page = 2;// 刷新后页数变为2
                                mData.clear();
                                mData = dataList;
                                mHandler.sendEmptyMessage(REFRESH);
                            } else {
                                // Example: page is 2 after a refresh; a load more requests page 2,
                                // gets rows, and sets page to 3.
                                page++;
                                mData.addAll(dataList);
                                mHandler.sendEmptyMessage(LOADMORE);
                            }
                        }

                        // Runs for any code 0 response, even one with no rows, so hasMore alone
                        // decides whether more pages can be pulled.
                        mListView.loadMoreCompleted(hasMore);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                // On a request failure, page and data stay as they were, and pull-up is left
                // enabled so the user can retry.
                mListView.refreshCompleted();
                mListView.loadMoreCompleted(true);
            }
        };
        doRequestJson(url, rslt);
    }
}
