/*
 * Shows a server-backed, paged list of private messages for the ID passed in the launching intent.
 * Rows can be refreshed, loaded further, opened, deleted one at a time, or checked in an edit mode
 * and deleted together. onCreate takes the starting list from PrivateMessageManager and clears its
 * check marks. searchData then builds a URL from page, size and the package name, and each reply
 * goes to updateList, which merges it into myData and stores it back in the manager. The inner
 * adapter reads myData and the tag_switch_edit flag directly. Deletes and returns from the detail
 * screen set page back to 1 and reload.
 */
package com.dalrito.lawyerframe.modules.PrivateMessage;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.push.MessageSubject;
import com.dalrito.lawyerframe.view.pullview.IPullView;
import com.dalrito.lawyerframe.view.pullview.OnLoadMoreListener;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.dalrito.lawyerframe.view.pullview.deleteListener.OnDeleteListioner;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the single-row delete callback for both the pull list view and the adapter, and
 * the click handler for the two edit-bar buttons.
 */
public class PrivateMessageActivity extends BaseActivity implements OnDeleteListioner, View.OnClickListener{
	private PullListView mListView;
	private List<PrivateMessage> myData;
	private MyListViewAdapter myListViewAdapter;
	private MyTitle myTitle;
	private LinearLayout layout_empt;
	private LinearLayout edit_container;
	private TextView select_all;
	private TextView btn_delete;
	/**
	 * Request code shared by startActivityForResult and the switch in onActivityResult.
	 */
	private static final int PRIVATE_MSG = 12345;
	/**
	 * Page numbers start at 1; size is both the page length sent to the server and the offset used
	 * to position the list after a load-more.
	 */
	private int page = 1;
	private int size = 20;
	/**
	 * tag_switch_edit is true when edit mode is off; editMsg flips it. tag_switch_selectall holds
	 * the value the next selectAll call will assign.
	 */
	private boolean tag_switch_edit = true;
	private boolean tag_switch_selectall = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_message);
		mListView = (PullListView)findViewById(R.id.pull_list_view);
		mListView.setHeaderLabelVisibility(View.GONE);
		mListView.setLoadMode(IPullView.LoadMode.PULL_TO_LOAD);
		layout_empt = (LinearLayout) findViewById(R.id.layout_empt);
		//编辑状态容器
		edit_container = (LinearLayout) findViewById(R.id.edit_container);
		//全选键
		select_all = (TextView) findViewById(R.id.select_all);
		//删除键
		btn_delete = (TextView) findViewById(R.id.btn_delete);
		
		// myData is the same list object the manager returns, so later clear and addAll calls
		// change it in place before it is handed back.
		myData = PrivateMessageManager.getInstance().getMyData();
		//设置是否选中，都不选中
		for(int i=0; i<myData.size(); i++){
			myData.get(i).setIsCheched(false);
		}
		// The adapter keeps this same list reference, so updates to myData appear after
		// notifyDataSetChanged.
		myListViewAdapter = new MyListViewAdapter(myData, this);
		
		mListView.setIsCanDelete(true);
		
		mListView.setAdapter(myListViewAdapter);
		
		/**
		 * 设置标题
		 * */
		setMyTitle();
		
		/**
		 * 数据请求*/
		showWaitDialog();
		searchData();
		
		setMyListViewListener();
		/**
		 * 单个条目删除的监听事件*/
		mListView.setDeleteListioner(this);
		/**
		 * 全选按键监听事*/
		select_all.setOnClickListener(this);
		/**
		 * 删除按键监听事件*/
		btn_delete.setOnClickListener(this);
		myListViewAdapter.setOnDeleteListioner(this);
		/**
		 * 初始话编辑状态*/
		ObjectAnimator.ofFloat(edit_container, "TranslationY", new float[]{0, 1000}).setDuration(10).start();
	}
	public void searchData(){
		// Each call builds a fresh callback; the URL uses the page value at the moment of the
		// call.
		doRequestJson(getURL(), this.getRequestResult());
	}
	public BaseFunctionActivity.RequestResult getRequestResult(){
		return new BaseFunctionActivity.RequestResult(){
			@Override
			public void onResponse(String resultStr) {
				updateList(resultStr);
			}
			@Override
			public void onErrResponse(VolleyError error, String errinfo) {
				// On failure the empty layout is shown and the pull refresh and load-more are
				// stopped, leaving the current rows in place. A failed load-more asks for the same
				// page next time.
				if(page > 1)
					page--;
				layout_empt.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				hideWaitDialog();
				mListView.refreshCompleted();
				mListView.loadMoreCompleted(true);
			}
		};

	}
	public class PrivateMessage{
		private int messageId;
		/**
		 * 消息内容*/
		private String content;
		/**
		 * 创建时间*/
		private String createTime;
		/**
		 * 消息的状态，是否已读*/
		private int status;
		private boolean isCheched;
		public boolean isCheched(){
			return isCheched;
		}
		public void setIsCheched(boolean isCheched){
			this.isCheched = isCheched;
		}
		public void setContent(String content){
			this.content = content;
		}
		public void setCreateTime(String createTime){
			this.createTime = createTime;
		}
		public void setStatus(int status){
			this.status = status;
		}
		public void setMessageId(int messageId){
			this.messageId = messageId;
		}
		public String getContent(){
			return content;
		}
		public String getCreateTime(){
			return createTime;
		}
		public int getStatus(){
			return status;
		}
		public int getMessageId(){
			return messageId;
		}
	}
	private void updateList(String resultStr){
		mListView.refreshCompleted();
		// hasMore on the reply decides whether load-more stays enabled.
		mListView.loadMoreCompleted(PrivateMessageManager.getInstance().hasMore(resultStr));
		// Page 1 replaces the rows and later pages append: 20 old rows are cleared on refresh and
		// refilled with 20, then page 2 brings the total to 40.
		if(page == 1){
			myData.clear();
		}
		if(myData == null)
			myData = new ArrayList<PrivateMessage>();
		myData.addAll(PrivateMessageManager.getInstance().jsonList(this, resultStr));
		if(myData.size() == 0 || myData.isEmpty()){
			layout_empt.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			layout_empt.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		hideWaitDialog();
		myListViewAdapter.notifyDataSetChanged();
		// Hands the merged list back so the next time the screen opens it starts from it.
		PrivateMessageManager.getInstance().setMyData(myData);
	}
	private void setMyTitle(){
		myTitle = (MyTitle) findViewById(R.id.title);
		myTitle.setTitleName(getResources().getString(R.string.message_reminder));
		// The back button closes this activity through closeActivity, using the class name.
		myTitle.setBackButton(-1, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeActivity(PrivateMessageActivity.class.getName());
			}
		});
		myTitle.setRightButton(getString(R.string.btn_edit), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//编辑信件，整个条目可以选择
				editMsg();
			}
		});
	}
	private void editMsg() {
		if(tag_switch_edit){
			// Entering edit mode slides the bar from its own height up to 0, and leaving slides it
			// back down. Both use the current measured height.
			ObjectAnimator.ofFloat(edit_container, "TranslationY", new float[]{edit_container.getHeight(), 0}).setDuration(500).start();
		}else{
			ObjectAnimator.ofFloat(edit_container, "TranslationY", new float[]{0, edit_container.getHeight()}).setDuration(500).start();
		}
		// Flips the edit flag; the refresh makes getView show or hide the checkboxes.
		tag_switch_edit = tag_switch_edit == true ? false:true;
		myListViewAdapter.notifyDataSetChanged();
	}
	@Override
	public String getPackageName() {
		// The three URL builders compare this application-context package name against the two app
		// ids.
		return getApplicationContext().getPackageName();
	}
	private void setMyListViewListener(){
		mListView.setOnRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh() {
				page = 1;
				searchData();
			}
			
		});
		mListView.setOnLoadMoreListener(new OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				page++;
				searchData();
				// The position comes from the current row count and size: with 40 rows and size 20
				// it selects row 20.
				mListView.setSelection(myData.size() - size);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of myData indexes, so position 1 is myData index 0.
				// In edit mode a tap toggles that row's check mark.
				if(!tag_switch_edit){
					//当前编辑状态
					myData.get(position -1).setIsCheched(myData.get(position -1).isCheched() ? false : true);
					myListViewAdapter.notifyDataSetChanged();
				}else{
					//非当前编辑状态
					myData.get(position -1).setIsCheched(false);
					// Outside edit mode the tap opens the detail screen with this screen's ID and
					// the row's message id as text.
					startPrivateMessageDetailActivity(getId(), ""+myData.get(position - 1).getMessageId());
				}
				
			}
			
		});
	}
	public String getId(){
		// The ID extra from the launching intent, used as userId or lawyerId in every request.
		return getIntent().getStringExtra("ID");
	}
	public String getURL() {
		String url = "";
		String id = getId();
		// The query key depends on the app: userId for com.dalrito.dalrito and lawyerId for
		// com.dalrito.lawyer. Any other package leaves the URL empty.
		if(getPackageName().equals("com.dalrito.dalrito")){
			url = Protocol.PRIVATE_MESSAGE_C
			+ "?userId="
			+ id
			+ "&page="
			+ page
			+ "&size=" + size;
		}else if(getPackageName().equals("com.dalrito.lawyer")){
			url = Protocol.PRIVATE_MESSAGE_L
			+ "?lawyerId="
			+ id
			+ "&page="
			+ page
			+ "&size=" + size;
		}
		return url;
	}

	private List<View> list = new ArrayList<View>();
	@Override
	public boolean isCandelete(int position) {
		// Any row may be deleted.
		return true;
	}
	@Override
	public void onDelete(int ID) {
		// ID is the message id from the adapter's delete action. The URL is built like getURL but
		// with delete endpoints, and any other package leaves it empty.
		String id = getId();
		String url = "";
		final String messageId = ""+ID;
		if(getPackageName().equals("com.dalrito.dalrito")){
			url = Protocol.DELETE_PRIVATE_MSG_C
			+ "?userId="
			+ id
			+ "&messageId="
			+ messageId;
		}else if(getPackageName().equals("com.dalrito.lawyer")){
			url = Protocol.DELETE_PRIVATE_MSG_L
			+ "?lawyerId="
			+ id
			+ "&messageId="
			+ messageId;
		}
		doRequestJson(url, new BaseFunctionActivity.RequestResult(){
			@Override
			public void onResponse(String resultStr) {
				hideWaitDialog();
				// Turns the id text back into a Long for MessageSubject.
				Long msgIdLong = Long.parseLong(messageId);
				MessageSubject.getInstance().removeInsideLetter(PrivateMessageActivity.this, msgIdLong);
				// The row is removed from the view first, then the list is reloaded from the
				// server from page 1.
				mListView.deleteItem();
				page = 1;
				searchData();
			}
			@Override
			public void onErrResponse(VolleyError error, String errinfo) {
				hideWaitDialog();
			}});
	}
	@Override
	public void onBack() {}
	    
	@Override
	public void onClick(View view) {
		// Both edit-bar buttons share this handler and are told apart by view id.
		if(view.getId() == R.id.select_all){
			selectAll();
		}else if(view.getId() == R.id.btn_delete){
			delete();
		}
		
	}
	/**
	 * 全选*/
	public void selectAll() {
		// Presses alternate: the first checks every row, the next unchecks every row, whatever
		// single rows were toggled in between.
		for(PrivateMessage p: myData){
			p.setIsCheched(tag_switch_selectall);
		}
		//切换状态
		tag_switch_selectall = !tag_switch_selectall;
		myListViewAdapter.notifyDataSetChanged();
	}
	public void delete() {
		if(myData.size() == 0 || myData == null){
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Joins the checked ids with "|": checked ids 7, 9 and 12 give "7|9|12". Each one is
		// removed from MessageSubject before the request is sent, whatever the request's outcome.
		for(PrivateMessage p: myData){
			if(p.isCheched()){
				Long msgIdLong = Long.parseLong(""+p.getMessageId());
				if(sb.length() == 0){
					sb.append(msgIdLong);
				}else{
					sb.append("|");
	    			sb.append(msgIdLong);
				}
				MessageSubject.getInstance().removeInsideLetter(PrivateMessageActivity.this, msgIdLong);
			}
		}
		// With no row checked, no request is made and no dialog is shown.
		if(sb.length() == 0){
			return;
		}
		showWaitDialog();
		String url = "";
		if(getPackageName().equals("com.dalrito.dalrito")){
			url = Protocol.C_CLEAR_PRIVATE_MSG
			+ "?userId=" + getId()
			+ "&messageId=" + sb.toString();
		}else if(getPackageName().equals("com.dalrito.lawyer")){
			url = Protocol.L_CLEAR_PRIVATE_MSG
			+ "?lawyerId=" + getId()
			+ "&messageId=" + sb.toString();
		}
		doRequestJson(url, new BaseFunctionActivity.RequestResult(){
			@Override
			public void onResponse(String resultStr) {
				hideWaitDialog();
				myListViewAdapter.notifyDataSetChanged();
				// The dialog is shown again for the page-1 reload and is hidden by updateList or
				// the error callback.
				showWaitDialog();
				page = 1;
				searchData();
			}
			@Override
			public void onErrResponse(VolleyError error, String errinfo) {
				hideWaitDialog();
			}});
	}
	/**
	 * An inner class, so it reads the activity's tag_switch_edit, resources and list fields
	 * directly.
	 */
	private class MyListViewAdapter extends BaseAdapter{
		private List<PrivateMessage> data;
		private BaseActivity baseActivity;
		private boolean delete = false;
		private OnDeleteListioner mOnDeleteListioner;
		private MyHolder holder;
		public MyListViewAdapter(List<PrivateMessage> data, BaseActivity activity) {
			this.data = data;
			this.baseActivity = activity;
		}
		public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner){
			this.mOnDeleteListioner = mOnDeleteListioner;
		}
		public void setDelete(boolean delete){
			this.delete = delete;
		}
		public boolean isDelete(){
			return this.delete;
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
			// The item id is just the position.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			//每次都重新创建条目视图，不复用
			view = null;
			if(view == null){
				// The holder field is replaced on every call, so it only ever refers to the view
				// last built.
				holder = new MyHolder();
				view = LayoutInflater.from(baseActivity).inflate(R.layout.item_private_message, null);
				holder.img_point = (ImageView)view.findViewById(R.id.img_point);
				holder.checkbox = (CheckBox)view.findViewById(R.id.checkbox);
				holder.tv_content = (TextView)view.findViewById(R.id.tv_content);
				holder.delete_action = (TextView)view.findViewById(R.id.delete_action);
				view.setTag(holder);
			}else{
				holder = (MyHolder)view.getTag();
			}
			// Checkboxes show only while edit mode is on, which is when tag_switch_edit is false.
			if(!tag_switch_edit)
				holder.checkbox.setVisibility(View.VISIBLE);
			else
				holder.checkbox.setVisibility(View.GONE);
			//赋值
			final PrivateMessage msg = data.get(i);
			holder.tv_content.setText("[ 通知 ]"+msg.getContent());
			int status = msg.getStatus();
			holder.checkbox.setChecked(msg.isCheched());
			// A status other than 0 or 1 leaves the newly inflated layout's default dot and text
			// colour.
			if(status == 0){//私有消息，0为未读,1为已经读了
				holder.img_point.setVisibility(View.VISIBLE);
				holder.img_point.setImageDrawable(getResources().getDrawable(R.drawable.point));
				holder.tv_content.setTextColor(getResources().getColor(R.color.c_000000));
			}else if(status == 1){
				holder.img_point.setVisibility(View.INVISIBLE);
				holder.tv_content.setTextColor(getResources().getColor(R.color.c_999999));
			}
			// The listener captures this row's message, so its delete action reports that
			// message's id to onDelete.
			View.OnClickListener mOnClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(mOnDeleteListioner != null)
						mOnDeleteListioner.onDelete(msg.getMessageId());
				}

			};
			holder.delete_action.setOnClickListener(mOnClickListener );
			list.add(view);
			return view;
		}
		private class MyHolder{
			public ImageView img_point;
			public CheckBox checkbox;
			public TextView tv_content;
			public TextView delete_action;
		}
	}
	private void startPrivateMessageDetailActivity(String id, String msgId){
		Intent intent = new Intent();
		intent.putExtra("ID", id);
		intent.putExtra("msgId",  msgId);
		intent.setClass(this, PrivateMsgDetailActivity.class);
		try{
			// A msgId that is not a number throws NumberFormatException here. It is caught, so the
			// detail screen still opens without the MessageSubject removal.
			Long msgIdLong = Long.parseLong(msgId);
			MyUtils.log(PrivateMessageActivity.class, "msgIdLong="+msgIdLong);
			MessageSubject.getInstance().removeInsideLetter(this, msgIdLong);
		}catch(Exception e){}
		startActivityForResult(intent, PRIVATE_MSG);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On any return from the detail screen, whatever the result code, the list reloads from
		// page 1.
		case PRIVATE_MSG:
			page = 1;
			searchData();
			break;
		}
	}
}
