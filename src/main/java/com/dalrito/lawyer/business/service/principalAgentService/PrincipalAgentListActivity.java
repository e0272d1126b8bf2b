/*
 * Supplies the order-list screen with its title, the list URL for the signed-in lawyer and a
 * PrincipalAgentListAdapter over the inherited data list.
 */
package com.dalrito.lawyer.business.service.principalAgentService;

import android.widget.AdapterView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.AbstractOrderListActivity;
import com.dalrito.lawyer.business.service.order.AbstractOrderListAdapter;
import com.dalrito.lawyer.login.LawyerDataManager;

public class PrincipalAgentListActivity extends AbstractOrderListActivity {

    @Override
    public AbstractOrderListAdapter getAbstractOrderListAdapter() {
        return new PrincipalAgentListAdapter(data, this);
    }

    @Override
    public String getTitleName() {
        return this.getString(R.string.principal_agent_order);
    }

    @Override
    public String getCurrentActivityName() {
        return PrincipalAgentListActivity.class.getName();
    }

    @Override
    public String getUrl() {
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        // With lawyer id "7" this gives LAWSUITINORDERLIST + "?lawyerId=7"; the id is appended as
        // is.
        return Protocol.LAWSUITINORDERLIST + "?lawyerId=" + lawyerId;
    }

    @Override
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        // No item listener: each row's outer layout gets its own click listener in the adapter.
        return null;
    }
}
