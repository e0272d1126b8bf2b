/*
 * Lists the logged-in lawyer's private-lawyer orders by giving AbstractOrderListActivity the
 * request URL, a PrivateLawyerListAdapter over the shared data list, a title and an item click
 * handler. A tap first clears the order's pending notice in MessageSubject, then acts by status.
 * Statuses 1 and 2 only show a toast and log. Status 3 stores the order id in preferences and
 * opens LawyerViewEstimateActivity. Any other status does nothing beyond clearing the notice.
 */
package com.dalrito.lawyer.business.service.privateLawyerService;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.AbstractOrderListActivity;
import com.dalrito.lawyer.business.service.order.AbstractOrderListAdapter;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.modules.estimate.LawyerViewEstimateActivity;
import com.dalrito.lawyerframe.push.MessageSubject;

/**
 * 
 * 私人律师订单列表
 * 
 */
public class PrivateLaywerListActivity extends AbstractOrderListActivity {

	@Override
	public AbstractOrderListAdapter getAbstractOrderListAdapter() {
		return new PrivateLawyerListAdapter(data, PrivateLaywerListActivity.this);
	}

	@Override
	public String getTitleName() {
		return getString(R.string.private_lawyer_order);
	}

	@Override
	public String getCurrentActivityName() {
		return PrivateLaywerListActivity.class.getName();
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item id, cast to int, is used as the index into data rather than the
				// position argument.
				Order order = data.get((int) id);
				MessageSubject.getInstance().removeOrderInfo(PrivateLaywerListActivity.this,
						order.getOrderId());
				switch (order.getStatus()) {
				case 1: // 1进行中
					orderStatus1(order);
					break;
				case 2: // 2完成待评论
					orderStatus2(order);
					break;
				case 3: // 3已评论
					orderStatus3(order);
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void orderStatus1(Order order) {
		showToast(R.string.order_stataus_1);
		MyUtils.log(PrivateLaywerListActivity.class, "进行中");
	}

	private void orderStatus2(Order order) {
		showToast(R.string.order_status_2_tip);
		MyUtils.log(PrivateLaywerListActivity.class, "完成待评论");
	}

	/**
	 * The order id is saved as a string in Mysharedperferences, not as an intent extra, before the
	 * estimate screen starts.
	 */
	private void orderStatus3(Order order) {
		Mysharedperferences.getIinstance().setOrderId(this,
				order.getOrderId() + "");
		Intent intent = new Intent();
		intent.setClass(PrivateLaywerListActivity.this,
				LawyerViewEstimateActivity.class);
		startActivity(intent);
		MyUtils.log(PrivateLaywerListActivity.class, "已评论");
	}

	/**
	 * The URL is the PERSONALLAWYERORDERLIST endpoint with the current lawyer id appended as the
	 * lawyerId query parameter.
	 */
	@Override
	public String getUrl() {
		String lawyerId = LawyerDataManager.getInstance().getLawyerId(
				PrivateLaywerListActivity.this);
		return Protocol.PERSONALLAWYERORDERLIST + "?lawyerId="
				+ lawyerId;
	}
}
