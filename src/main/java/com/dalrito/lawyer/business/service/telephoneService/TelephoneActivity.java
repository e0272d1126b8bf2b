/*
 * Telephone-service settings screen that fills in the hooks of AbstractServiceActivity. It
 * supplies the price choices ("关闭" plus 50 to 100 in steps of 10) and the tip text. Its order-list
 * button opens TelephoneListActivity. It refuses to switch this service off while service entity 1
 * is on.
 */
package com.dalrito.lawyer.business.service.telephoneService;

import android.content.Intent;
import android.view.View;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.AbstractServiceActivity;
import com.dalrito.lawyer.home.main.MainPageDataManage;

import java.util.ArrayList;

/**
 * 电话服务
 */
public class TelephoneActivity extends AbstractServiceActivity{
	
	@Override
	public void onCreacteView(View view) {
		
	}
	
	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public String getCurrentActivityName() {
		return TelephoneActivity.class.getName();
	}

	@Override
	public ArrayList<ArrayList<String>> getDefaultData() {
		// One inner list is returned, giving ["关闭", "50", "60", "70", "80", "90", "100"]: seven
		// options, with the off entry always at index 0.
		ArrayList<ArrayList<String>> defaultData = new ArrayList<ArrayList<String>>();
		ArrayList<String> list = new ArrayList<String>();
		list.add("关闭");
		// The loop runs for i = 5 through 10 inclusive, so i * 10 yields 50 up to 100.
		for (int i = 5; i <= 10; i++) {
			list.add(""+i*10);
		}
		defaultData.add(list);
		return defaultData;
	}
	
	@Override
	public View.OnClickListener getOrderListListener() {
		// The listener only navigates to the order list; it carries no state from this screen.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTelephoneListActivity();
			}
		};
	}
	


	@Override
	protected boolean isCanOffOrOn(boolean isOn) {
		boolean isCan = true;
		// 1: private lawyer service
		MainPageDataManage.ServiceEntity privateLawyerServiceEntity = getServiceEntity(1);
		// Turning this service off is refused while service entity 1 is on. Turning it on is
		// always allowed.
		if(!isOn && privateLawyerServiceEntity.getIsOn()){
			showToast(R.string.need_private_close);
			isCan = false;
		}
		return isCan;	
	}
	
	@Override
	public String getTip() {
		return getResources().getString(R.string.service_phone_tip);
	}


	/**
	 * An explicit intent with no extras, so the list screen builds its request from the stored
	 * lawyer id alone.
	 */
	private void startTelephoneListActivity() {
		Intent intent = new Intent();
		intent.setClass(this, TelephoneListActivity.class);
		startActivity(intent);
	}
	

}
