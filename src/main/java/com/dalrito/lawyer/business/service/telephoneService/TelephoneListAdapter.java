/*
 * Renders each telephone order row. A recycled holder carries the row's views, and each bind fills
 * in the client's name, phone, head image and status. The bind tags the row with its Order and
 * attaches the inherited click listener. Tapping the head image opens BigImageViewActivity with
 * that single image.
 */
package com.dalrito.lawyer.business.service.telephoneService;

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
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;

import java.util.ArrayList;

/**
 * 电话服务 - 电话订单
 */
public class TelephoneListAdapter extends AbstractOrderListAdapter {
	/**
	 * Same list object passed to the superclass, kept here so getView can index it directly.
	 */
	private ArrayList<Order> data = null;
	
	public TelephoneListAdapter(ArrayList<Order> data , BaseActivity baseActivity) {
		super(data, baseActivity);
		this.data = data;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		HolderView holderView = null;
		// View-holder pattern: views are looked up once per inflated row and reused through the
		// tag when the list recycles it.
		if(view == null){
			holderView = new HolderView();
			view = LayoutInflater.from(baseActivity).inflate( R.layout.order_list_item , null );
			holderView.outLl = (LinearLayout)view.findViewById(R.id.outLl);
			holderView.headImg = (CircularImageView)view.findViewById(R.id.headImg);
			holderView.nameTv = (TextView)view.findViewById(R.id.nameTv);
			holderView.phoneTv = (TextView)view.findViewById(R.id.phoneTv);
			holderView.statusTv = (TextView)view.findViewById(R.id.statusTv);
			holderView.datyTv = (TextView)view.findViewById(R.id.datyTv);
			view.setTag(holderView);
		}else{
			holderView = (HolderView)view.getTag();
		}
		final Order order = data.get(i);
		final OrderUser user = order.getUser();
		// The row is tagged with its order before the shared inherited listener is set, so one
		// listener instance serves every row and the row view itself identifies the order.
		holderView.outLl.setTag(order);
		holderView.outLl.setOnClickListener(onClickListener);
		holderView.nameTv.setText(user.getName());
		holderView.phoneTv.setText("电话： " +  user.getPhoneNo());
		baseActivity.doImageRequest( user.getHeadURL() , holderView.headImg , R.drawable.my_head_default , R.drawable.my_head_default);
		// Status 3 and status 1 get the same yellow outline and text; any other status, including
		// unknown codes, falls to the gray style.
		if( order.getStatus() == 3 ){
			holderView.statusTv.setBackgroundResource(R.drawable.yellow_stroke_btn);
			holderView.statusTv.setTextColor(baseActivity.getResources().getColor(R.color.c_fcaa02));
		}else if( order.getStatus() == 1 ){
			holderView.statusTv.setBackgroundResource(R.drawable.yellow_stroke_btn);
			holderView.statusTv.setTextColor(baseActivity.getResources().getColor(R.color.c_fcaa02));
		}else{
			holderView.statusTv.setBackgroundResource(R.drawable.gray_stroke_btn);
			holderView.statusTv.setTextColor(baseActivity.getResources().getColor(R.color.c_999999));
		}
		holderView.statusTv.setText(getStatusStr(order.getStatus()));
		// The date field from the shared row layout is always hidden for telephone orders.
		holderView.datyTv.setVisibility(View.GONE);
		addRedPoint(holderView.headImg, order.getOrderId());
		// A new listener is created on every bind so a recycled view captures the order now at
		// this position, not the one it showed before.
		holderView.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.add(order.getUser().getHeadURL());
				goCheckHead(order.getUser().getName(), imglist);			
			}
		});
		return view;
	}
	
	/**
	 * Receives the client's name. The one-URL list goes in as "picUrls"
	 * and the name as "lawyerName".
	 */
	private void goCheckHead( String userName , ArrayList<String> imglist ){
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("picUrls", imglist);
		Intent intent = new Intent(baseActivity , BigImageViewActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("lawyerName", userName);
		baseActivity.startActivity(intent);
	}
	
	class HolderView{
		public LinearLayout outLl;
		public CircularImageView headImg;
		public TextView nameTv , phoneTv , statusTv , datyTv;
	}
}
