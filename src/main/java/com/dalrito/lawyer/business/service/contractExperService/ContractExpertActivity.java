/*
 * Shows the lawyer's contract types as a list of toggle rows and syncs each toggle with the
 * server. Rows are built from the JSON that ContractInfoDataManager caches. Tapping a row sends
 * the inverted selection; on success the local flag flips, and the full list is fetched again,
 * cached and redrawn. The order-list button opens ContractOrderListActivity.
 */
package com.dalrito.lawyer.business.service.contractExperService;

import android.content.Intent;
import android.view.View;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.AbstractServiceActivity;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayout;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItem;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItemEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractExpertActivity extends AbstractServiceActivity {

	private MyLinearLayout expertiseMll;
	/**
	 * Holds the list last read from the data manager; each row's tag points at one of its
	 * elements, which the click handler mutates.
	 */
	private ArrayList<ContractInfoDataManager.ContractType> contractTypes;

	@Override
	public String getTip() {
		return getResources().getString(R.string.service_contract_tip);
	}

	@Override
	public String getCurrentActivityName() {
		return ContractExpertActivity.class.getName();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_contract_expert;
	}

	@Override
	public void onCreacteView(View view) {
		// Must be assigned before updataExpertiseMllView, which clears and fills this layout.
		expertiseMll = (MyLinearLayout)view.findViewById(R.id.expertiseMll);
		updataExpertiseMllView();
	}

	@Override
	public View.OnClickListener getOrderListListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startContractOrderListActivity();
			}
		};
	}

	@Override
	public ArrayList<ArrayList<String>> getDefaultData() {
		return null;
	}
 
	private void startContractOrderListActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ContractOrderListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Each row's tag is the ContractType it was built from, set in updataExpertiseMllView, so the
	 * cast recovers that row's data.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			saveContractTypeRequest((ContractInfoDataManager.ContractType) view.getTag());
		}
	};

	private void saveContractTypeRequest(final ContractInfoDataManager.ContractType contractTypeTmp) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
		// Sends the opposite of the current flag: a selected type (true) is sent as "false". The
		// local flag is flipped only after the server answers with code 0.
		String isSelected = !contractTypeTmp.isSelected() + "";
		String contractType = contractTypeTmp.getContractType() + "";

		hashMap.put("lawyerId", lawyerId);
		hashMap.put("isSelected", isSelected);
		hashMap.put("contractType", contractType);
		showWaitDialog();
		doRequestJson(Protocol.SAVECONTRACTTYPE,
				hashMap, new BaseFunctionActivity.RequestResult() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonAll = new JSONObject(response);
							JSONObject jsonErr = jsonAll.optJSONObject("err");
							int code = jsonErr.optInt("code");
							// On success the list is fetched again instead of relying on the local
							// flip alone, so the cache and the rows match the server's stored
							// state.
							if (code == 0) {
								contractTypeTmp.setIsSelected(!contractTypeTmp.isSelected());
								getContractInfoList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response rebuilds the rows from the cache, which puts
							// each row back to its stored selection.
							updataExpertiseMllView();
						}
						// Runs right after getContractInfoList is started, so the dialog is hidden
						// before the refresh answers.
						hideWaitDialog();
					}

					@Override
					public void onErrResponse(VolleyError error, String err) {
						hideWaitDialog();
						// On a network failure the rows are rebuilt from the cache, so the tapped
						// row shows its unchanged selection.
						updataExpertiseMllView();
					}
				});
	}

	private void getContractInfoList() {
		String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
		String url = Protocol.CONTRACTINFOLIST + "?lawyerId="
				+ lawyerId;
		doRequestJson(url, new BaseFunctionActivity.RequestResult() {
			@Override
			public void onResponse(String repsone) {
				try {
					JSONObject jsonObject = new JSONObject(repsone);
					JSONObject errJson = jsonObject.optJSONObject("err");
					int code = errJson.optInt("code");
					if(code == 0){
						// Stores the whole response string; updataExpertiseMllView then parses it
						// again through getContractList.
						ContractInfoDataManager.getInstance().saveData(ContractExpertActivity.this,repsone);
						updataExpertiseMllView();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					hideWaitDialog();
				}
				hideWaitDialog();
			}

			@Override
			public void onErrResponse(VolleyError error, String err) {
				hideWaitDialog();
			}
		});
	}

	private void updataExpertiseMllView() {
		// Clearing first keeps rows from piling up, since this runs again after every successful
		// refresh.
		expertiseMll.removeAllViews();
		contractTypes = ContractInfoDataManager.getInstance().getContractList(this);
		for (int i = 0; i < contractTypes.size(); i++) {
			ContractInfoDataManager.ContractType contractType = contractTypes.get(i);
			MyLinearLayoutItem myLinearLayoutItem = new MyLinearLayoutItem(this);
			MyLinearLayoutItemEntity myLinearLayoutItemEntity = new MyLinearLayoutItemEntity(contractType.getContractName(), contractType.isSelected());
			myLinearLayoutItem.updataView(myLinearLayoutItemEntity);
			myLinearLayoutItem.setTag(contractType);
			myLinearLayoutItem.setMyOnClickListener(onClickListener);
			myLinearLayoutItem.setBackground(R.color.c_f2f2f2);
			expertiseMll.addView(myLinearLayoutItem);
		}
	}
}
