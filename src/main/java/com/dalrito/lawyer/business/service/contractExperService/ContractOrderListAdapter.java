/*
 * Renders contract orders as list rows and routes the row buttons to order actions. getView reuses
 * rows through a HolderView, fills in the user, word-count and contract-name text, and sets up the
 * status buttons from the order's status. A tap on a status button clears the order's stored
 * message info and opens a confirm or cancel dialog from OrderUtils. That dialog's listener
 * redraws the list when the order changes.
 */
package com.dalrito.lawyer.business.service.contractExperService;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.AbstractOrderListAdapter;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.order.OrderUser;
import com.dalrito.lawyer.business.service.order.OrderUtils;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.push.MessageSubject;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;

import java.util.ArrayList;

public class ContractOrderListAdapter extends AbstractOrderListAdapter implements View.OnClickListener{
	
	/**
	 * Same list handed to the superclass; getView reads orders from this reference by position.
	 */
	private ArrayList<Order> data = null;

	public ContractOrderListAdapter(ArrayList<Order> data, BaseActivity baseActivity) {
		super(data, baseActivity);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// A recycled convertView already carries its HolderView in its tag, so views are looked up
		// by id only when a row is first inflated.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(baseActivity).inflate(R.layout.contract_order_list_item2, null);
			holderView.headImg = (CircularImageView) convertView.findViewById(R.id.headImg);
			holderView.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holderView.phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
			holderView.word_count2 = (TextView) convertView.findViewById(R.id.word_count2);
			holderView.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
			holderView.statusTv2 = (TextView) convertView.findViewById(R.id.statusTv2);
			holderView.contractTypeTv = (TextView) convertView.findViewById(R.id.contractTypeTv);
			holderView.outLl = (LinearLayout) convertView.findViewById(R.id.outLl);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		final Order order = data.get(position);
		OrderUser user = order.getUser();
		holderView.nameTv.setText(user.getName());
		holderView.phoneTv.setText(user.getPhoneNo());
		// The word count shown is the order number times 5000: a getNumber() of 3 shows 15000
		// followed by the suffix.
		holderView.word_count2.setText((order.getNumber() * 5000) + "字");
		baseActivity.doImageRequest(user.getHeadURL(), holderView.headImg,
				R.drawable.my_head_default, R.drawable.my_head_default);
		holderView.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.add(order.getUser().getHeadURL());
				goCheckHead(order.getUser().getName(), imglist);
			}
		});

		// Both buttons carry the order in their tag so onClick can find it without the row
		// position.
		holderView.statusTv2.setTag(order);
		holderView.statusTv.setTag(order);
		// Both branches set visibility and clickability explicitly because a recycled row may
		// still hold the previous order's button state.
		if (order.getStatus() == 1) {
			holderView.statusTv2.setVisibility(View.VISIBLE);
			holderView.statusTv2.setText(R.string.service_complate);
			holderView.statusTv2.setBackgroundResource(R.drawable.yellow_stroke_btn);
			holderView.statusTv2.setTextColor(baseActivity.getResources().getColor(R.color.c_fcaa02));
			holderView.statusTv2.setClickable(true);
			holderView.statusTv2.setOnClickListener(this);

			holderView.statusTv.setText(R.string.service_cancel);
			holderView.statusTv.setBackgroundResource(R.drawable.yellow_stroke_btn);
			holderView.statusTv.setTextColor(baseActivity.getResources().getColor(R.color.c_999999));
			holderView.statusTv.setClickable(true);
			holderView.statusTv.setOnClickListener(this);
		} else {
			holderView.statusTv2.setVisibility(View.GONE);
			holderView.statusTv2.setClickable(false);
			holderView.statusTv.setClickable(false);
			holderView.statusTv.setText(getStatusStr(order.getStatus()));
			// Statuses other than 1 hand statusTv to the inherited onClickListener instead of this
			// adapter's onClick.
			holderView.statusTv.setOnClickListener(onClickListener);
		}

		// Runs after the branch above, so it decides statusTv's final colors: for status 1 the
		// yellow background set above is replaced by the gray one, and only status 3 ends with the
		// yellow style.
		if (order.getStatus() == 3) {
			holderView.statusTv.setBackgroundResource(R.drawable.yellow_stroke_btn);
			holderView.statusTv.setTextColor(baseActivity.getResources().getColor(R.color.c_fcaa02));
		} else {
			holderView.statusTv.setBackgroundResource(R.drawable.gray_stroke_btn);
			holderView.statusTv.setTextColor(baseActivity.getResources().getColor(R.color.c_999999));
		}
		
		holderView.contractTypeTv.setText(order.getContractName());
		holderView.outLl.setTag(order);
		holderView.outLl.setOnClickListener(onClickListener);
		addRedPoint(holderView.headImg, order.getOrderId());
		return convertView;
	}


	/**
	 * Callers pass the order user's name as userName. It is sent with the image list to
	 * BigImageViewActivity.
	 */
	private void goCheckHead(String userName,ArrayList<String> imglist){
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("picUrls", imglist);
		Intent intent = new Intent(baseActivity,BigImageViewActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("lawyerName", userName);
		baseActivity.startActivity(intent);
	}

	/**
	 * Fields map one-to-one to view ids in contract_order_list_item2.
	 */
	class HolderView {
		public CircularImageView headImg;
		public TextView nameTv;
		public TextView phoneTv;
		public TextView word_count2;
		public TextView statusTv;
		public TextView statusTv2;
		public TextView contractTypeTv;
		public LinearLayout outLl;
	}

	/**
	 * Both outcomes only call notifyDataSetChanged, so getView re-reads each order's status from
	 * data.
	 */
	private OrderUtils.OrderChangeListener orderChangeListener = new OrderUtils.OrderChangeListener() {
		
		@Override
		public void onFinish() {
			notifyDataSetChanged();
		}
		
		@Override
		public void onCancle() {
			notifyDataSetChanged();
		}
	};
	
	@Override
	public void onClick(View v) {
		// This handler is attached to statusTv2 and, for status 1, to statusTv; getView tags both
		// with the row's Order.
		Order order = (Order) v.getTag();
		// Runs before the switch, so the order's stored message info is cleared for either button,
		// whatever the dialog's outcome.
		MessageSubject.getInstance().removeOrderInfo(baseActivity,order.getOrderId());
		switch (v.getId()) {

		case R.id.statusTv2:

			OrderUtils.getInstance().showOkDialog(baseActivity,order,orderChangeListener,2);
			
			break;
		case R.id.statusTv:
			
			OrderUtils.getInstance().showCancleDialog(baseActivity,order,orderChangeListener,4);
			
			break;
		}
	}
	
}
