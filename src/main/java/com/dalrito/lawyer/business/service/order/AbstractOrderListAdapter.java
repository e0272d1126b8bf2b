/*
 * Base adapter for order lists. It counts and returns rows from the list it is given, turns status
 * codes 1 to 9 into display text, and marks rows whose order has a pending push message with a red
 * dot. One shared click listener clears that order's pending message and then dispatches to an
 * onOrderStatusN hook by status. By default the hooks show a toast, except status 3, which fetches
 * the order's evaluation and opens the evaluation screen. Subclasses build the row views and may
 * override the hooks.
 */
package com.dalrito.lawyer.business.service.order;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.modules.estimate.OrderEvaluateDataManage;
import com.dalrito.lawyerframe.modules.estimate.UserEstimateViewActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.push.MessageSubject;

import java.util.ArrayList;

public abstract class AbstractOrderListAdapter extends BaseAdapter {

    protected ArrayList<Order> data;
    protected BaseActivity baseActivity;

    public AbstractOrderListAdapter(ArrayList<Order> data, BaseActivity baseActivity) {
        this.data = data;
        this.baseActivity = baseActivity;
    }

    /**
     * Statuses outside 1 to 9, such as 0 or 10, keep this initial resource and show the status 1
     * text.
     */
    protected String getStatusStr(int status) {
        int resId = R.string.order_stataus_1;
        switch (status) {
            case 1:
                resId = R.string.order_stataus_1;
                break;
            case 2:
                resId = R.string.order_stataus_2;
                break;
            case 3:
                resId = R.string.order_stataus_3;
                break;
            case 4:
                resId = R.string.order_stataus_4;
                break;
            case 5:
                resId = R.string.order_stataus_5;
                break;
            case 6:
                resId = R.string.order_stataus_6;
                break;
            case 7:
                resId = R.string.order_stataus_7;
                break;
            case 8:
                resId = R.string.order_stataus_8;
                break;
            case 9:
                resId = R.string.order_stataus_9;
                break;
        }
        return baseActivity.getString(resId);
    }

    protected void addRedPoint(View v, long orderId) {
        // Pending order messages come from the MessageSubject singleton; a match means this order
        // has an unread update.
        ArrayList<MessageSubject.OrderInfo> mList = MessageSubject.getInstance().getOrderInfoList();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        // Zero dip margins pin the dot to the top-right corner of the target view.
        params.rightMargin = MyUtils.dipToPx(baseActivity, 0);
        params.topMargin = MyUtils.dipToPx(baseActivity, 0);

        for (int i = 0; i < mList.size(); i++) {
            MessageSubject.OrderInfo orderInfo = mList.get(i);
            if (orderId == orderInfo.getOrderId()) {
                MyUtils.addPlainRedPointToTarget(v, params);
                return;
            }
        }
        // When no pending message matches, any dot the view got earlier is removed, so a view
        // reused for another order does not keep it.
        MyUtils.removeRedPoint(v);
    }


    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag must hold its Order; any other tag fails this cast.
            Order order = (Order) v.getTag();
            // The pending message is dropped before dispatch, so the next addRedPoint call for
            // this order removes its dot.
            MessageSubject.getInstance().removeOrderInfo(baseActivity, order.getOrderId());
            // Statuses outside 1 to 9 fall through and do nothing beyond clearing the message.
            switch (order.getStatus()) {
                case 1:
                    onOrderStatus1(order);
                    break;
                case 2:
                    onOrderStatus2(order);
                    break;
                case 3:
                    onOrderStatus3(order);
                    break;
                case 4:
                    onOrderStatus4(order);
                    break;
                case 5:
                    onOrderStatus5(order);
                    break;
                case 6:
                    onOrderStatus6(order);
                    break;
                case 7:
                    onOrderStatus7(order);
                    break;
                case 8:
                    onOrderStatus8(order);
                    break;
                case 9:
                    onOrderStatus9(order);
                    break;
            }
        }
    };

    /**
     * The default hooks below show a toast; subclasses override them to handle each status their
     * own way.
     */
    public void onOrderStatus1(Order order) {
        baseActivity.showToast("进行中");
    }

    public void onOrderStatus2(Order order) {
        baseActivity.showToast(R.string.order_status_2_tip);
    }

    public void onOrderStatus3(Order order) {
        // Status 3 loads the evaluation for this order and then opens the evaluation view.
        requestOrderEvaluate(order);
    }

    public void onOrderStatus4(Order order) {
        baseActivity.showToast("已取消");
    }

    public void onOrderStatus5(Order order) {
        baseActivity.showToast("确定委托");
    }

    public void onOrderStatus6(Order order) {
        baseActivity.showToast("已定价");
    }

    public void onOrderStatus7(Order order) {
        baseActivity.showToast("已付款");
    }

    public void onOrderStatus8(Order order) {
        baseActivity.showToast("平台付费");
    }

    public void onOrderStatus9(Order order) {
        baseActivity.showToast("待支付");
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
        // The position doubles as the id, so ids follow row order and not the order id.
        return i;
    }

    protected void requestOrderEvaluate(Order order) {
        long orderId = order.getOrderId();
        String lawyerId = order.getLawyer().getLawyerId() + "";
        // For example, orderId 42 and lawyerId 7 give ORDER_EVALUATE + "?orderId=42&lawyerId=7".
        // The lawyer id comes from the order itself.
        String url = Protocol.ORDER_EVALUATE + "?orderId=" + orderId + "&lawyerId=" + lawyerId;
        baseActivity.showWaitDialog();
        baseActivity.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                // The reply is saved into the OrderEvaluateDataManage singleton before the
                // evaluation screen starts; the intent itself carries no data.
                OrderEvaluateDataManage.getInstance().saveData(baseActivity, json);
                Intent intent = new Intent();
                intent.setClass(baseActivity, UserEstimateViewActivity.class);
                baseActivity.startActivity(intent);
                baseActivity.hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError exception, String json) {
                // On failure only the wait dialog closes: no screen opens and nothing is stored.
                baseActivity.hideWaitDialog();
            }
        });
    }


}
