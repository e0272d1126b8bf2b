/*
 * Base screen for paged lists: subclasses supply the adapter, title, URL, item clicks and how to
 * merge a page of JSON into their data, while this class runs the layout, pull-to-refresh,
 * load-more and the loading and empty views. Each onResume resets to page 1 and reloads; a refresh
 * asks for page 1 and clears old data, a load-more asks for the next page. A reply with err.code 0
 * goes to requestSuccessed, then the list is told from the reply's hasMore flag whether more pages
 * exist.
 */
package com.dalrito.lawyerframe;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.pullview.IPullView;
import com.dalrito.lawyerframe.view.pullview.OnLoadMoreListener;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractListActivity extends BaseActivity {
    private PullListView mListView;
    private MyTitle myTitle;
    private RelativeLayout loadRl;
    private FrameLayout emptyFl;
    private BaseAdapter baseAdapter;
    /**
     * Last page loaded successfully; it moves only after a successful reply, so a failed load-more
     * retries the same next page.
     */
    private int curentPage = 1;
    private int size = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePrepare();
        // Read before the layout is set so subclasses can change the page size through getSize;
        // onCreatePrepare runs even earlier.
        size = getSize();
        setContentView(R.layout.activity_abstract_order_list);
        setMyTitle();
        loadRl = (RelativeLayout) findViewById(R.id.loadRl);
        mListView = (PullListView) findViewById(R.id.pull_list_view);
        emptyFl = (FrameLayout) findViewById(R.id.emptyFl);
        mListView.setLoadMode(IPullView.LoadMode.PULL_TO_LOAD);
        mListView.setHeaderLabelVisibility(View.GONE);
        // The "last refresh" label starts as yesterday's date, formatted with
        // pull_view_date_format.
        mListView.setLastRefreshTime(MyUtils.getYesterdayDate(getString(R.string.pull_view_date_format)));
        mListView.setEnableOverScroll(true);
        mListView.setVisibility(View.VISIBLE);
        loadRl.setVisibility(View.GONE);

        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updataView(mListView);
    }

    private void updataView(PullListView mListView) {
        // The adapter is fetched anew on each resume, so a subclass may hand back a different
        // instance.
        baseAdapter = getBaseAdapter();
        if (null != baseAdapter) {
            mListView.setAdapter(baseAdapter);
        }
        curentPage = 1;
        showList(false);
        requestData(curentPage, size, true);
    }

    private void requestData(final int page, final int size, final boolean isReflash) {
        String url = getUrl();
        // Adds paging to any existing query: "list?type=1" becomes "list?type=1&page=2&size=20",
        // while "list" becomes "list?page=1&size=20".
        if(url.contains("?")){
            url = url +"&" +
                    "page="+page+
                    "&size="+size;
        }else{
            url = url +"?" +
                    "page="+page+
                    "&size="+size;
        }
        doRequestJson(url, new RequestResult() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject errJson = jsonObject.optJSONObject("err");
                    int code = errJson.optInt("code");
                    if (code == 0) {
                        // On refresh, old rows are cleared only once the new page has arrived, so
                        // a failed refresh keeps the current data.
                        if (isReflash) {
                            curentPage = 1;
                            clearData();
                        } else {
                            // Load-more from page 1 requests page 2, and the counter reaches 2
                            // here, matching what was fetched.
                            curentPage++;
                        }
                        // requestSuccessed gets the page number after this update, along with the
                        // page size.
                        requestSuccessed(json, curentPage, size);
                        listReflashComplate(jsonObject);
                        if(null!=baseAdapter){
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    // Null makes listReflashComplate report more data available, so the user can
                    // try loading again.
                    listReflashComplate(null);
                }
                // Runs whatever the code was, ending the loading view and choosing the empty view
                // from isDataEmpty.
                showList(true);
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                listReflashComplate(null);
                showList(true);
            }
        });
    }


    public abstract BaseAdapter getBaseAdapter();

    public abstract String getTitleName();

    public abstract String getUrl();

    public abstract AdapterView.OnItemClickListener getOnItemClickListener();

    public abstract void requestSuccessed(String json, int page, int size);

    public abstract String getCurrentActivityName();

    public abstract boolean isDataEmpty();

    public abstract void clearData();

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getTitleName());
                myTitle.setBackButton(-1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity(getCurrentActivityName());
                    }
                });
    }

    /**
     * false shows the loading view over a visible list; true hides it and shows the empty view
     * only when the subclass reports no data.
     */
    public void showList(boolean isLoadCompleted) {
        if (isLoadCompleted) {
            loadRl.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            if(isDataEmpty()){
                emptyFl.setVisibility(View.VISIBLE);
            }else {
                emptyFl.setVisibility(View.GONE);
            }
        } else {
            loadRl.setVisibility(View.VISIBLE);
            mListView.refreshCompleted();
            // showList(false) and listReflashComplate call the adapter directly, so getBaseAdapter
            // is expected to return one.
            baseAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            emptyFl.setVisibility(View.GONE);
        }
    }

    public void listReflashComplate(JSONObject jsonObject) {
        mListView.refreshCompleted();
        baseAdapter.notifyDataSetChanged();
        if (null == jsonObject) {
            mListView.loadMoreCompleted(true);
        } else {
            // A missing hasMore field reads as false, which ends load-more.
            boolean isHasMore = jsonObject.optBoolean("hasMore");
            mListView.loadMoreCompleted(isHasMore);
        }

    }

    private void setListener() {
        // Each listener is installed only when its getter returns one, so a subclass can turn off
        // refresh or load-more by overriding that getter to return null.
        if (null != getOnItemClickListener()) {
            mListView.setOnItemClickListener(getOnItemClickListener());
        }
        if (null != getOnRefreshListener()) {
            mListView.setOnRefreshListener(getOnRefreshListener());
        }
        if (null != getOnLoadMoreListener()) {
            mListView.setOnLoadMoreListener(getOnLoadMoreListener());
        }
    }

    public OnRefreshListener getOnRefreshListener(){
        return new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(1, size, true);
            }
        };
    }

    public OnLoadMoreListener getOnLoadMoreListener(){
        return new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(curentPage + 1, size, false);
            }
        };
    }

    public void onCreatePrepare(){

    }

    /**
     * Default page size; override it to change the size parameter sent with every request.
     */
    public int getSize(){
        return 20;
    }

}
