/*
 * Shows and submits a lawyer's verification form: licence image, office name and phone, lawyer
 * name, sex, city and district. On create, updataView reads the JSON kept by VerifyDataManager
 * into fields, fills empty inputs, and locks or unlocks the form by status and by whether the
 * intent's "type" extra is "modify"; onResume applies the same lock rule again. submitVerify
 * checks the inputs in a fixed order, uploads the image with the fields as one multipart request,
 * then records status 3 in both stores and locks the form. Outside modify mode, a successful
 * submit also fetches the ad list and introduction, which redraws the view through myHandler and
 * opens FillInfoStepOne.
 */
package com.dalrito.lawyer.login;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyer.login.lawyermorinfo.FillInfoStepOne;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.modules.CityList.LawyerAuth.LawyerAuthCityActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.utils.image.ImageUtil;
import com.dalrito.lawyerframe.utils.imagepicker.ImagePicker;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends BaseActivity {

	private MyTitle myTitle;
	private ImageView verifyUploadeIv;
	private Bitmap verifyBitmap;
	/**
	 * Set only by onImageSelected; submitVerify requires it even when lisencePicURL already shows
	 * an image.
	 */
	private String verifyFileAbsPath;
	private EditText officeNameEt;
	private EditText officePhoneEt;
	private EditText lawyerNameEt;
	private ContentResolver mContentResolver;
	private Button verifySubmitBtn;
	private String lawyerOfficeName;
	private String lawyerOfficeTel;
	private String lawyerId;

	/**
	 * Request code for the city picker, matched in onActivityResult; the fill-info page uses the
	 * literal 111 instead.
	 */
	private final static int REQUEST_CITY_SELECT = 55;
	private TextView cityTv;
	private String city;
	private String district;
	private String name;
	private String lisencePicURL;
	private String headURL;
	/**
	 * Holds -1 until stored data supplies a value. Status 2 in modify mode, 3 otherwise, locks the
	 * form (see onResume and updataView).
	 */
	private int status = -1;

	private ImageView verifyDuigouIv;

	final int IMAGE_MAX_SIZE = 1024;
	private CheckBox ch_boy, ch_girl;
	/**
	 * 0 means unset and makes submitVerify refuse; 1 checks the boy box and 2 the girl box.
	 */
	private int sex = 0;
	private LinearLayout checkbox_girl, checkbox_boy;

	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify);

		mContentResolver = getContentResolver();

		verifyUploadeIv = (ImageView) findViewById(R.id.verifyUploadeIv);
		verifyDuigouIv = (ImageView) findViewById(R.id.verifyDuigouIv);

		officeNameEt = (EditText) findViewById(R.id.officeNameEt);
		officePhoneEt = (EditText) findViewById(R.id.officePhoneEt);
		lawyerNameEt = (EditText) findViewById(R.id.lawyerNameEt);

		verifySubmitBtn = (Button) findViewById(R.id.verifySubmitBtn);
		checkbox_girl = (LinearLayout) findViewById(R.id.checkbox_girl);
		ch_girl = (CheckBox) findViewById(R.id.ch_girl);

		ch_boy = (CheckBox) findViewById(R.id.ch_boy);
		checkbox_boy = (LinearLayout) findViewById(R.id.checkbox_boy);

		cityTv = (TextView) findViewById(R.id.cityTv);

		setMyTitle();
		setOnClickListener();

		// Must run after the views are bound, since it writes into them and locks or unlocks them.
		updataView();

		// Runs after updataView, so status already holds the stored value: status 3 in modify
		// mode, or 4 otherwise, shows apply_failed.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))
				&& getIntent().getStringExtra("type").equals("modify")) {
			if (status == 3) {
				showToast(com.dalrito.lawyer.R.string.apply_failed);
			}
		} else {
			if (status == 4) {
				showToast(com.dalrito.lawyer.R.string.apply_failed);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MyUtils.log(VerifyActivity.class, "onResume");
		// Locks by the same mode rule as updataView. onResume runs after onCreate, so this decides
		// the state the screen opens in.
		if ("modify".equals(getIntent().getStringExtra("type")) ? status == 2 : status == 3) {
			unEditer();
			verifySubmitBtn
					.setText(getResources().getString(
							com.dalrito.lawyer.R.string.verify_submit_3));
		} else {
			canEditer();
			verifySubmitBtn.setText(getResources().getString(
					com.dalrito.lawyer.R.string.verify_submit));
		}
	}

	private void initData() {
		// After clearData stores an empty string, parsing fails with a JSONException that is
		// caught, so the fields keep their earlier values.
		String jsonStr = VerifyDataManager.getInstance().getData(this);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The "lawyer" block is parsed before "lawyerReviewInfo" so that the review block only
			// fills name and sex when this one left them empty.
			JSONObject jsonLawyer = jsonObject.optJSONObject("lawyer");
			if (jsonLawyer != null) {
				parserLawyer(jsonLawyer);
			}

			JSONObject jsonLawyerReviewInfo = jsonObject.optJSONObject("lawyerReviewInfo");
			if (jsonLawyerReviewInfo != null) {
				parserLawyerReview(jsonLawyerReviewInfo);
			}
			// the status VerifyDataManager.setStatus keeps after a submit
			status = jsonObject.optInt("status", status);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * optString gives an empty string and optInt gives 0 for missing keys, so a missing sex stays
	 * 0 and parserLawyerReview may supply it.
	 */
	private void parserLawyer(JSONObject jsonLawyer) {

		if (jsonLawyer != null) {
			name = jsonLawyer.optString("name");
			lawyerId = jsonLawyer.optString("lawyerId");
			headURL = jsonLawyer.optString("headURL");
			sex = jsonLawyer.optInt("sex");
		}

	}

	private void parserLawyerReview(JSONObject jsonLawyerReview) {

		if (jsonLawyerReview != null) {

			lawyerOfficeName = jsonLawyerReview.optString("lawyerOfficeName");
			lawyerOfficeTel = jsonLawyerReview.optString("lawyerOfficeTel");
			lisencePicURL = jsonLawyerReview.optString("lisencePicURL");
			status = jsonLawyerReview.optInt("status");
			// 状态为0时取本地保存的状态
			if(status == 0) {
				status = LawyerDataManager.getInstance().getStatus(this);
			}

			// City and district are taken only while empty, so a choice made in the city picker
			// survives when updataView runs again from message 2; the home page's city is the last
			// fallback.
			if (MyUtils.isEmpty(city)) {
				city = jsonLawyerReview.optString("city");
				if (MyUtils.isEmpty(city)) {
					city = MainPageDataManage.getInstance().getCity(this);
				}
			}
			if (MyUtils.isEmpty(district)) {
				district = jsonLawyerReview.optString("district");
				if (MyUtils.isEmpty(district)) {
					district = MainPageDataManage.getInstance().getDistrict(
							this);
				}
			}
			if (MyUtils.isEmpty(name)) {
				name = jsonLawyerReview.optString("name");
			}
			if (sex == 0) {
				sex = jsonLawyerReview.optInt("sex");
			}
		}
	}

	/**
	 * Reloads stored data, applies the lock rule, then fills the image, inputs, city label, sex
	 * boxes and button text from the fields.
	 */
	private void updataView() {

		initData();
		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))
				&& getIntent().getStringExtra("type").equals("modify")) {
			if (status == 2) {
				unEditer();
			} else {
				canEditer();
			}
		} else {
			if (status == 3) {
				unEditer();
			} else {
				canEditer();
			}
		}

		// Message 1 draws verifyBitmap only if it is still non-null.
		if (!TextUtils.isEmpty(verifyFileAbsPath)) {
			myHandler.sendEmptyMessage(1);
		}

		if (!MyUtils.isEmpty(lisencePicURL)) {
			doImageRequest(lisencePicURL, verifyUploadeIv,
					R.drawable.verify_uploade, R.drawable.verify_uploade);
		}

		// Only empty inputs are filled, so text the user typed survives a redraw.
		if (MyUtils.isEmpty(officeNameEt.getText().toString())) {
			officeNameEt.setText(lawyerOfficeName);
		}
		if (MyUtils.isEmpty(officePhoneEt.getText().toString())) {
			officePhoneEt.setText(lawyerOfficeTel);
		}
		if (MyUtils.isEmpty(lawyerNameEt.getText().toString())) {
			lawyerNameEt.setText(name);
		}
		// With city "A" and district "B" the label reads "A - B"; without a city it shows the
		// verify_city placeholder.
		if (MyUtils.isEmpty(city)) {
			cityTv.setText(com.dalrito.lawyer.R.string.verify_city);
		} else {
			cityTv.setText(city + " - " + district);
		}

		// Sex 0 leaves both boxes as they were.
		if (sex == 1) {
			ch_boy.setChecked(true);
			ch_girl.setChecked(false);
		} else if (sex == 2) {
			ch_boy.setChecked(false);
			ch_girl.setChecked(true);
		}

		verifySubmitBtn.setText(getStatusStr(status));

	}

	/**
	 * Same rule as the lock: modify mode with status 2 gives verify_submit_3, but non-modify mode
	 * with status 2 gives verify_submit.
	 */
	private String getStatusStr(int status) {
		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))
				&& getIntent().getStringExtra("type").equals("modify")) {
			if (status == 2) {
				return getResources().getString(
						com.dalrito.lawyer.R.string.verify_submit_3);
			} else {
				return getResources().getString(
						com.dalrito.lawyer.R.string.verify_submit);
			}
		} else {
			if (status == 3) {
				return getResources().getString(
						com.dalrito.lawyer.R.string.verify_submit_3);
			} else {
				return getResources().getString(
						com.dalrito.lawyer.R.string.verify_submit);
			}
		}

	}

	private ImagePicker.OnImageSelected onImageSelected = new ImagePicker.OnImageSelected() {

		@Override
		public void onImageSelected(String filePath) {
			// The decoded bitmap is kept for message 1 and recycled in onDestroy.
			verifyBitmap = ImageUtil.getFolderPic(filePath);
			verifyFileAbsPath = filePath;
			verifyUploadeIv.setImageResource(0);// 先设置图片为空
			doLocalImageRequest(filePath, verifyUploadeIv,
					R.drawable.verify_uploade, R.drawable.verify_uploade);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stored data are cleared and the singleton dropped only when a bitmap is held at this
		// point.
		if (verifyBitmap != null) {
			verifyBitmap.recycle();
			verifyBitmap = null;
			VerifyDataManager.getInstance().clearData(this);
		}
	}

	/**
	 * Also clears verifyBitmap, so a later message 1 draws nothing and onDestroy skips clearing
	 * stored data unless another image is chosen.
	 */
	private void canEditer() {
		verifyUploadeIv.setClickable(true);
		verifyDuigouIv.setVisibility(View.INVISIBLE);
		officeNameEt.setEnabled(true);
		officePhoneEt.setEnabled(true);
		lawyerNameEt.setEnabled(true);
		verifySubmitBtn.setClickable(true);
		cityTv.setClickable(true);
		verifyBitmap = null;
		checkbox_boy.setEnabled(true);
		checkbox_girl.setEnabled(true);
		checkbox_girl.setClickable(true);
		checkbox_boy.setClickable(true);
	}

	/**
	 * The visible verifyDuigouIv marks the form as locked.
	 */
	private void unEditer() {
		verifyUploadeIv.setClickable(false);
		verifyDuigouIv.setVisibility(View.VISIBLE);
		officeNameEt.setEnabled(false);
		officePhoneEt.setEnabled(false);
		lawyerNameEt.setEnabled(false);
		verifySubmitBtn.setClickable(false);
		cityTv.setClickable(false);
		checkbox_boy.setEnabled(false);
		checkbox_girl.setEnabled(false);
		checkbox_girl.setClickable(false);
		checkbox_boy.setClickable(false);
	}

	private void setOnClickListener() {
		verifyUploadeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDialog(getMenuDialog(onImageSelected));
			}
		});

		verifySubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				submitVerify();
			}
		});

		cityTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setCity();
			}
		});
		// Taps on the row layouts, not the boxes, set sex, and each tap unchecks the other box so
		// only one stays checked.
		checkbox_boy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ch_boy.setChecked(true);
				ch_girl.setChecked(false);
				sex = 1;

			}
		});
		checkbox_girl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ch_boy.setChecked(false);
				ch_girl.setChecked(true);
				sex = 2;
			}
		});

	}

	public void setCity() {
		Intent intent = new Intent();
		intent.setClass(this, LawyerAuthCityActivity.class);
		startActivityForResult(intent, REQUEST_CITY_SELECT);
	}

	/**
	 * Each failed check shows one toast and stops; the order is image, office name, sex, office
	 * phone, city label, lawyer name, name length, then city and district fields.
	 */
	private void submitVerify() {
		String partName = "lisencePic";

		if (MyUtils.isEmpty(verifyFileAbsPath)) {
			showToast(com.dalrito.lawyer.R.string.please_uploade_lawyer_img);
		} else {
			final File file = new File(verifyFileAbsPath);
			// Falls back to the lawyerId kept by LawyerDataManager when stored verify data gave
			// none.
			if (MyUtils.isEmpty(lawyerId)) {
				lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
			}
			lawyerOfficeName = officeNameEt.getText().toString();
			if (MyUtils.isEmpty(lawyerOfficeName)) {
				showToast(com.dalrito.lawyer.R.string.please_input_office_name);
			} else {
				if (sex == 0) {
					showToast(com.dalrito.lawyer.R.string.please_input_sex);
				} else {
					lawyerOfficeTel = officePhoneEt.getText().toString();
					if (MyUtils.isEmpty(lawyerOfficeTel)) {
						showToast(com.dalrito.lawyer.R.string.please_input_office_tel);
					} else {
						// The label holds a placeholder when no city is set, so the city and
						// district fields are checked again below.
						if (MyUtils.isEmpty(cityTv.getText().toString())) {
							showToast(com.dalrito.lawyer.R.string.please_input_city);
						} else {
							name = lawyerNameEt.getText().toString();
							if (MyUtils.isEmpty(name)) {
								showToast(com.dalrito.lawyer.R.string.please_input_lawyer_name);
							} else {
								// Length counts chars: a six-letter name is refused, a five-letter
								// one passes.
								if (name.length() > 5) {
									showToast(com.dalrito.lawyer.R.string.name_no);
								} else {
									if (TextUtils.isEmpty(city)
											|| TextUtils.isEmpty(district)) {
										showToast(com.dalrito.lawyer.R.string.please_input_city);
									} else {
										lawyerOfficeTel = officePhoneEt
												.getText().toString();
										// Sex is sent as the string "1" or "2"; the image goes as
										// the part named by partName.
										Map<String, String> map = new HashMap<String, String>();
										map.put("lawyerId", lawyerId);
										map.put("lawyerOfficeName",
												lawyerOfficeName);

										map.put("lawyerOfficeTel",
												lawyerOfficeTel);
										map.put("lawyerName", name);
										map.put("city", city);
										map.put("sex", "" + sex);
										map.put("district", district);
										showWaitDialog();
										String verifyUrl;
										// Modify mode posts to MODIREVIEWINFO, any other launch to
										// VERIFY.
										if (!TextUtils.isEmpty(getIntent()
												.getStringExtra("type"))
												&& getIntent()
												.getStringExtra("type")
												.equals("modify")) {
											verifyUrl = Protocol.MODIREVIEWINFO;
										} else {
											verifyUrl = Protocol.VERIFY;
										}
										doMultipartRequest(verifyUrl,
												partName, file, map,
												new BaseFunctionActivity.RequestResult() {

													@Override
													public void onResponse(
															String response) {
														// Both stores record 3, while the in-memory status
														// below becomes 2, the locked value in modify mode.
														VerifyDataManager
																.getInstance()
																.setStatus(
																		VerifyActivity.this,
																		3);
														LawyerDataManager
																.getInstance()
																.setStatus(
																		VerifyActivity.this,
																		3);
														showToast(com.dalrito.lawyer.R.string.apply_success);
														unEditer();
														hideWaitDialog();
														if (!TextUtils.isEmpty(getIntent()
																.getStringExtra("type"))
																&& getIntent()
																.getStringExtra("type")
																.equals("modify")) {
															unEditer();
															verifySubmitBtn
																	.setText(getResources()
																			.getString(
																					com.dalrito.lawyer.R.string.verify_submit_3));
														} else {
															// Only a first-time submit fetches the ad list and
															// introduction.
															requestHomeAdList(lawyerId);
															requestLawyerIntroduce(lawyerId);
														}
														verifySubmitBtn
																.setText(getResources()
																		.getString(
																				com.dalrito.lawyer.R.string.verify_submit_3));
														status = 2;
													}

													@Override
													public void onErrResponse(
															VolleyError error,
															String errResponse) {
														// On failure the form stays editable and neither
														// store's status changes.
														hideWaitDialog();
													}
												});
									}

								}

							}

						}

					}
				}
			}

		}

	}

	/**
	 * A code of 0, including a missing "code", stores the ad list and posts message 2, which
	 * reruns updataView.
	 */
	private void requestHomeAdList(String lawyerId) {
		doRequestJson(Protocol.GET_ADLIST
				+ "?lawyerId=" + lawyerId, new BaseFunctionActivity.RequestResult() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject jsonError = jsonObject.optJSONObject("err");
					int errCode = jsonError.optInt("code");
					if (errCode == 0) {
						MainPageDataManage.getInstance().setAdListData(
								VerifyActivity.this, response);
						myHandler.sendEmptyMessage(2);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onErrResponse(VolleyError error, String errResponse) {

			}
		});
	}

	/**
	 * Shows its own wait dialog; on code 0 it stores the introduction, hides the dialog and opens
	 * FillInfoStepOne.
	 */
	private void requestLawyerIntroduce(String lawyerId) {
		showWaitDialog();
		doRequestJson(Protocol.GETLAWYERINTRODUCTION
				+ "?lawyerId=" + lawyerId, new BaseFunctionActivity.RequestResult() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject jsonError = jsonObject.optJSONObject("err");
					int errCode = jsonError.optInt("code");
					if (errCode == 0) {
						MainPageDataManage.getInstance().setIntroduce(
								VerifyActivity.this, response);
						hideWaitDialog();
						goFillInfoPage();
					}

				} catch (JSONException e) {

					e.printStackTrace();
					hideWaitDialog();
				}
			}

			@Override
			public void onErrResponse(VolleyError error, String errResponse) {
				hideWaitDialog();
			}
		});
	}

	/**
	 * onActivityResult locks the form when request 111 returns, whatever the result code.
	 */
	private void goFillInfoPage() {
		Intent intent = new Intent();
		intent.setClass(this, FillInfoStepOne.class);
		startActivityForResult(intent, 111);
	}

	private void setMyTitle() {
		myTitle = (MyTitle) findViewById(R.id.title);
		myTitle.setTitleName(getResources().getString(
				com.dalrito.lawyer.R.string.verify_info));

		myTitle.setBackButton(-1, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closeActivity(VerifyActivity.class.getName());
			}
		});
	}

	/**
	 * Created without a looper, so it runs on the thread that builds the activity; messages 1
	 * (draw picked bitmap) and 2 (rerun updataView) both touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (verifyBitmap != null) {
					verifyUploadeIv.setImageBitmap(verifyBitmap);
				}
				break;

			case 2:
				updataView();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyUtils.log(VerifyActivity.class, "onActivityResult");
		switch (requestCode) {
		case REQUEST_CITY_SELECT: {
			if (resultCode == RESULT_OK) {
				// The picker returns city and district under these two extras keys.
				city = data.getExtras().getString("selectData1Str");
				district = data.getExtras().getString("selectData2Str");
				cityTv.setText(city + " - " + district);
			}
		}
			break;
		case 111:
			unEditer();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
