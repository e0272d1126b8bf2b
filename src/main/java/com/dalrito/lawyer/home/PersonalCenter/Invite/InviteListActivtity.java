/*
 * Shows the invited friends in a pull-to-refresh list that pages further rows from the server. It
 * starts from the list InviteActivity left in InviteCodeManager and uses that same list object as
 * the adapter's data. Refresh resets page to 1 and reloads, while load-more advances page and
 * appends; both go through searchData, and updateList parses each response with the manager and
 * merges it into myData. In updateList the page field, not a request argument, decides whether to
 * replace or append, and error handling steps it back.
 */
package com.dalrito.lawyer.home.PersonalCenter.Invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.pullview.IPullView;
import com.dalrito.lawyerframe.view.pullview.OnLoadMoreListener;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.List;

public class InviteListActivtity extends BaseActivity {
    private MyTitle myTitle;
    private int page = 1;
    private int pageSize = 20;
    private PullListView mListView;
    private MyListViewAdapter myListViewAdapter;
    /**
     * The same list object the adapter holds, so clear and addAll on it change what the list shows
     * once notifyDataSetChanged runs.
     */
    private List<InviteCodeManager.InviteHistoryEntity.InviteeListEntity> myData;
    private FrameLayout emptyFl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitelist);
        setMyTitle();
        initPullList();
    }

    private void initPullList() {
        // Taken by reference from the manager; it is the page InviteActivity already loaded, so
        // the screen opens without a request of its own.
        myData = InviteCodeManager.getInstance().getFriendList();
        myListViewAdapter = new MyListViewAdapter(myData,this);

        mListView = (PullListView) findViewById(R.id.pull_list_view);
        emptyFl = (FrameLayout) findViewById(R.id.emptyFl);
        mListView.setLoadMode(IPullView.LoadMode.PULL_TO_LOAD);
        mListView.setHeaderLabelVisibility(View.GONE);
        mListView.setLastRefreshTime(null);
        mListView.setAdapter(myListViewAdapter);
        mListView.setEnableOverScroll(true);
        setMyListViewListener();
        // The empty view is set here for the opening rows, and by updateList after each load.
        if(myData.size() == 0){
            emptyFl.setVisibility(View.VISIBLE);
        }
    }

    private void setMyTitle() {
        final String className = getClass().getName();
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.invite_friends));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity(className);
            }
        });
    }

    private void setMyListViewListener(){
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so that updateList clears myData instead of appending a
                // second copy of the first page.
                page=1;
                searchData(page, pageSize);
            }
        });
        mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advanced before the request. updateList reads the field, not the argument passed
                // to searchData. A failed request steps it back.
                page+=1;
                searchData(page, pageSize);
            }
        });
    }

    public void searchData(int page,int pageSize){
        // Same endpoint and query as InviteActivity's friend request, with page and size taken
        // from the arguments.
        String url = Protocol.GET_INVITE_LIST+"?lawyerId="+ LawyerDataManager.getInstance().getLawyerId(this)+"&page="+page+"&size="+pageSize;
        doRequestJson(url, getRequestResult());
    }

    /**
     * A new callback object per request; on either outcome the refresh and load-more indicators
     * are completed.
     */
    public BaseFunctionActivity.RequestResult getRequestResult(){
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                updateList(response);
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError volleyError, String errorMsg) {
                hideWaitDialog();
                mListView.refreshCompleted();
                // A failed load-more can be tried again, for the same page.
                mListView.loadMoreCompleted(true);
                // Page 1 is never stepped back, so a failed refresh stays on page 1.
                if(page > 1){
                    page -= 1;
                }
            }
        };
    }

    private void updateList(String resultStr) {
        // hasMore is read from the raw response, and its result is passed to loadMoreCompleted; a
        // response that fails to parse also gives false.
        mListView.refreshCompleted();
        mListView.loadMoreCompleted(InviteCodeManager.getInstance().hasMore(resultStr));
        // page is the field, so after a refresh (page 1) the old rows are replaced and after a
        // load-more (page 2 or more) the new rows are appended.
        if(page==1){
            myData.clear();
        }
        int first = myData.size();
        // analysis2List also replaces the manager's list with this page, so from here on myData
        // and getFriendList are different lists.
        myData.addAll(InviteCodeManager.getInstance().analysis2List(resultStr));
        myListViewAdapter.notifyDataSetChanged();
        // Recomputed after every load, so an empty result shows the empty view and any rows hide
        // it.
        emptyFl.setVisibility(myData.size() == 0 ? View.VISIBLE : View.GONE);
        // Scrolls to the first row of the page just added. Example: 40 rows after a full page 2
        // gives position 20, and so do 27 rows after a last page of 7.
        mListView.setSelection(first);
    }

    /**
     * Binds InviteeListEntity rows to item_invity_friend views, reusing recycled views through a
     * MyHolder kept in each view's tag.
     */
    private class MyListViewAdapter extends BaseAdapter {

        private List<InviteCodeManager.InviteHistoryEntity.InviteeListEntity> data;
        private BaseActivity baseActivity;
        private MyHolder holder;

        public MyListViewAdapter(List<InviteCodeManager.InviteHistoryEntity.InviteeListEntity> data, BaseActivity baseActivity){
            this.data = data;
            this.baseActivity = baseActivity;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so ids shift when rows are cleared or reloaded.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                holder = new MyHolder();
                convertView = LayoutInflater.from(baseActivity).inflate(R.layout.item_invity_friend, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);

                convertView.setTag(holder);
            } else {
                // The holder field is reassigned on every call, so it always refers to the view
                // being bound in that call.
                holder = (MyHolder) convertView.getTag();
            }
            InviteCodeManager.InviteHistoryEntity.InviteeListEntity invitee = data.get(i);
            holder.tv_name.setText(invitee.getName());
            holder.tv_time.setText(invitee.getTime());
            // Money is the raw double, so 5 shows as +￥ 5.0 and a missing amount as +￥ NaN.
            holder.tv_money.setText("+￥ "+ invitee.getMoney() +"");

            return convertView;
        }

        private class MyHolder{
            public TextView tv_name;
            public TextView tv_time;
            public TextView tv_money;
        }
    }

}
