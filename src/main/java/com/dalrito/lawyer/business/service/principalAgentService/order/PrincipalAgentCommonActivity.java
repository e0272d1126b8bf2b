/*
 * Order screen that returns null from every hook, so the base hides both the button and the
 * content frame and shows only user details and progress marks.
 */
package com.dalrito.lawyer.business.service.principalAgentService.order;

import android.view.View;

/**
 * <h2>代理订单普通信息</h2>
 */
public class PrincipalAgentCommonActivity extends AbstractPrincipalAgentOrderActivity {

    @Override
    public String getCurrentActivityName() {
        return PrincipalAgentCommonActivity.class.getName();
    }

    @Override
    public String getButtonText() {
        return null;
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public View.OnClickListener getBtnOcClickListener() {
        return null;
    }
}
