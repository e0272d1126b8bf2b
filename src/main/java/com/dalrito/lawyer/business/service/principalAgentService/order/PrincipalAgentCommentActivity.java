/*
 * Order screen for an order that already has a user comment. It has no middle content, and its
 * button reads agent_look_comment. Tapping the button requests the evaluation for this order and
 * its lawyer and saves the raw response through OrderEvaluateDataManage. Only after a successful
 * response does it open UserEstimateViewActivity.
 */
package com.dalrito.lawyer.business.service.principalAgentService.order;

import android.content.Intent;
import android.view.View;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.principalAgentService.PrincipalDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.modules.estimate.OrderEvaluateDataManage;
import com.dalrito.lawyerframe.modules.estimate.UserEstimateViewActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;

/**
 * <h2>代理订单已评论</h2>
 */
public class PrincipalAgentCommentActivity extends AbstractPrincipalAgentOrderActivity {

    /**
     * The same name is the key the base back button passes to closeActivity.
     */
    @Override
    public String getCurrentActivityName() {
        return PrincipalAgentCommentActivity.class.getName();
    }

    @Override
    public String getButtonText() {
        return getString(R.string.agent_look_comment);
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public View.OnClickListener getBtnOcClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserEstimateViewActivity();
            }
        };
    }

    /**
     * Builds the request URL from the stored order, e.g. orderId 15 and lawyer id 3 give
     * ORDER_EVALUATE + "?orderId=15&lawyerId=3".
     */
    private void showUserEstimateViewActivity() {
        Order order = PrincipalDataManager.getInstance().getOrder(this);
        long orderId = order.getOrderId();
        String lawyerId = "" + order.getLawyer().getLawyerId();
        String url = Protocol.ORDER_EVALUATE + "?orderId="+ orderId + "&lawyerId=" + lawyerId;
        // Each callback hides the wait dialog shown here.
        showWaitDialog();
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                // The response is saved before the estimate screen starts, so the data is in place
                // when that screen opens.
                OrderEvaluateDataManage.getInstance().saveData(PrincipalAgentCommentActivity.this, response);
                Intent intent = new Intent();
                intent.setClass(PrincipalAgentCommentActivity.this, UserEstimateViewActivity.class);
                startActivity(intent);
                hideWaitDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String errResult) {
                // On failure only the dialog closes and the user stays on this screen.
                hideWaitDialog();
            }
        });
    }
}
