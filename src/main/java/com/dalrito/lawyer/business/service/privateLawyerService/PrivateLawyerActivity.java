/*
 * Configures the private-lawyer service screen on top of AbstractServiceActivity. It supplies
 * three price option lists, a tip text, and a listener that opens PrivateLaywerListActivity.
 * Turning the service on is refused unless the image/text service and the telephone service are
 * both on.
 */
package com.dalrito.lawyer.business.service.privateLawyerService;

import android.content.Intent;
import android.view.View;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.AbstractServiceActivity;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyerframe.MyUtils;

import java.util.ArrayList;

/**
 * 
 * 私人律师
 * 
 */
public class PrivateLawyerActivity extends AbstractServiceActivity {

	@Override
	public String getCurrentActivityName() {
		return PrivateLawyerActivity.class.getName();
	}
	
	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onCreacteView(View parentView) {
		
	}

	@Override
	public View.OnClickListener getOrderListListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAbstractOrderListActivity();
			}
		};
	}

	@Override
	public ArrayList<ArrayList<String>> getDefaultData() {
		// Builds three lists, each starting with "关闭" (off) and followed by amounts. The first
		// runs 500 to 1000 in steps of 100 (6 values), the second 3000 to 7000 in steps of 1000 (5
		// values), and the third 30000 to 100000 in steps of 10000 (8 values).
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("关闭");
		for (int i = 5; i <= 10; i++) {
			arrayList.add("" + (i * 100));
		}
		data.add(arrayList);

		arrayList = new ArrayList<String>();
		arrayList.add("关闭");
		for (int i = 3; i <= 7; i++) {
			arrayList.add("" + (i * 1000));
		}
		data.add(arrayList);
		
		arrayList = new ArrayList<String>();
		arrayList.add("关闭");
		for (int i = 3; i <= 10; i++) {
			arrayList.add("" + (i * 10000));
		}
		data.add(arrayList);
		return data;
	}
	
	/**
	 * Switching off is always allowed. Switching on needs services 2 and 3 both on. Image/text is
	 * checked first, so when both are off only its toast is shown before false is returned.
	 */
	@Override
	protected boolean isCanOffOrOn(boolean isOn) {
		boolean result = false;
		// 2: image/text service, 3: telephone service
		MainPageDataManage.ServiceEntity serviceEntityImage = getServiceEntity(2);
		MainPageDataManage.ServiceEntity serviceEntityPhone = getServiceEntity(3);
		MyUtils.log(PrivateLawyerActivity.class, "isOn="+isOn +" image="+serviceEntityImage.getIsOn() +"   phone="+serviceEntityPhone.getIsOn());
		if (isOn) {
			if (!serviceEntityImage.getIsOn()) {
				showToast(R.string.private_lawyer_need_img_text);
				return result;
			}
			if (!serviceEntityPhone.getIsOn()) {
				showToast(R.string.private_lawyer_need_phone);
				return result;
			}
		}
		return true;
	}
	
	@Override
	public String getTip() {
		return getResources().getString(R.string.service_personal_tip);
	}
	
	private void startAbstractOrderListActivity() {
		Intent intent = new Intent();
		intent.setClass(this, PrivateLaywerListActivity.class);
		startActivity(intent);
	}
}
