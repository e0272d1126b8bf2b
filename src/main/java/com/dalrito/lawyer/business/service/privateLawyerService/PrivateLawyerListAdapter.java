/*
 * Fills each row of the private-lawyer order list from an Order: client name, phone, head image,
 * status badge and remaining-days text. Row views are reused through a HolderView kept as the view
 * tag. The row container carries the Order as its tag and uses the inherited onClickListener.
 * Tapping the head image opens BigImageViewActivity with that one image URL. addRedPoint is called
 * with the head image and the order id on every bind.
 */
package com.dalrito.lawyer.business.service.privateLawyerService;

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

public class PrivateLawyerListAdapter extends AbstractOrderListAdapter {

	/**
	 * Holds the same list that is passed to the superclass, so getView reads positions from the
	 * list the activity fills.
	 */
	private ArrayList<Order> data = null;

	public PrivateLawyerListAdapter(ArrayList<Order> data, BaseActivity baseActiv) {
		super(data, baseActiv);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// A fresh row inflates order_list_item and caches its child views in a HolderView tag. A
		// recycled row takes them back from the tag, so every field below is set on each call to
		// overwrite what the previous order left.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(baseActivity)
					.inflate(R.layout.order_list_item, null);
			holderView.outLl = (LinearLayout) convertView
					.findViewById(R.id.outLl);
			holderView.headImg = (CircularImageView) convertView
					.findViewById(R.id.headImg);
			holderView.nameTv = (TextView) convertView
					.findViewById(R.id.nameTv);
			holderView.phoneTv = (TextView) convertView
					.findViewById(R.id.phoneTv);
			holderView.statusTv = (TextView) convertView
					.findViewById(R.id.statusTv);
			holderView.datyTv = (TextView) convertView
					.findViewById(R.id.datyTv);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		final Order order = data.get(position);
		// The shared onClickListener receives the row container, whose tag is this order.
		holderView.outLl.setTag(order);
		holderView.outLl.setOnClickListener(onClickListener);
		final OrderUser user = order.getUser();
		holderView.nameTv.setText(user.getName());
		holderView.phoneTv.setText("电话： " + user.getPhoneNo());
		baseActivity.doImageRequest(user.getHeadURL(), holderView.headImg,
				R.drawable.my_head_default, R.drawable.my_head_default);
		// Status 3 gets the yellow badge with color c_fcaa02; every other status, including
		// unknown ones, gets the gray badge with c_999999.
		if (order.getStatus() == 3) { // 3已评论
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
		String residueDays = null;
		// A remaining time of 0 shows the R.string.isdu text instead of a count, in gray.
		if (order.getRemainingTime() == 0) {
			residueDays = baseActivity.getResources().getString(R.string.isdu);
			holderView.datyTv.setTextColor(baseActivity.getResources()
					.getColor(R.color.c_999999));
		} else {
			// Values above 0 and below 4 show red, and other values stay gray. For example, 2
			// formats residue_days with 2 in red, while 5 formats it in gray.
			if (order.getRemainingTime() < 4 && order.getRemainingTime() > 0) {
				holderView.datyTv.setTextColor(baseActivity.getResources()
						.getColor(R.color.c_ff4b4b));
			} else {
				holderView.datyTv.setTextColor(baseActivity.getResources()
						.getColor(R.color.c_999999));
			}
			residueDays = String.format(
					baseActivity.getString(R.string.residue_days),
					order.getRemainingTime());
		}
		holderView.datyTv.setText(residueDays);

		holderView.datyTv.setVisibility(View.VISIBLE);
		addRedPoint(holderView.headImg, order.getOrderId());
		// A new listener is set on every bind so it captures this row's order rather than one from
		// the view's earlier use.
		holderView.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.add(order.getUser().getHeadURL());
				goCheckHead(order.getUser().getName(), imglist);
			}
		});
		return convertView;
	}

	class HolderView {
		public LinearLayout outLl;
		public CircularImageView headImg;
		public TextView nameTv;
		public TextView phoneTv;
		public TextView statusTv;
		public TextView datyTv;
	}

	/**
	 * The URL list goes in a Bundle under "picUrls" and the name as a separate "lawyerName" extra.
	 */
	private void goCheckHead(String userName, ArrayList<String> imglist) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("picUrls", imglist);
		Intent intent = new Intent(baseActivity,
				BigImageViewActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("lawyerName", userName);
		baseActivity.startActivity(intent);
	}
}
