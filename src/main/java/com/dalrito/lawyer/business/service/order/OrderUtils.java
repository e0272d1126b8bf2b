/*
 * Singleton helper that asks the lawyer to confirm cancelling or completing an order and then
 * sends the matching request. Each path shows a dimmed confirmation dialog. Its confirm button
 * posts the order id and the lawyer id from LawyerDataManager. On success it rewrites the order's
 * status in the OrderDataManager cache unless told not to, and calls back the listener. A failure
 * only closes the wait dialog, leaving the cache and the listener untouched.
 */
package com.dalrito.lawyer.business.service.order;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.mydialog.dialog.ComfirDialog;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import java.util.HashMap;

/**
 * 工具，用于提供订单取消、完成功能
 */
public class OrderUtils {
    private OrderUtils(){}
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static OrderUtils ourInstance = new OrderUtils();

    public static OrderUtils getInstance() {
        return ourInstance;
    }


    public void showCancleDialog(final BaseActivity baseActivity, final Order currentOrder, final OrderChangeListener orderListener, final int nextStatus ) {
        String strCancle = baseActivity.getString(R.string.comfirm_cancel_service);
        // The first listener only closes the dialog; the second closes it and then sends the
        // cancel request.
        final ComfirDialog confirmDialog = new ComfirDialog(baseActivity, strCancle, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                baseActivity.hideDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                baseActivity.hideDialog();
                requestCancleOrder(baseActivity, currentOrder,orderListener,nextStatus);
            }
        });
        Window dialogWindow = confirmDialog.getWindow();
        // dimAmount 0.5 darkens the screen behind by half; writing the attributes back and adding
        // FLAG_DIM_BEHIND make the dimming take effect.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.5f; // 设置背景变暗程度
        confirmDialog.getWindow().setAttributes(lp);
        confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        baseActivity.showDialog(confirmDialog);
    }

    /**
     * Same steps as showCancleDialog, except that confirming sends the completion request.
     */
    public void showOkDialog(final BaseActivity baseActivity, final Order currentOrder, final OrderChangeListener orderListener, final int nextStatus) {
        String strComplete = baseActivity.getString(R.string.comfirm_complete_service);
        final ComfirDialog confirmDialog = new ComfirDialog(baseActivity, strComplete, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                baseActivity.hideDialog();

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                baseActivity.hideDialog();
                requestFinishedOrder(baseActivity, currentOrder, orderListener,nextStatus);
            }
        });
        Window dialogWindow = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.5f; // 设置背景变暗程度
        confirmDialog.getWindow().setAttributes(lp);
        confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        baseActivity.showDialog(confirmDialog);
    }

    /**
     * 完成订单
     */
    private void requestFinishedOrder(final BaseActivity baseActivity, final Order currentOrder, final OrderChangeListener orderListener, final int nextStatus) {
        String url = Protocol.FINSHEDORDER;
        HashMap<String, String> post = new HashMap<String, String>();
        final long orderId = currentOrder.getOrderId();
        // The lawyer id comes from LawyerDataManager and not from the order's own lawyer object.
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(baseActivity);
        post.put("orderId", orderId + "");
        post.put("lawyerId", lawyerId);
        baseActivity.showWaitDialog();
        baseActivity.doRequestJson(url, post, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                // A nextStatus of FLAG_NO_NEXT_STATUS (-1) skips the cache update, so the listed
                // order keeps its status.
                if (nextStatus != OrderUtils.OrderChangeListener.FLAG_NO_NEXT_STATUS)
                    changeOrderData(orderId,nextStatus);
                baseActivity.hideWaitDialog();

                // The listener is optional, and null just skips the callback; onFinish runs after
                // the wait dialog closes.
                if(orderListener != null)
                    orderListener.onFinish();
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                // On failure the cache and the listener are left alone, and only the wait dialog
                // closes.
                baseActivity.hideWaitDialog();

            }
        });
    }

    /**
     * 取消订单
     */
    private void requestCancleOrder(final BaseActivity baseActivity, final Order currentOrder, final OrderChangeListener orderListener, final int nextStatus) {
        String url = Protocol.CANCELORDER;
        HashMap<String, String> post = new HashMap<String, String>();

        final long orderId = currentOrder.getOrderId();

        String lawyerId = LawyerDataManager.getInstance().getLawyerId(baseActivity);
        post.put("orderId", orderId + "");
        post.put("lawyerId", lawyerId);
        // cancelMsg is always sent as an empty string.
        post.put("cancelMsg", "");
        baseActivity.showWaitDialog();
        baseActivity.doRequestJson(url, post, new BaseFunctionActivity.RequestResult() {

            @Override
            public void onResponse(String json) {
                // Unlike the completion path, onCancle runs before the wait dialog is hidden.
                if (OrderChangeListener.FLAG_NO_NEXT_STATUS != nextStatus)
                    changeOrderData(orderId,nextStatus);
                if(orderListener != null)
                    orderListener.onCancle();
                baseActivity.hideWaitDialog();

            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                baseActivity.hideWaitDialog();
            }
        });
    }

    /**
     * 修改缓存中的orderList---status，当订单离开当前页面的时候，页面可以感受到变化
     * @param orderId
     * @param status
     */
    private void changeOrderData(long orderId, int status) {
        // The cached Order objects are changed in place, so an adapter holding the same list shows
        // the new status on its next refresh.
        OrderDataManager.getInstance().changeOrderId(orderId, status);
    }

    /**
     *监听订单改变，取消/完成
     *        如果不想修改订单状态，传入-1
     */
    public interface OrderChangeListener{

        /**
         * Passing this as nextStatus keeps the cached status unchanged after a successful request.
         */
        public final static int FLAG_NO_NEXT_STATUS = -1;
        void onCancle();

        void onFinish();

    }
}
