/*
 * Binds each Order of the side-lawyer list to an order_list_item row and reuses row views through
 * a HolderView stored in the view's tag. Each row shows the user's name, phone, avatar and a
 * status label. Status 1 or 3 is styled yellow and every other status gray, with the text from the
 * inherited getStatusStr. A red point from addRedPoint may mark the avatar by order id, and
 * tapping the avatar opens the big-image viewer for that user's head picture.
 */
package com.dalrito.lawyer.business.service.sideLawyerService;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.AbstractOrderListAdapter;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.order.OrderUser;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;

import java.util.ArrayList;

public class SideListAdapter extends AbstractOrderListAdapter {

	public SideListAdapter(ArrayList<Order> data, BaseActivity baseActivity) {
		super(data, baseActivity);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		HolderView holderView;
		// Rows are inflated only when no recycled view is offered; a recycled view already carries
		// its HolderView, so findViewById runs once per row view.
		if (view == null) {
			holderView = new HolderView();
			view = LayoutInflater.from(baseActivity).inflate(
					R.layout.order_list_item, null);
			holderView.headImg = (CircularImageView) view
					.findViewById(R.id.headImg);
			holderView.nameTv = (TextView) view.findViewById(R.id.nameTv);
			holderView.phoneTv = (TextView) view.findViewById(R.id.phoneTv);
			holderView.statusTv = (TextView) view.findViewById(R.id.statusTv);
			holderView.datyTv = (TextView) view.findViewById(R.id.datyTv);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		// Final so the avatar click listener captures the order bound to this row, not whichever
		// order the recycled view shows later.
		final Order order = data.get(position);
		OrderUser user = order.getUser();
		holderView.nameTv.setText(user.getName());
		holderView.phoneTv.setText("电话： " + user.getPhoneNo());
		baseActivity.doImageRequest(user.getHeadURL(), holderView.headImg,
				R.drawable.my_head_default, R.drawable.my_head_default);
		// Statuses 1 and 3 are the ones SideOrderListActivity acts on by opening a screen, and
		// they get the highlighted style.
		if (order.getStatus() == 1 || order.getStatus() == 3) {
			holderView.statusTv
					.setBackgroundResource(R.drawable.yellow_stroke_btn);
			holderView.statusTv.setTextColor(baseActivity.getResources()
					.getColor(R.color.c_fcaa02));
		} else {
			holderView.statusTv
					.setBackgroundResource(R.drawable.gray_stroke_btn);
			holderView.statusTv.setTextColor(baseActivity.getResources()
					.getColor(R.color.c_999999));
		}
		holderView.statusTv.setText(getStatusStr(order.getStatus()));
		// Called on every bind, so a recycled row is refreshed for the order it now shows.
		addRedPoint(holderView.headImg, order.getOrderId());
		holderView.headImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.add(order.getUser().getHeadURL());
				goCheckHead(order.getUser().getName(),imglist);
			}
		});
		return view;
	}

	private void goCheckHead(String userName, ArrayList<String> imglist) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("picUrls", imglist);
		Intent intent = new Intent(
				baseActivity,
				BigImageViewActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("lawyerName", userName);
		baseActivity.startActivity(intent);
	}
	
	/**
	 * Holds the row's child views so getView can rebind them without repeated lookups.
	 */
	class HolderView {
		public CircularImageView headImg;
		public TextView nameTv, phoneTv,statusTv,datyTv;
	}
}
