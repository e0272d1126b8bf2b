/*
 * Lets the lawyer confirm that the service is complete. The base shows a comfirm_complete button
 * with no middle content. Tapping it hands the current order to OrderUtils' OK dialog with
 * FLAG_NO_NEXT_STATUS. When that dialog reports finish, a toast asks the user to wait for the
 * client's comment and this screen closes. Cancel does nothing.
 */
package com.dalrito.lawyer.business.service.principalAgentService.order;

import android.view.View;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.order.OrderUtils;
import com.dalrito.lawyer.business.service.principalAgentService.PrincipalDataManager;

/**
 * <h2>确认服务完成</h2>
 */
public class PrincipalAgentCompleteActivity extends AbstractPrincipalAgentOrderActivity {

    @Override
    public String getCurrentActivityName() {
        return PrincipalAgentCompleteActivity.class.getName();
    }

    @Override
    public String getButtonText() {
        return getString(R.string.comfirm_complete);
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
                confirmComplete();
            }
        };
    }

    private void confirmComplete() {
        Order order = PrincipalDataManager.getInstance().getOrder(this);
        OrderUtils.getInstance().showOkDialog(this, order, new OrderUtils.OrderChangeListener() {
            @Override
            public void onFinish() {
                showToast("已确认完成，请等待用户评论！");
                // Closes by class name, the same key getCurrentActivityName returns.
                closeActivity(PrincipalAgentCompleteActivity.class.getName());
            }

            @Override
            public void onCancle() {

            }
        }, OrderUtils.OrderChangeListener.FLAG_NO_NEXT_STATUS);
    }

}
