/*
 * Configures the nearby-lawyer service screen with one price list, a tip, and a listener that
 * opens SideOrderListActivity. switchRequest first gets the device location, then posts it with
 * the lawyer id to SAVEPOSITION. Only a response whose err.code is 0 goes on to
 * requestChangeSwitch. A wait dialog is shown at the start, and each failure path here hides it.
 * updataView redraws the switch when the location lookup or the request itself fails.
 */
package com.dalrito.lawyer.business.service.sideLawyerService;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.AbstractServiceActivity;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 就近律师
 * 
 */
public class SideLawyerActivity extends AbstractServiceActivity {

	@Override
	public String getCurrentActivityName() {
		return SideLawyerActivity.class.getName();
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
		// A single list: "关闭" (off) followed by sixteen amounts, 500 to 2000 in steps of 100.
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("关闭");
		for (int i = 5; i <= 20; i++) {
			arrayList.add("" + (i * 100));
		}
		data.add(arrayList);
		return data;
	}
	
	@Override
	public void switchRequest() {
		// The dialog stays up across both the location lookup and the save request, which are
		// chained through callbacks.
		showWaitDialog();
		getLocation(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aLocation) {
				// An error code of 0 in the location's AMapException marks a usable fix. Its
				// latitude, longitude, district and city are then saved.
				if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
                    Double geoLat = aLocation.getLatitude();
                    Double geoLng = aLocation.getLongitude();
                    String district = aLocation.getDistrict();
                    String city = aLocation.getCity();
                    savePosition(geoLat, geoLng, district, city);
                } else {
                	// A null location shows a fixed message, otherwise the SDK's own error message
                	// is shown. In both cases the switch view is refreshed.
                	if (aLocation != null) {
                		showToast(aLocation.getAMapException().getErrorMessage());
					} else {
						showToast("坐标获取失败!");
					}
                    updataView();
                    hideWaitDialog();
                }
			}

			// Only the AMapLocation callback does work; the platform location callbacks are left
			// empty.
			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		});
	}
	
	@Override
	public String getTip() {
		return getResources().getString(R.string.service_side_tip);
	}
	
	/**
	 * Builds the form map with latitude and longitude turned into text by string concatenation,
	 * plus city, district and the current lawyer id.
	 */
	private void savePosition(Double geoLat, Double geoLng, String district, String city) {
		String lawyerId = LawyerDataManager.getInstance().getLawyerId(
				this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("latitude", "" + geoLat);
		map.put("longitude", "" + geoLng);
		map.put("city", city);
		map.put("district", district);
		map.put("lawyerId", lawyerId);
		MyUtils.log(SideLawyerActivity.class, "map="+map.toString());
		doRequestJson(Protocol.SAVEPOSITION, map, new BaseFunctionActivity.RequestResult() {
			@Override
			public void onResponse(String json) {
				try {
					JSONObject object = new JSONObject(json);
					// Reads the result code from the nested "err" object. Code 0 continues to
					// requestChangeSwitch, while any other code or a JSON parse failure only hides
					// the dialog.
					int result = object.optJSONObject("err").optInt("code");
					if (result == 0) { // 成功
						requestChangeSwitch();
					} else {
						hideWaitDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hideWaitDialog();
				}
			}
			@Override
			public void onErrResponse(VolleyError error, String json) {
				// The switch shows the stored state again, as when the location fails.
				updataView();
				hideWaitDialog();
			}
		});
	}
	
	private void startAbstractOrderListActivity() {
		Intent intent = new Intent();
		intent.setClass(this, SideOrderListActivity.class);
		startActivity(intent);
	}
}
