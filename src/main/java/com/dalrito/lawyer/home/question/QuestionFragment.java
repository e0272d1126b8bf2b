/*
 * Pages through the free questions from FREEASKLIST for the current lawyer id. onResume and pull
 * to refresh request page 1, and load more requests page + 1. onRequestResult merges each reply
 * into mData, which MyAdapter reads directly. page holds the last page parsed without error, and
 * emptyTv shows whenever mData ends up empty. A tapped question passes its id and the lawyer id to
 * QuestionDetailActivity.
 */
package com.dalrito.lawyer.home.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.modules.mainpage.MyFragment;
import com.dalrito.lawyerframe.modules.question.QuestionDetailActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.pullview.IPullView;
import com.dalrito.lawyerframe.view.pullview.OnLoadMoreListener;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Free questions still waiting for a lawyer, 20 per page with pull to refresh and load more. A tap
 * opens the question, where the lawyer can take it.
 */
public class QuestionFragment extends MyFragment {
    private PullListView mListView;
    private TextView emptyTv;
    private MyAdapter mAdapter;
    /**
     * Shared with MyAdapter. Every change is followed by notifyDataSetChanged in onRequestResult.
     */
    private List<FreeQuestion> mData = new ArrayList<FreeQuestion>();
    /**
     * The last page parsed without error. It starts at 1, so the first load more asks for page 2.
     */
    private int page = 1;
    /**
     * Sent as the page size on every request.
     */
    private int size = 20;

    /**
     * Each call gives a new fragment with an empty list.
     */
    public static MyFragment getInstance() {
        return new QuestionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_fragment, null);
        MyTitle myTitle = (MyTitle) view.findViewById(R.id.title);
        myTitle.setTitleName("免费咨询");
        emptyTv = (TextView) view.findViewById(R.id.emptyTv);
        mListView = (PullListView) view.findViewById(R.id.questionLv);
        mListView.setLoadMode(IPullView.LoadMode.PULL_TO_LOAD);
        mListView.setHeaderLabelVisibility(View.GONE);
        mListView.setLastRefreshTime(MyUtils.getYesterdayDate(getString(R.string.pull_view_date_format)));
        mListView.setEnableOverScroll(true);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 again on every return, so a question taken meanwhile leaves the list.
        if (mData.size() == 0) {
            // The dialog only covers an empty list. Later returns refresh quietly behind the rows
            // already shown.
            baseActivity.showWaitDialog();
        }
        getQuestionList(1);
    }

    private void setListener() {
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getQuestionList(1);
            }
        });
        mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After pages 1 and 2 this asks for page 3. If that request fails, page stays 2,
                // so the next attempt asks for page 3 again.
                getQuestionList(page + 1);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition allows for the pull header row, which gives null.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof FreeQuestion) {
                    startQuestionDetail((FreeQuestion) item);
                }
            }
        });
    }

    private void startQuestionDetail(FreeQuestion question) {
        Intent intent = new Intent(baseActivity, QuestionDetailActivity.class);
        // The lawyer id is read again on each tap rather than cached.
        intent.putExtra("lawyerId", LawyerDataManager.getInstance().getLawyerId(baseActivity));
        intent.putExtra("freeaskId", question.freeaskId);
        intent.putExtra("isFreeAsk", true);
        startActivity(intent);
    }

    private void getQuestionList(final int requestPage) {
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(baseActivity);
        String url = Protocol.FREEASKLIST + "?lawyerId=" + lawyerId + "&page=" + requestPage + "&size=" + size;
        baseActivity.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                onRequestResult(result, requestPage);
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                // On a network error every indicator is stopped. Passing true here, the same
                // argument onRequestResult takes from hasMore, leaves load more open for a retry.
                baseActivity.hideWaitDialog();
                mListView.refreshCompleted();
                mListView.loadMoreCompleted(true);
            }
        });
    }

    /**
     * Page 1 replaces the rows, a later page is appended; page only moves on a successful reply.
     */
    private void onRequestResult(String result, int requestPage) {
        // The dialog and the refresh header stop before parsing, so they also stop on a parse
        // error.
        baseActivity.hideWaitDialog();
        mListView.refreshCompleted();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray("freeaskList");
            // Page 1 clears the rows even when "freeaskList" is missing, so such a reply empties
            // the list.
            if (requestPage == 1) {
                mData.clear();
            }
            if (jsonArray != null) {
                // A non-object entry makes getJSONObject throw. Rows added before it stay, and
                // page is not moved.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject questionJson = jsonArray.getJSONObject(i);
                    FreeQuestion question = new FreeQuestion();
                    // Missing keys give 0 and "" rather than failing.
                    question.freeaskId = questionJson.optLong("freeaskId");
                    question.content = questionJson.optString("content");
                    question.createTime = questionJson.optString("createTime");
                    mData.add(question);
                }
            }
            // Moved only after the whole array parsed, so a failed page is asked for again.
            page = requestPage;
            // A reply without "hasMore" gives false, which ends load more.
            mListView.loadMoreCompleted(jsonObject.optBoolean("hasMore"));
        } catch (JSONException e) {
            e.printStackTrace();
            // After a parse error load more stays open so the page can be asked for again.
            mListView.loadMoreCompleted(true);
        }
        mAdapter.notifyDataSetChanged();
        // The empty hint follows the final row count, including after an error.
        emptyTv.setVisibility(mData.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One row of "freeaskList".
     */
    private static class FreeQuestion {
        long freeaskId;
        String content;
        String createTime;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated with no parent. Recycled rows reuse their views and only get
                // new text.
                convertView = LayoutInflater.from(baseActivity).inflate(R.layout.question_list_item, null);
            }
            FreeQuestion question = mData.get(position);
            ((TextView) convertView.findViewById(R.id.contentTv)).setText(question.content);
            ((TextView) convertView.findViewById(R.id.timeTv)).setText(question.createTime);
            return convertView;
        }
    }
}
