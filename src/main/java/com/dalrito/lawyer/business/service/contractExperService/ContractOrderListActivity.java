/*
 * Configures the shared order-list screen for contract orders. It supplies a
 * ContractOrderListAdapter over the base class's data, the screen title, and a URL that carries
 * the current lawyer's id as a query parameter.
 */
package com.dalrito.lawyer.business.service.contractExperService;

import android.widget.AdapterView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.AbstractOrderListActivity;
import com.dalrito.lawyer.business.service.order.AbstractOrderListAdapter;
import com.dalrito.lawyer.login.LawyerDataManager;

public class ContractOrderListActivity extends AbstractOrderListActivity {
	
	@Override
	public AbstractOrderListAdapter getAbstractOrderListAdapter() {
		return new ContractOrderListAdapter(data, this);
	}

	@Override
	public String getTitleName() {
		return getString(R.string.order_list_contract);
	}
	

	@Override
	public String getCurrentActivityName() {
		return ContractOrderListActivity.class.getName();
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		// Returns null; taps are handled by listeners the adapter sets on the views in each row.
		return null;
	}

	@Override
	public String getUrl() {
		String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
		return Protocol.CONTRACTORDERLIST + "?lawyerId=" + lawyerId;
	}
}
