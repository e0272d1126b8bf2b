/*
 * Telephone-consultation order list: the abstract list activity fetches orders from the URL built
 * here and shows them through TelephoneListAdapter.
 */
package com.dalrito.lawyer.business.service.telephoneService;

import android.widget.AdapterView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.AbstractOrderListActivity;
import com.dalrito.lawyer.business.service.order.AbstractOrderListAdapter;
import com.dalrito.lawyer.login.LawyerDataManager;

/**
 * 电话服务
 */
public class TelephoneListActivity extends AbstractOrderListActivity {

	@Override
	public AbstractOrderListAdapter getAbstractOrderListAdapter() {
		// Hands the adapter the inherited data list by reference, so orders loaded into that list
		// are what the adapter renders.
		return new TelephoneListAdapter(data, this);
	}

	@Override
	public String getTitleName() {
		return getString(R.string.telephone_consultation_order);
	}

	@Override
	public String getCurrentActivityName() {
		return TelephoneListActivity.class.getName();
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		// No item-click handler; taps are handled by the row and head-image listeners set in the
		// adapter.
		return null;
	}

	@Override
	public String getUrl() {
		// The lawyer id is appended as the only query parameter of the telephone order list
		// endpoint.
		String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
		return Protocol.TELORDERLIST + "?lawyerId=" + lawyerId;
	}

}
