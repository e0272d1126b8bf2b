/*
 * Shows a paged, pull-to-refresh list of legal aid items for the signed-in lawyer, and opens a
 * detail screen when an item is tapped. The rows live in one list that is shared with the
 * LawHelpInfoManager singleton. The adapter reads that same list, so updateList changes it in
 * place and then notifies the adapter. searchData sends the lawyer id, page and page size, and the
 * callback either merges the parsed page into the rows or, on error, ends the pull animations and
 * rolls back a failed load-more. Refresh and every resume restart at page 1, which clears the rows
 * before adding the reply.
 */
package com.dalrito.lawyer.business.lawhelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.pullview.IPullView;
import com.dalrito.lawyerframe.view.pullview.OnLoadMoreListener;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.io.Serializable;
import java.util.List;

/**义务援助*/ public class LawHelpActivity extends BaseActivity implements Serializable{
	
	private MyTitle myTitle;
	private LinearLayout layout_empt;
	private PullListView mListView;
	private MyListViewAdapter myListViewAdapter;
	/**
	 * This is the same list object that the manager holds and the adapter displays. It is only
	 * cleared and filled in place and is never reassigned after onCreate.
	 */
	private List<LawHelpInfo> myData;

	/**
	 * Pages are 1-based. Refresh resets this to 1, and load-more increments it before sending the
	 * request and takes it back if the request fails.
	 */
	private int page = 1;
	private int size = 20;
	private long lawyerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_help); 

		layout_empt = (LinearLayout)findViewById(R.id.layout_empt);
		mListView = (PullListView) findViewById(R.id.pull_list_view);
		// 设置是否支持上拉加载更多
		mListView.setLoadMode(IPullView.LoadMode.PULL_TO_LOAD);
		mListView.setHeaderLabelVisibility(View.GONE);
		mListView.setLastRefreshTime(MyUtils.getYesterdayDate(getString(R.string.pull_view_date_format))); 
		// Taking the manager's list keeps the rows from an earlier visit, so the first request
		// below is sent only when that list is empty.
		myData = LawHelpInfoManager.getInstance().getMyData();
		myListViewAdapter = new MyListViewAdapter(myData, LawHelpActivity.this);
		mListView.setAdapter(myListViewAdapter);
		// 设置是否支持过顶或过底效果
		mListView.setEnableOverScroll(true);
		setMyListViewListener();
		setMyTitle();
		
		showWaitDialog();

		// The stored lawyer id is a string, and Long.parseLong throws NumberFormatException if it
		// is not a whole number.
		lawyerId = Long.parseLong(LawyerDataManager.getInstance().getLawyerId(LawHelpActivity.this));
		if (myData.size() <= 0) {
			searchData(lawyerId, page, size);
		}
		updateView();
	}
	
	/**
	 * This only hides the empty layout when rows exist. Showing it again is left to updateList.
	 */
	private void updateView() {
		if (myData.size() > 0) {
			layout_empt.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**义务援助接口*/
	public void searchData(long lawyerId,int page,int size) {
		// Example: lawyerId 7, page 2 and size 20 give LAW_HELP?lawyerId=7&page=2&size=20.
		String url = Protocol.LAW_HELP + "?lawyerId=" + lawyerId + "&page=" + page + "&size=" + size;
		doRequestJson(url, getRequestResult());
	}

	public BaseFunctionActivity.RequestResult getRequestResult() {
		return new BaseFunctionActivity.RequestResult() {
			@Override
			public void onResponse(String response) {//请求成功后回调
				hideWaitDialog();
				updateList(response);
			}

			@Override
			public void onErrResponse(VolleyError error,String errJson) {
				hideWaitDialog();
				mListView.refreshCompleted();
				// A failed load-more is undone, so the next one asks for the same page.
				if (page > 1) {
					page--;
					// Passing true, the value updateList gets from hasMore when more pages exist,
					// keeps load-more available for a retry of the same page.
					mListView.loadMoreCompleted(true);
				}
			}
		};
	}
	
	private void updateList(String resultStr){
		// Both pull states are ended before parsing, so a reply that fails to parse still stops
		// the animations. Load-more stays enabled only if the reply's hasMore flag is true.
		mListView.refreshCompleted();
		mListView.loadMoreCompleted(LawHelpInfoManager.getInstance().hasMore(resultStr));
		// Page 1 replaces the rows and later pages append. For example, a refresh with 35 rows
		// shown and 20 returned leaves 20 rows.
		if (page == 1) {
			myData.clear();
		}
		// 解析失败时返回 null
		List<LawHelpInfo> result = LawHelpInfoManager.getInstance().json2LawHelpList(LawHelpActivity.this, resultStr);
		if (result != null) {
			myData.addAll(result);
		}
		myListViewAdapter.notifyDataSetChanged();
		// This is the same object handed back, so a later LawHelpActivity starts with these rows.
		LawHelpInfoManager.getInstance().setMyData(myData);
		updateView();
		// With no rows the empty layout is shown, and the list view is left visible as well.
		if (myData.size() == 0) {
			layout_empt.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**设置标题*/
	private void setMyTitle() {
		myTitle = (MyTitle) findViewById(R.id.title);
		myTitle.setTitleName(getResources().getString(R.string.title_law_help));
		myTitle.setBackButton(-1, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeActivity(LawHelpActivity.class.getName());
			}
		});
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads from page 1, which replaces the rows instead of appending a page
		// already shown.
		page = 1;
		searchData(lawyerId, page, size);
	}
	
	/**
	 * Adapts the shared list passed in; each row shows an item's title and content.
	 */
	private class MyListViewAdapter extends BaseAdapter {

		private List<LawHelpInfo> data;
		private MyHolder holder;
		private BaseActivity baseActivity;

		public MyListViewAdapter(List<LawHelpInfo> data,
				BaseActivity baseActivity) {
			this.data = data;
			this.baseActivity = baseActivity;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view gets a holder with its two text views. A recycled view brings its
			// holder back through its tag, so the lookups are skipped.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = LayoutInflater.from(baseActivity).inflate(R.layout.lawhelp_item, null);
				holder.titleTv = (TextView)convertView.findViewById(R.id.titleTv);
				holder.tipTv = (TextView)convertView.findViewById(R.id.tipTv);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			convertView.setTag(holder);
			LawHelpInfo entity = data.get(position);
			holder.titleTv.setText(entity.getTitle());
			holder.tipTv.setText(entity.getContent());
			return convertView;
		}

		private class MyHolder {
			public TextView titleTv;
			public TextView tipTv;
		}
	}

	private void setMyListViewListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list reports positions one higher than indices into myData, so position 1
				// opens the first item.
				LawHelpInfo entity = myData.get(position - 1);
				startHelpAboutActivity(entity);
			}
		});

		mListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				searchData(lawyerId, page, size);
			}
		});

		mListView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page is raised before sending, so the reply is treated as an append.
				// onErrResponse lowers it again on failure.
				page++;
				searchData(lawyerId, page, size);
				// This scrolls to the row one page back from the end before the reply arrives. For
				// example, 45 rows select row 25.
				mListView.setSelection(myData.size()-size);
			}
		});
	}

	private void startHelpAboutActivity(LawHelpInfo entity){
		Intent intent = new Intent();
		intent.setClass(this, LawHelpDetailActivity.class);
		
		 Bundle bundle = new Bundle();
		 // LawHelpDetailActivity reads the item back under this same key.
		 bundle.putSerializable("LawHelpInfo", entity);
		 intent.putExtras(bundle);
		 
		startActivity(intent);
	}
	
	/**
	 * Holds one element of a reply's legalaidList, built by LawHelpInfoManager. As a non-static
	 * inner class, each instance keeps a reference to a LawHelpActivity.
	 */
	public class LawHelpInfo implements Serializable{
		private String createTime;
		private int legalaidId;
		private String title;
		private String content;
		private int status;
		
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		public void setLegalaidId(int legalaidId) {
			this.legalaidId = legalaidId;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getCreateTime() {
			return createTime;
		}
		public int getLegalaidId() {
			return legalaidId;
		}
		public String getTitle() {
			return title;
		}
		public String getContent() {
			return content;
		}
		public int getStatus() {
			return status;
		}
	}
}
