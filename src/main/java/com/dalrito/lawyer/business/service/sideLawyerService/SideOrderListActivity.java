/*
 * Lists the lawyer's live-support orders by filling in the hooks of AbstractOrderListActivity:
 * title, request URL, adapter and item-click handling. A click first clears the order's stored
 * push info and then branches on its status. Status 1 fetches the order detail, stores it as the
 * selected order and opens SideLawyerIngActivity. Status 3 saves the order id to shared
 * preferences and opens the estimate screen, while statuses 2, 4 and 9 only show a tip toast and
 * any other status does nothing.
 */
package com.dalrito.lawyer.business.service.sideLawyerService;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.AbstractOrderListActivity;
import com.dalrito.lawyer.business.service.order.AbstractOrderListAdapter;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.order.OrderDataManager;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.modules.estimate.LawyerViewEstimateActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.push.MessageSubject;

import org.json.JSONException;
import org.json.JSONObject;

public class SideOrderListActivity extends AbstractOrderListActivity {

	@Override
	public String getTitleName() {
		return getString(R.string.side_lawyer_order_list);
	}

	@Override
	public String getCurrentActivityName() {
		return getClass().getName();
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Order order = data.get((int)id);
				// Runs before the status switch, so the push info is cleared for every clicked
				// order, even one whose status leads to no action.
				MessageSubject.getInstance().removeOrderInfo(SideOrderListActivity.this,order.getOrderId());
				switch (order.getStatus()) {
				case 1:
					orderStatus1(order);
					break;
				case 2:
					orderStatus2(order);
					break;
				case 3:
					orderStatus3(order);
					break;
				case 4:
					orderStatus4(order);
					break;
				case 9:
					orderStatus9(order);
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public String getUrl() {
		String lawyerId = LawyerDataManager.getInstance()
				.getLawyerId(this);
		// The list is fetched for the logged-in lawyer only, identified by the id from
		// LawyerDataManager.
		return Protocol.LIVESUPPORTINORDERLIST + "?lawyerId=" + lawyerId;
	}

	@Override
	public AbstractOrderListAdapter getAbstractOrderListAdapter() {
		return new SideListAdapter(data, this);
	}

	// ---------------------------订单状态处理 ----------------------//
	private void orderStatus1(Order order) {
		MyUtils.log(SideOrderListActivity.class, "进行中。。。。");
		// An in-progress order is opened only after its fresh detail is fetched, since
		// SideLawyerIngActivity reads the selected order set from that reply.
		requestLiveSupportInOrderDetail(order.getOrderId() + "");
	}
	
	private void startSideLawyerIngActivity() {
		Intent intentX = new Intent();
		intentX.setClass(SideOrderListActivity.this,
				SideLawyerIngActivity.class);
		startActivity(intentX);
	}

	private void orderStatus2(Order order) {
		showToast(R.string.order_status_2_tip);
		MyUtils.log(SideOrderListActivity.class, "完成待评论");
	}

	private void orderStatus3(Order order) {
		// The estimate screen is started with no extras, so the order id is handed over through
		// shared preferences and must be saved before startActivity.
		Mysharedperferences.getIinstance().setOrderId(
				SideOrderListActivity.this, order.getOrderId() + "");
		Intent intentX = new Intent();
		intentX.setClass(SideOrderListActivity.this,
				LawyerViewEstimateActivity.class);
		startActivity(intentX);
		MyUtils.log(SideOrderListActivity.class, "已评论");
	}

	private void orderStatus4(Order order) {
		showToast(R.string.order_status_4_tip);
		MyUtils.log(SideOrderListActivity.class, "已取消");
	}

	private void orderStatus9(Order order) {
		showToast(R.string.order_status_9_tip);
		MyUtils.log(SideOrderListActivity.class, "已取消");
	}

	private void requestLiveSupportInOrderDetail(String orderId) {
		String lawyerId = LawyerDataManager.getInstance()
				.getLawyerId(this);
		String url = Protocol.LIVESUPPORTINORDERDETAIL + "?orderId=" + orderId
				+ "&lawyerId=" + lawyerId;
		// The wait dialog is hidden in both the response and the error callback.
		showWaitDialog();
		doRequestJson(url, new BaseFunctionActivity.RequestResult() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.optJSONObject("err")
							.optInt("code");
					JSONObject liveSupportInOrder = jsonObject
							.getJSONObject("liveSupportInOrder");
					if (code == 0) {
						// Must come before the start call because the new activity reads the
						// selected order in onCreate. A non-zero code, or a reply without the
						// order, opens nothing.
						OrderDataManager.getInstance().setSelectedOrder(liveSupportInOrder);
						startSideLawyerIngActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so the dialog is also hidden when the reply fails to
				// parse or lacks the order.
				hideDialog();
			}

			@Override
			public void onErrResponse(VolleyError error, String jsonString) {
				hideDialog();

			}
		});
	}
	
}
