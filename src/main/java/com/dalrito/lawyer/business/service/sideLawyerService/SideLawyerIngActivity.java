/*
 * Shows the user of the selected live-support order on a map while the order is in progress, and
 * lets the lawyer complete or cancel it. onCreate reads the selected order from OrderDataManager
 * and fills the header views. It also sets up the map with this activity as its location source,
 * so the map's activate and deactivate calls start and stop the lawyer's own location updates.
 * Between onResume and onPause the user's position is polled: each request posts message 1 to
 * myHandler ten seconds later, and the handler repeats the request only while isNeedRequest is
 * true. Each successful reply updates the shared OrderUser and redraws one marker, while the
 * complete and cancel dialogs both end by closing the activity.
 */
package com.dalrito.lawyer.business.service.sideLawyerService;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.order.OrderDataManager;
import com.dalrito.lawyer.business.service.order.OrderUser;
import com.dalrito.lawyer.business.service.order.OrderUtils;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SideLawyerIngActivity extends BaseActivity  implements LocationSource,
AMapLocationListener {
	private MyTitle myTitle;
	private CircularImageView headImg;
	private TextView nameTv, phoneTv;
	private Button complateBtn, cancelBtn;
	private MapView mapView;
	private AMap aMap;
	private Order currentOrder;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private ImageView locationIv;
	/**
	 * User of currentOrder; the polling replies write the new longitude, latitude, city and
	 * district straight into this object before addMarker reads them.
	 */
	private OrderUser userData;
	/**
	 * The user's marker on the map; addMarker removes and destroys the previous one first, so at
	 * most one is shown at a time.
	 */
	private Marker userMarker;
	
	/**
	 * Gate for the polling loop: set in startRequestUserPostion, cleared in onPause, and checked
	 * by myHandler before each repeat request.
	 */
	private boolean isNeedRequest = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_side_lawyer_ing);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView is forwarded every lifecycle call it needs, starting with onCreate and the
		// saved state here, then onResume, onPause, onDestroy and onSaveInstanceState below.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		setAMap(aMap);
		setMyTitle();
		headImg = (CircularImageView) findViewById(R.id.headImg);
		nameTv = (TextView) findViewById(R.id.nameTv);
		phoneTv = (TextView) findViewById(R.id.phoneTv);
		complateBtn = (Button) findViewById(R.id.complateBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		locationIv = (ImageView) findViewById(R.id.locationIv);
		// updataView sets currentOrder and userData, which the button dialogs and the position
		// polling both use later.
		updataView();
		setListener();
	}

	private void startRequestUserPostion() {
		// Set before the first request so that the delayed message it posts is allowed to repeat
		// the request.
		isNeedRequest = true;
		requestUserPostion();//立即请求一次
	}
	
	// 请求用户位置，并每10s再请求一次
	private void requestUserPostion(){
		// The request carries the user's id and the logged-in lawyer's id as query parameters.
		long userId = userData.getUserId();
		String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
		String url = Protocol.GETUERPOSITION + "?userId=" + userId + "&lawyerId="
				+ lawyerId;
		doRequestJsonNoDealResult(url, new BaseFunctionActivity.RequestResult() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only an err code of 0 moves the marker; other codes, parse failures and
					// network errors leave the last marker in place, and polling continues either
					// way.
					int code = jsonObject.optJSONObject("err").optInt("code");
					if (code == 0) {
						MyUtils.log(SideLawyerIngActivity.class, "jsonObject=" + jsonObject);
						userData.setLongitude(jsonObject.optDouble("longitude"));
						userData.setLatitude(jsonObject.optDouble("latitude"));
						userData.setCity(jsonObject.optString("city"));
						userData.setDistrict(jsonObject.optString("district"));
						addMarker(userData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrResponse(VolleyError error, String jsonString) {
				
			}
		});
		// Posted as soon as the request is sent, not when it answers, so a request goes out about
		// every 10 s whatever the replies; onPause removes pending message 1 to stop the chain.
		myHandler.sendEmptyMessageDelayed(1, 10 * 1000);
	}

	private void updataView() {
		// Relies on the caller having stored the selected order before starting this activity, as
		// SideOrderListActivity does after fetching the order detail.
		currentOrder = OrderDataManager.getInstance().getSelectedOrder();
		userData = currentOrder.getUser();
		nameTv.setText(userData.getName());
		// An empty phone number hides the phone line.
		if(MyUtils.isEmpty(userData.getPhoneNo())){
			phoneTv.setVisibility(View.GONE);
		}else{
			phoneTv.setVisibility(View.VISIBLE);
		}
		String phoneStr = String.format(getString(R.string.user_phone),userData.getPhoneNo());
		phoneTv.setText(phoneStr);
		doImageRequest(userData.getHeadURL(), headImg, R.drawable.img_default_head,
				R.drawable.img_default_head);
		// Tapping the avatar opens the big-image viewer with a one-item list holding the user's
		// head URL.
		headImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.add(userData.getHeadURL());
				goCheckHead(userData.getName(), imglist);
			}
		});
	}
	private void goCheckHead(String userName, ArrayList<String> imglist) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("picUrls", imglist);
		Intent intent = new Intent(
				SideLawyerIngActivity.this,
				BigImageViewActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("lawyerName", userName);
		startActivity(intent);
	}
	
	private void setListener() {
		complateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Status 9 goes to the complete dialog and 4 to the cancel dialog. These are the
				// same codes SideOrderListActivity switches on for its finished and cancelled
				// tips.
				OrderUtils.getInstance().showOkDialog(
						SideLawyerIngActivity.this, currentOrder,
						orderListener, 9);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				OrderUtils.getInstance().showCancleDialog(
						SideLawyerIngActivity.this, currentOrder,
						orderListener, 4);
			}
		});
		locationIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The location manager is created lazily here as in activate, because deactivate
				// may have destroyed and nulled it; the new fix arrives in onLocationChanged,
				// which recentres the camera.
				if (mAMapLocationManager == null) {
					mAMapLocationManager = LocationManagerProxy
							.getInstance(SideLawyerIngActivity.this);
				}
				mAMapLocationManager.requestLocationData(
						"lbs", -1, 10, SideLawyerIngActivity.this);
			}
		});
	}
	/**
	 * Finishing or cancelling the order both end this screen through closeActivity.
	 */
	private OrderUtils.OrderChangeListener orderListener = new OrderUtils.OrderChangeListener() {

		@Override
		public void onFinish() {
			closeActivity(SideLawyerIngActivity.class.getName());
		}

		@Override
		public void onCancle() {
			closeActivity(SideLawyerIngActivity.class.getName());
		}
	};

	private void setAMap(AMap aMap) {
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		// With this activity as the location source, enabling the my-location layer makes the map
		// call activate, and turning it off calls deactivate.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
		aMap.getUiSettings().setZoomControlsEnabled(false);
		MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_position_icon));
		aMap.setMyLocationStyle(myLocationStyle);
		myLocationStyle.strokeColor(Color.TRANSPARENT);//设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置圆形的填充颜色
	}
	
	private void setMyTitle() {
		myTitle = (MyTitle) findViewById(R.id.title);
		myTitle.setTitleName(getString(R.string.side_lawyer_order_list));
		myTitle.setBackButton(-1, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeActivity(SideLawyerIngActivity.class.getName());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Polling restarts on every resume and begins with an immediate request.
		startRequestUserPostion();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Clearing the flag and removing message 1 together stop the loop; a request already in
		// flight can still answer and move the marker.
		isNeedRequest = false;
		myHandler.removeMessages(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The listener is kept so that each good fix can be passed on to the map's my-location
		// dot.
		mListener = onLocationChangedListener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(SideLawyerIngActivity.this);
		}
		mAMapLocationManager.requestLocationData(
				"lbs", -1, 10, this);
	}

	@Override
	public void deactivate() {
		// Everything is released and nulled so that activate or the location button builds a fresh
		// manager next time.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Fixes are dropped while mListener is null, that is, before activate or after deactivate.
		// A fix with a non-zero error code shows its error message as a toast instead.
		if (mListener != null && aMapLocation != null) {
			if (aMapLocation != null
					&& aMapLocation.getAMapException().getErrorCode() == 0) {
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation
						.getLatitude(), aMapLocation.getLongitude())));
				mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
			} else {
				showToast(aMapLocation.getAMapException().getErrorMessage());
			}
		}
	}
	/**
	 * Required by the Android location listener interface; only AMapLocation fixes are handled.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {
		
	}
	@Override
	public void onProviderEnabled(String s) {
		
	}
	@Override
	public void onProviderDisabled(String s) {
		
	}
	
	@SuppressWarnings("deprecation")
	private void addMarker(OrderUser user) {
		// The old marker must be removed from the map before being destroyed, or a stale marker
		// would stay visible next to the new one.
		if (userMarker != null) {
			userMarker.remove();
			userMarker.destroy();
			userMarker = null;
		}
		MarkerOptions markerOptions = new MarkerOptions();
		LatLng latLng = new LatLng(user.getLatitude(), user.getLongitude());
		markerOptions.position(latLng);
		// The snippet joins city and district with no separator, for example a city "A" and
		// district "B" give "AB".
		markerOptions.title(user.getName()).snippet(user.getCity() + user.getDistrict());
		markerOptions.draggable(true);
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.side_lawyer_postion));
		userMarker = aMap.addMarker(markerOptions);
	}
	
	/**
	 * Handles only message 1, which re-requests the user's position while isNeedRequest is true;
	 * any other message is ignored.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(isNeedRequest){
					requestUserPostion();
				}
				break;
			default:
				break;
			}
		};
	};
}
