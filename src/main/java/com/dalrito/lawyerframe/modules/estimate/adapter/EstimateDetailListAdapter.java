/*
 * Binds CustomerReply records to rows showing a name, phone number, notes, score and head image,
 * and routes a row tap to one of two detail screens. Replies with service type 2 or 7 open
 * EstimateDetailActivity with the comment id and the stored user and lawyer ids. Any other type
 * first fetches the order evaluation over the network, stores it through OrderEvaluateDataManage
 * and then opens UserEstimateViewActivity. mContext handles inflation, preferences, the wait
 * dialog and the request; baseActivity handles image loading and the first detail screen.
 */
package com.dalrito.lawyerframe.modules.estimate.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.modules.estimate.CustomerReply;
import com.dalrito.lawyerframe.modules.estimate.EstimateDetailActivity;
import com.dalrito.lawyerframe.modules.estimate.OrderEvaluateDataManage;
import com.dalrito.lawyerframe.modules.estimate.UserEstimateViewActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.roundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言适配器
 * */
public class EstimateDetailListAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private BaseActivity baseActivity;
	/**
	 * The constructor replaces this initial list with its argument, which may be null; getCount
	 * guards against that.
	 */
	private List<CustomerReply> replies = new ArrayList<CustomerReply>();

	public EstimateDetailListAdapter(BaseActivity activity,
			List<CustomerReply> replies,
			BaseActivity baseActivity) {
		this.mContext = activity;
		this.replies = replies;
		this.baseActivity = baseActivity;
	}

	@Override
	public int getCount() {
		// Returning 0 for null keeps the list from asking for rows, since getView indexes replies
		// without a null check.
		if (replies == null) {
			return 0;
		}
		return replies.size();
	}

	@Override
	public Object getItem(int position) {

		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// The reply is read before the holder so that the click listener below can capture it as a
		// final value.
		final CustomerReply customerReply = replies.get(position);
		if (view == null) {
			mViewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_estimate_detail, null);

			mViewHolder.header = (RoundedImageView) view.findViewById(R.id.id_header);
			mViewHolder.user_name = (TextView) view.findViewById(R.id.id_user_name);
			mViewHolder.content = (TextView) view.findViewById(R.id.id_content);
			mViewHolder.estimate = (TextView) view.findViewById(R.id.id_estimate);
			mViewHolder.score = (TextView) view.findViewById(R.id.id_score);

			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}


		mViewHolder.user_name.setText(customerReply.getServiceName());
		// A value that is blank after trimming is replaced by placeholder text, so the row never
		// shows an empty field; otherwise the untrimmed value is shown.
		if(TextUtils.isEmpty(customerReply.getPhoneNo().trim())){
			mViewHolder.content.setText("暂无");
		}else{
			mViewHolder.content.setText(customerReply.getPhoneNo());
		}
		if(TextUtils.isEmpty(customerReply.getNotes().trim())){
			mViewHolder.estimate.setText("暂无");
		}else{
			mViewHolder.estimate.setText(customerReply.getNotes());
		}

		// Concatenating with an empty string turns the score into text before it reaches setText.
		mViewHolder.score.setText(""+customerReply.getServiceScore());
		baseActivity.doImageRequest(customerReply.getHeadURL(),
				mViewHolder.header, R.drawable.img_default_head,
				R.drawable.img_default_head);

		// The listener is set on the whole row on every call, replacing the one from the row's
		// previous use, so a tap always matches the reply now shown.
		setOnclickListener(customerReply,view);
		return view;
	}

	private void setOnclickListener(final CustomerReply customerReply,View view){

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Types 2 and 7 go straight to EstimateDetailActivity; every other type needs its
				// evaluation data fetched first.
				if(customerReply.getServiceType() == 2 || customerReply.getServiceType() == 7){
					String commentId = ""+customerReply.getCommentId();
					// The user and lawyer ids are read from preferences when the row is tapped,
					// not when it is bound.
					String userId = Mysharedperferences.getIinstance().getUserId(mContext);
					String lawyerId =  Mysharedperferences.getIinstance().getLawyerId(mContext);
					Intent intent = new Intent(baseActivity,EstimateDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("commentId",commentId);
					bundle.putString("userId",userId);
					bundle.putString("lawyerId",lawyerId);
					intent.putExtras(bundle);
					baseActivity.startActivity(intent);
				}else{
					requestOrderEvaluate(""+customerReply.getCommentId());
				}

			}
		});
	}


	private class ViewHolder {
		private RoundedImageView header;
		private TextView user_name;
		private TextView estimate;
		private TextView content;
		private TextView score;
	}
	/**
	 * 请求订单评价数据
	 */
	private void requestOrderEvaluate(String commentId){
		String userId = Mysharedperferences.getIinstance().getUserId(mContext);

		// The query is built by plain concatenation with the ids as given; for example, commentId
		// 15 and userId 3 give ORDEREVALUATE?commentId=15&userId=3.
		String url = Protocol.ORDEREVALUATE+"?commentId="+commentId+"&userId="+userId;

		// The wait dialog is hidden in both callbacks, so it stays up until the request either
		// returns or fails.
		mContext.showWaitDialog();

		mContext.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
			@Override
			public void onResponse(String jsonStr) {
				// The response is saved before UserEstimateViewActivity is started; on error,
				// nothing is saved and no screen opens.
				OrderEvaluateDataManage.getInstance().saveData(mContext,jsonStr);
				Intent intent = new Intent();
				intent.setClass(mContext,UserEstimateViewActivity.class);
				mContext.startActivity(intent);
				mContext.hideWaitDialog();
			}
			@Override
			public void onErrResponse(VolleyError error, String responseString) {
				mContext.hideWaitDialog();
			}
		});
	}


}
